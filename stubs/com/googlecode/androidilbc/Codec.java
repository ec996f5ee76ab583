// Stand-in for android-ilbc's iLBC codec: Android has no iLBC decoder, so a CAF/iLBC file cannot be turned into WAV here.
package com.googlecode.androidilbc;

public class Codec {
    private static final Codec INSTANCE = new Codec();

    public static Codec instance() { return INSTANCE; }

    public void parseCaffHeaderConfig(String cafPath, String wavPath) {
        throw new UnsupportedOperationException("iLBC decoding not available");
    }
}
