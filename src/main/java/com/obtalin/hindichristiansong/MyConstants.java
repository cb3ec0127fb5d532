/*
 * Holds app-wide values: the .mp3 extension that is appended to each song path name to form its
 * asset file name, along with mutable switches and fixed keys.
 */
package com.obtalin.hindichristiansong;

public class MyConstants {

    public static final String FILE_TYPE = ".mp3";

    public static Boolean SHOW_BANNER = true;
    public static Boolean SHOW_INTERSTITIAL = true;

    public static boolean ENABLED_ONESIGNAL = true;
    public static final int KEY_EXIT = 2;
    public static final int KEY_SONG_ADAPTER = 2;
    public static final String PRIVACY_POLICY = "https://policy.example/privacy-policy.html";
    public static final String MAIL = "support@app.example";
}
