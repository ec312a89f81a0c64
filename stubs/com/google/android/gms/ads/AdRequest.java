// Stand-in for Google Mobile Ads' AdRequest, written for this project. It carries nothing: every
// load made with it serves a plain test ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
