// Stand-in for Audience Network's com.facebook.ads.AdSettings, written for this project, whose ads
// are plain test ads. It only keeps the test device ids it is given.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdSettings {
    private static final List<String> TEST_DEVICES = new ArrayList<>();

    private AdSettings() {
    }

    public static void addTestDevice(String deviceId) {
        TEST_DEVICES.add(deviceId);
    }
}
