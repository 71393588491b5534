// Stand-in for the Google Mobile Ads SDK (see README): no ad network is asked, loads answer at once.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
