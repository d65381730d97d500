/*
 * Persists the sound-effect and music on/off switches as booleans in one private SharedPreferences
 * file. The public save and load pairs route through shared private helpers, and a switch that was
 * never saved loads as on.
 */
package com.welronor.xegg;

import android.app.Activity;
import android.content.Context;

public class SharedPreference {

    private static final String KEY = "com.welronor.xegg";
    private static final String KEY_EFFECT_SWITCH = "effect switch";
    private static final String KEY_MUSIC_SWITCH = "music switch";

    private static void save(Activity activity, String key, boolean value) {
        // commit() writes synchronously before returning, so a load right after a save sees the
        // new value.
        activity.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value)
                .commit();
    }

    private static boolean load(Activity activity, String key, boolean init) {
        return activity.getSharedPreferences(KEY, Context.MODE_PRIVATE)
                .getBoolean(key, init);
    }

    public static void saveEffectSwitch(Activity activity, boolean enable) {
        save(activity, KEY_EFFECT_SWITCH, enable);
    }

    public static boolean loadEffectSwitch(Activity activity) {
        // Defaults to true when nothing has been saved yet.
        return load(activity, KEY_EFFECT_SWITCH, true);
    }

    public static void saveMusicSwitch(Activity activity, boolean enable) {
        save(activity, KEY_MUSIC_SWITCH, enable);
    }

    public static boolean loadMusicSwitch(Activity activity) {
        return load(activity, KEY_MUSIC_SWITCH, true);
    }

}
