/*
 * Stand-in for the ad SDK's ad request. No ad is ever requested, so the test devices are not kept.
 */
package com.google.ads;

public class AdRequest {
    /** Test-device id of the emulator. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /** Adds a test device. */
    public void addTestDevice(String deviceId) {
    }
}
