/*
 * Keeps at most one loaded interstitial in a static field shared by all callers. create starts a
 * load when AppConfig enables ads and gives an ad unit id, the load callback stores or clears the
 * ad, and showAd shows it once and clears it.
 */
package common;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import utils.AppConfig;

/**
 * Loads one interstitial ad when the served ad configuration enables ads, and shows it once.
 */
public class AdHelper {
    private static InterstitialAd interstitialAd;

    private AdHelper() {
    }

    public static AdHelper create(Activity activity) {
        AppConfig config = AppConfig.getInstance(activity);
        // Otherwise nothing loads, yet a helper is still returned, and showAd returns false unless
        // an earlier load stored an ad.
        if (config.isAdEnabled() && config.getAdUnitId() != null) {
            InterstitialAd.load(activity, config.getAdUnitId(), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            interstitialAd = null;
                        }
                    });
        }
        return new AdHelper();
    }

    /**
     * Shows the loaded ad, if any; true when one was shown.
     */
    public static boolean showAd(Activity activity) {
        if (interstitialAd == null) {
            return false;
        }
        interstitialAd.show(activity);
        // Clearing it means each loaded ad shows only once; showing another needs a new create.
        interstitialAd = null;
        return true;
    }
}
