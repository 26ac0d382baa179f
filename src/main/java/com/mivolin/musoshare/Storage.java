/*
 * Stores the app's flags (service on, ad removal, SoundCloud and YouTube link choice) as booleans
 * in one private SharedPreferences file, reached through a lazily created shared instance.
 */
package com.mivolin.musoshare;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private static final String PREFS_NAME = "pp_db";

    private static final int SOUNDCLOUD_LINK = 0;
    private static final int YOUTUBE_LINK = 1;

    private static Context context;
    private static Storage instance;

    private static SharedPreferences prefs;

    public Storage() {
    }

    /**
     * The first caller's context opens the preferences; later calls return the same instance and
     * ignore their argument.
     */
    public static Storage getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new Storage();

            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return instance;
    }

    public boolean isServiceEnabled() {
        return prefs.getBoolean("serviceEnabled", false);
    }

    public void setServiceEnabled(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("serviceEnabled", value);
        editor.commit();
    }

    public boolean isSoundCloudLinkSet() {
        // Keys are built from the link constants, so SOUNDCLOUD_LINK 0 reads "link_0"; every
        // getter defaults to false when a key is absent.
        return prefs.getBoolean("link_" + SOUNDCLOUD_LINK, false);
    }

    public boolean isYouTubeLinkSet() {
        return prefs.getBoolean("link_" + YOUTUBE_LINK, false);
    }

    /**
     * Clears both link flags in a single commit; MainActivity calls it before setLinkOptions so at
     * most one link stays enabled.
     */
    public void disableLinkOptionsAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("link_" + SOUNDCLOUD_LINK, false);
        editor.putBoolean("link_" + YOUTUBE_LINK, false);
        editor.commit();
    }

    public void setLinkOptions(int linkType, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("link_" + linkType, value);
        editor.commit();
    }

    public boolean hasRemovedAds() {
        return prefs.getBoolean("noads", false);
    }

    public void setRemovedAds(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("noads", value);
        editor.commit();
    }
}
