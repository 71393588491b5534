package com.lorrator.keyboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads app open ads and shows them when the app comes to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * This is null until a load succeeds, and null again after the callback onAdDismissedFullScreenContent() below clears it.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;

    private MyApplication myApplication;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * It is static, so every instance of this manager shares one flag.
     */
    private static boolean isShowingAd = false;

    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    private long loadTime = 0;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        // Loading is skipped while the held ad is under four hours old. An older ad is replaced.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // The load time is in milliseconds since the epoch, which isLoadTimeValid compares
                // against.
                loadTime = (new Date()).getTime();
            }
        };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                 myApplication,
                AD_UNIT_ID,
                 request,
                 1, // portrait orientation
                 loadCallback);


    }

    /** Creates and returns ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }


    /** Check if ad was loaded more than n hours ago. */
    private boolean isLoadTimeValid(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000,
        // so it is still valid.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadTimeValid(4);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Checking isShowingAd keeps a second start event from showing an ad over one already on
        // screen.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            // A replacement starts loading right away so a later start event has
                            // one ready.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag turns on only when onAdShowedFullScreenContent() runs, not when show() is called.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            // currentActivity is the last started or resumed activity. It becomes null after any
            // activity is destroyed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // A failed check still starts a load, so a later start event can show the result.
            fetchAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This clears the reference when any activity is destroyed, not only the current one.
        currentActivity = null;
    }
}
