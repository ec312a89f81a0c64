// Stand-in for Google Mobile Ads' LoadAdError, written for this project, which serves a plain test
// ad. The stand-in loads never fail, so nothing here creates one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
