package com.lorrator.keyboard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.c_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.v_2;

import com.google.android.gms.ads.MobileAds;
import com.lorrator.keyboard.kbemojies.EmojiManager;

import emoji.EmojiProvider;

import interfaces.KeyboardResetListener;
import interfaces.PreferenceStore;
import interfaces.SettingsListener;

import models.BigramEntry;
import models.TrigramEntry;

import utils.AppConfig;
import utils.RequestQueueManager;

import i1.o_2;
import i1.t_2;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import j1.k_2;
import j1.l_2;

import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application object that holds the keyboard listeners, downloads word data and the ad
 * configuration at start-up, and shows an app-open ad when the app returns to the foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, c_2 {
    public static String keyboardPageUrl = "https://data-host.example/keyboards/thai_keyboard.html";
    private static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String scriptBaseUrl = "https://data-host.example/keyboards/script/";
    private static String dataQueryPath = "get_data_by_tname.php?tbname=";
    private static String englishTableName = "language_english";
    private static String thaiTableName = "language_thai";
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    private SettingsListener keyboardListener;
    private KeyboardResetListener panelListener;

    /**
     * Downloads one table, whose name is appended to the data query. Rows are stored from the
     * response callback; network errors are only logged.
     */
    private void loadData(final String tableName) {
        String url = scriptBaseUrl + dataQueryPath + tableName;
        k_2 stringRequest = new k_2(0, url, new o_2.b_2<String>() {
            @Override
            public void a(final String response) {
                //On response build Model
                Log.d("RESPONSE:", response);
                Realm.m0().j0(new Realm.b_2() {
                    @Override
                    public void a(Realm realm) {
                        JSONArray resultArray = null;
                        JSONObject resultObject = null;
                        try {
                            resultObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultArray = resultObject.getJSONArray("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the exact English table name maps to BigramEntry. Every other
                        // table, including the Thai one, is stored as TrigramEntry.
                        if (tableName.equals(englishTableName)) {
                            for (int i = 0; i < resultArray.length(); i++) {
                                // A row that fails to read is logged and skipped; the rest of the
                                // array is still stored.
                                try {
                                    realm.h0(BigramEntry.class, resultArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    realm.h0(TrigramEntry.class, resultArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }, new o_2.a_2() {
            @Override
            public void a(t_2 error) {
                //On Error
                Log.e(MyApplication.class.getSimpleName(), "RESPONSE:" + error.toString());
            }
        });
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on a background executor started from onCreate. Each table is requested only when its
     * local data looks empty, so stored data is not downloaded again on every start.
     */
    private void initData() {
        new Handler(Looper.getMainLooper());
        fetchAdConfig();
        final Realm realm = Realm.m0();
        Log.d("RESPONSE:", "Called");
        BigramEntry bm = (BigramEntry) realm.w0(BigramEntry.class).k();
        if (bm == null) {
            loadData(englishTableName);
        }
        Log.d("RESPONSE:", "Count :" + realm.w0(BigramEntry.class).e());
        // Thai data is fetched only when the TrigramEntry query reports zero.
        if (realm.w0(TrigramEntry.class).e() == 0) {
            loadData(thaiTableName);
        }

    }

    /**
     * Saves the first entry of the response's "Ads" array under ADS_PREF_KEY. On malformed JSON or
     * a network error, the value saved earlier stays.
     */
    private void fetchAdConfig() {
        l_2.a(this);
        final SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        k_2 jsonObjectRequest = new k_2(0, keyboardPageUrl, new o_2.b_2<String>() {
            @Override
            public void a(String adString) {
                //On Response
                try {
                    Log.e(MyApplication.class.getSimpleName(), "onResponse: " + adString);
                    JSONObject obj = new JSONObject(adString);
                    JSONArray adsObj = obj.getJSONArray("Ads");
                    adString = adsObj.getString(0);
                    editor.putString(AppConfig.ADS_PREF_KEY, adString);
                    editor.apply();
                    editor.commit();
                } catch (JSONException e) {
                    Log.e(MyApplication.class.getSimpleName(), "onResponse: " + e.getMessage());
                }
            }
        }, new o_2.a_2() {
            @Override
            public void a(t_2 error) {
                //On Error
                Log.e(MyApplication.class.getSimpleName(), "Error :" + error.toString());
            }
        });

        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    public void a(m_2 owner) {
        androidx.lifecycle.b_2.d(this, owner);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void b(m_2 owner) {
        androidx.lifecycle.b_2.a(this, owner);
    }

    public void d(m_2 owner) {
        androidx.lifecycle.b_2.c(this, owner);
    }

    public PreferenceStore getSettings() {

        return null;
    }

    /**
     * Each notify method does nothing until a listener is set. Only one listener of each kind is
     * kept; setting another replaces it.
     */
    public void notifyPanelChanged() {
        if (this.panelListener != null) {
            this.panelListener.onPanelChanged();
        }
    }

    public void notifyKeyboardReset() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardReset();
        }
    }

    public void notifyKeyboardUpdated() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardUpdated();
        }
    }

    public void notifyKeyboardEvent(int key) {
        if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardEvent(key);
        }
    }

    public void notifyKeyboardClosed() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardClosed();
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * While an ad is on screen the current activity is kept, so an activity started during the ad
     * never becomes the target for the next ad.
     */
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    public void onActivityStopped(Activity activity) {

    }

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.a(this, new f3.c_2() {
            public void a(f3.b_2 initializationStatus) {
            }
        });
        v_2.j().a().a(this);
        this.appOpenAdManager = new AppOpenAdManager();

        EmojiManager.install(new EmojiProvider());
        // Realm setup comes before the executor below, since initData works on a Realm instance as
        // soon as it starts.
        Realm.r0(this);


        RealmConfiguration config = new RealmConfiguration.Builder()
                .b()
                .d("emoji_db.realm").
                        e(0).
                        a();
        Realm.v0(config);

        // Keeps the network requests and database queries off the main thread during start-up.
        Executors.newSingleThreadExecutor().execute(() -> MyApplication.this.initData());


    }

    public void onDestroy(m_2 owner) {
        androidx.lifecycle.b_2.b(this, owner);
    }

    /**
     * Runs when the app comes to the foreground. No ad is shown over the splash screen, which is
     * matched by its component name.
     */
    public void onStart(m_2 owner) {
        androidx.lifecycle.b_2.e(this, owner);
        Log.e(MyApplication.class.getSimpleName(), "onStart: " + currentActivity.getComponentName().toString());
        if (!currentActivity.getComponentName().toString().contains("SplashActivity")) {
            Log.e(MyApplication.class.getSimpleName(), "onStart: true true true");
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    public void onStop(m_2 owner) {
        androidx.lifecycle.b_2.f(this, owner);
    }

    public void setPanelListener(KeyboardResetListener listener) {
        this.panelListener = listener;
    }

    public void setKeyboardListener(SettingsListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Holds at most one loaded app-open ad. isLoadingAd prevents parallel loads and isShowingAd
     * prevents showing twice.
     */
    private class AppOpenAdManager {
        private b3.a_2 appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;

        public AppOpenAdManager() {
        }


        /**
         * An ad counts as available only within 4 hours of loading; an older ad is treated as
         * missing and a new one is loaded.
         */
        private boolean isAdAvailable() {
            return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void loadAd(Context context) {
            // Skips when a load is already running or a fresh ad is already held.
            if (!this.isLoadingAd && !isAdAvailable()) {
                this.isLoadingAd = true;
                z2.f_2 request = new z2.f_2.a_2().c();
                b3.a_2.c(context, MyApplication.adUnitId, request, new b3.a_2.a_3() {
                    // Failure only clears the loading flag, so the next showAd call retries.
                    public void a(z2.l_2 loadAdError) {
                        AppOpenAdManager.this.isLoadingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.c());
                    }

                    public void b(b3.a_2 ad) {
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.isLoadingAd = false;
                        // The load time starts the 4-hour window checked by isAdAvailable.
                        AppOpenAdManager.this.loadTime = new Date().getTime();
                        Log.d("AppOpenAdManager", "onAdLoaded.");
                    }
                });
            }
        }

        private void showAdIfAvailable(Activity activity) {
            showAd(activity, new AdCompleteListener() {
                public void onComplete() {
                }
            });
        }

        /**
         * With no usable ad, the listener completes at once and a load starts, so a later return
         * to the foreground can show one.
         */
        private void showAd(Activity activity, AdCompleteListener adCompleteListener) {
            if (this.isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
            } else if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                adCompleteListener.onComplete();
                loadAd(activity);
            } else {
                Log.d("AppOpenAdManager", "Will show ad.");
                this.appOpenAd.d(new z2.k_2() {
                    public void b() {
                        // An ad is shown only once: after dismissal it is dropped and a new one is
                        // loaded.
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                        adCompleteListener.onComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    public void c(z2.a_2 adError) {
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.c());
                        adCompleteListener.onComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    public void e() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
                this.appOpenAd.e(activity);
                // Cleared only in the dismiss and failure callbacks above.
                this.isShowingAd = true;
            }
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Each hour is 3,600,000 ms, so 4 hours is 14,400,000 ms.
            return new Date().getTime() - this.loadTime < numHours * 3600000;
        }
    }

    public interface AdCompleteListener {
        void onComplete();
    }

}
