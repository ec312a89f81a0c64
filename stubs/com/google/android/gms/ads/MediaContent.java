// Stand-in for Google Mobile Ads' MediaContent, written for this project, which serves a plain test
// ad: the content of the test native ad, with no video.
package com.google.android.gms.ads;

public final class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
