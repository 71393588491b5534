// Stand-in for the Google Mobile Ads SDK (see README): no ad network is asked, loads answer at once.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
