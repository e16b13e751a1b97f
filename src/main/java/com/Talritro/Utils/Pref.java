/*
 * Static helpers over one private SharedPreferences file, Talritro, which every screen shares.
 * Init is the mutable base URL that request URLs are built from, and tests overwrite it.
 */
package com.Talritro.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
    // The server's base URL: the stand-in in stubs/ on this machine.
    public static String Init = "http://localhost:8080/";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Talritro", Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        // A missing key reads as an empty string.
        return prefs(context).getString(key, "");
    }

    public static void setString(String key, String value, Context context) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
