// Stand-in for the Google Mobile Ads SDK: an ad request, which carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code the stand-in reports: no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
