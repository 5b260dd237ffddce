// Stand-in for the Google Mobile Ads SDK: an ad's width and height in dp, which no ad fills here.
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
