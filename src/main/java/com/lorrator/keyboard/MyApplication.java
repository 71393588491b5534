/*
 * Application object that starts ads and emoji support, configures a Realm database and fills it
 * from remote tables when they are empty. It also shows an app-open ad when the app returns to the
 * foreground. onCreate configures Realm before handing initData to a background thread; initData
 * fetches the ad config and queues Volley downloads whose JSON results are written in async Realm
 * transactions. Activity callbacks record the last started activity, and the process-level onStart
 * passes it to AppOpenAdManager. The notify methods forward settings changes to whichever keyboard
 * or panel listener was last registered.
 */
package com.lorrator.keyboard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorrator.keyboard.kbemojies.EmojiManager;

import emoji.EmojiProvider;

import listeners.KeyboardResetListener;
import interfaces.PreferenceStore;
import listeners.SettingsListener;

import models.BigramEntry;
import models.TrigramEntry;

import utils.AppConfig;
import utils.RequestQueueManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * The host comes from the data.host system property and falls back to the built-in default
     * when that property is unset.
     */
    public static String keyboardPageUrl = System.getProperty("data.host", "https://data-host.example") + "/keyboards/thai_keyboard.html";
    private static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String scriptBaseUrl = System.getProperty("data.host", "https://data-host.example") + "/keyboards/script/";
    private static String dataQueryPath = "get_data_by_tname.php?tbname=";
    private static String englishTableName = "language_english";
    private static String thaiTableName = "language_thai";
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    private SettingsListener keyboardListener;
    private KeyboardResetListener panelListener;

    /**
     * Requests scriptBaseUrl + dataQueryPath + tableName, so the table name becomes the tbname
     * query value. It expects a JSON object with a "result" array. Rows from the English table
     * become BigramEntry objects, and rows from any other table become TrigramEntry objects.
     */
    private void loadData(final String tableName) {
        String url = scriptBaseUrl + dataQueryPath + tableName;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                //On response build Model
                Log.d("RESPONSE:", response);
                // Realm runs an async transaction on its own background thread with its own Realm
                // instance. A body that is not a JSON object, or that lacks "result", returns
                // before any row is created. A single malformed element is logged and skipped
                // while the rest are still inserted.
                Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        JSONArray resultArray = null;
                        JSONObject resultObject = null;
                        try {
                            resultObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            resultArray = resultObject.getJSONArray("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (tableName.equals(englishTableName)) {
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    realm.createObjectFromJson(BigramEntry.class, resultArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    realm.createObjectFromJson(TrigramEntry.class, resultArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //On Error
                Log.e(MyApplication.class.getSimpleName(), "RESPONSE:" + error.toString());
            }
        });
        // Only queues the request. A network failure is just logged, which leaves the table empty,
        // so initData requests it again on the next start.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the executor thread started in onCreate. The English table is requested only when
     * BigramEntry has no rows, and the Thai table only when TrigramEntry has none. Once both hold
     * rows, no table requests are made.
     */
    private void initData() {
        fetchAdConfig();
        // A Realm instance belongs to the thread that opened it, so this one is opened and closed
        // here on the executor thread.
        final Realm realm = Realm.getDefaultInstance();
        Log.d("RESPONSE:", "Called");
        BigramEntry bm = realm.where(BigramEntry.class).findFirst();
        if (bm == null) {
            loadData(englishTableName);
        }
        Log.d("RESPONSE:", "Count :" + realm.where(BigramEntry.class).count());
        if (realm.where(TrigramEntry.class).count() == 0) {
            loadData(thaiTableName);
        }
        realm.close();

    }

    /**
     * Saves the first string of the page's "Ads" array under ADS_PREF_KEY. A non-JSON body, a
     * missing array or an empty array throws JSONException, which is logged and leaves the stored
     * value unchanged.
     */
    private void fetchAdConfig() {
        final SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        StringRequest adConfigRequest = new StringRequest(Request.Method.GET, keyboardPageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String adString) {
                //On Response
                try {
                    Log.e(MyApplication.class.getSimpleName(), "onResponse: " + adString);
                    JSONObject obj = new JSONObject(adString);
                    JSONArray adsArray = obj.getJSONArray("Ads");
                    adString = adsArray.getString(0);
                    editor.putString(AppConfig.ADS_PREF_KEY, adString);
                    editor.apply();
                    editor.commit();
                } catch (JSONException e) {
                    Log.e(MyApplication.class.getSimpleName(), "onResponse: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //On Error
                Log.e(MyApplication.class.getSimpleName(), "Error :" + error.toString());
            }
        });

        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(adConfigRequest);
    }

    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    public PreferenceStore getSettings() {

        return null;
    }

    /**
     * Each notify method forwards to the single registered listener and does nothing while none is
     * set.
     */
    public void notifyKeyboardReset() {
        if (this.panelListener != null) {
            this.panelListener.onKeyboardReset();
        }
    }

    public void notifyFontChanged() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onFontChanged();
        }
    }

    public void notifyKeyboardUpdated() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onSoundVibrationDictionaryChanged();
        }
    }

    public void notifyHeightChanged(int level) {
        if (this.keyboardListener != null) {
            this.keyboardListener.onHeightChanged(level);
        }
    }

    public void notifyThemeChanged() {
        if (this.keyboardListener != null) {
            this.keyboardListener.onCandidateBackgroundChanged();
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
     * Records the most recently started activity for onStart. While an ad is showing, newly
     * started activities are not recorded, so currentActivity keeps the activity recorded before
     * the ad.
     */
    public void onActivityStarted(Activity activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    public void onActivityStopped(Activity activity) {

    }

    /**
     * Realm.init and the default configuration must be set before initData calls
     * Realm.getDefaultInstance on the executor thread.
     */
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.appOpenAdManager = new AppOpenAdManager();

        EmojiManager.install(new EmojiProvider());
        Realm.init(this);


        // deleteRealmIfMigrationNeeded drops the stored file instead of migrating when the schema
        // changes. The tables are then empty, and initData fetches them again.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name("emoji_db.realm").
                        schemaVersion(0).
                        build();
        Realm.setDefaultConfiguration(config);

        // A single-thread executor keeps the database check off the main thread. shutdown lets the
        // queued task finish but accepts no further work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> MyApplication.this.initData());
        executor.shutdown();


    }

    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    /**
     * Process-level start, meaning the app came to the foreground. It shows an ad over the
     * activity recorded by onActivityStarted unless that activity's component name contains
     * SplashActivity.
     */
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        Log.e(MyApplication.class.getSimpleName(), "onStart: " + currentActivity.getComponentName().toString());
        if (!currentActivity.getComponentName().toString().contains("SplashActivity")) {
            Log.e(MyApplication.class.getSimpleName(), "onStart: true true true");
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * Each setter keeps one listener; a later call replaces the earlier one, and passing null
     * unregisters it.
     */
    public void setPanelListener(KeyboardResetListener listener) {
        this.panelListener = listener;
    }

    public void setKeyboardListener(SettingsListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Holds at most one app-open ad, allows only one load in flight, and uses isShowingAd to block
     * overlapping shows. loadAd is called only from showAd, so the first foreground entry finds no
     * ad and just starts a load for a later entry.
     */
    private class AppOpenAdManager {
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;

        public AppOpenAdManager() {
        }


        private boolean isAdAvailable() {
            return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void loadAd(Context context) {
            // Skipped while a load is pending or a fresh ad is held, so repeated foreground events
            // never stack requests.
            if (!this.isLoadingAd && !isAdAvailable()) {
                this.isLoadingAd = true;
                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(context, MyApplication.adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppOpenAdManager.this.isLoadingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                    }

                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.isLoadingAd = false;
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
         * Three outcomes. If an ad is already showing, it only logs. If no usable ad exists, it
         * completes the listener at once and starts a load. Otherwise it shows the ad and
         * completes the listener only when the ad is dismissed or fails to show.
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
                this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        // The ad is dropped after one use and a replacement is loaded for the next
                        // foreground entry.
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                        adCompleteListener.onComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        adCompleteListener.onComplete();
                        AppOpenAdManager.this.loadAd(activity);
                    }

                    public void onAdShowedFullScreenContent() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
                this.appOpenAd.show(activity);
                // Set right after show so that activity starts during the ad leave currentActivity
                // unchanged.
                this.isShowingAd = true;
            }
        }

        /**
         * Compares elapsed milliseconds with numHours * 3600000. For 4 hours the limit is
         * 14,400,000 ms, so an ad loaded 5 hours ago (18,000,000 ms) counts as unavailable.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            return new Date().getTime() - this.loadTime < numHours * 3600000;
        }
    }

    /**
     * Run when an attempt to show an ad ends: the ad was dismissed, failed to show or was not
     * available.
     */
    public interface AdCompleteListener {
        void onComplete();
    }

}
