// Stand-in for the Google Mobile Ads SDK (see README): no ad network is asked, loads answer at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** An interstitial ad whose show() puts nothing on screen. */
public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        if (adUnitId == null) {
            loadCallback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
        } else {
            loadCallback.onAdLoaded(new InterstitialAd());
        }
    }

    public void show(Activity activity) {
    }
}
