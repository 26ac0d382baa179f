/*
 * Drives MainActivity's visible behaviour: switches restored from and saved to Storage, the toasts
 * and ripple that follow the service switch, exclusive link options, menu dialogs, outbound links
 * that fall back from app schemes to the web, and the rate prompt that appears only once its
 * stored conditions hold.
 */
package com.mivolin.musoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppCase {

    private Switch switchView(int id) {
        return activity.findViewById(id);
    }

    /**
     * The ripple on the content view runs only while the service is on and the activity is
     * resumed.
     */
    private boolean rippling() {
        return ((RippleBackground) activity.findViewById(R.id.content)).isRippleAnimationRunning();
    }

    @Test
    public void opensFromLauncherWithSwitchesFromStorage() {
        // Option index 1 is the one the YouTube switch shows, as the checks below expect.
        storage().setLinkOptions(1, true);
        launch();

        assertEquals(app.getResources().getColor(R.color.twitter_blue), activity.getWindow().getStatusBarColor());
        assertFalse(switchView(R.id.switch_service).isChecked());
        assertFalse(switchView(R.id.switch_link_soundcloud).isChecked());
        assertTrue(switchView(R.id.switch_link_youtube).isChecked());
        assertFalse(rippling());
    }

    @Test
    public void opensWithServiceOnQuietly() {
        storage().setServiceEnabled(true);
        launch();

        assertTrue(switchView(R.id.switch_service).isChecked());
        // A service restored from storage gives no toast; only toggling the switch does.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(rippling());
    }

    @Test
    public void serviceSwitchSavesToastsAndRipples() {
        launch();
        switchView(R.id.switch_service).performClick();
        assertTrue(storage().isServiceEnabled());
        assertEquals("MuSo service running.", ShadowToast.getTextOfLatestToast());
        assertTrue(rippling());

        // Pausing stops the ripple, and resuming restarts it while the service stays on.
        controller.pause();
        assertFalse(rippling());
        controller.resume();
        assertTrue(rippling());

        switchView(R.id.switch_service).performClick();
        assertFalse(storage().isServiceEnabled());
        assertEquals("MuSo service stopped.", ShadowToast.getTextOfLatestToast());
        assertFalse(rippling());
    }

    @Test
    public void linkOptionsStayExclusive() {
        launch();
        // Turning one link option on turns the other off, both in storage and on its switch.
        switchView(R.id.switch_link_soundcloud).performClick();
        switchView(R.id.switch_link_youtube).performClick();
        assertTrue(storage().isYouTubeLinkSet());
        assertFalse(storage().isSoundCloudLinkSet());
        assertFalse(switchView(R.id.switch_link_soundcloud).isChecked());

        switchView(R.id.switch_link_soundcloud).performClick();
        assertTrue(storage().isSoundCloudLinkSet());
        assertFalse(storage().isYouTubeLinkSet());
        assertFalse(switchView(R.id.switch_link_youtube).isChecked());
    }

    @Test
    public void helpCreditsAndSpotifyShowTheirDialogs() {
        launch();
        pickMenuItem("Help");
        assertEquals("MuSo Share", dialogTitle());
        pickMenuItem("Credits");
        assertEquals("Credits", dialogTitle());
        // These click handlers are called directly with a null view instead of a tap.
        activity.showSpotifyInfo(null);
        assertEquals("Spotify Configuration", dialogTitle());
    }

    @Test
    public void rateUsAndHashtagSearchFallBackToTheWeb() {
        // Makes startActivity throw when no installed activity matches, so only the registered
        // fake apps can receive the app's links.
        shadowOf(app).checkActivities(true);
        install("org.example.browser", viewing("http"));
        install("org.example.browser", viewing("https"));
        launch();

        pickMenuItem("Rate Us");
        assertEquals("http://play.google.com/store/apps/details?id=com.mivolin.musoshare",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.twitterSearchHashtag(null);
        assertEquals("https://twitter.com/search?f=realtime&q=%23MuSoShare",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the store and Twitter schemes resolve, the same actions switch to those app links.
        install("com.android.vending", viewing("market"));
        install("com.twitter.android", viewing("twitter"));
        pickMenuItem("Rate Us");
        assertEquals("market://details?id=com.mivolin.musoshare", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.twitterSearchHashtag(null);
        assertEquals("twitter://search?query=%23MuSoShare", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptOnlyOnceItsConditionsAreMet() throws Exception {
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 2).commit();
        // Resets the library's singleton so the next launch reads these preferences anew.
        clearSingletons();
        launch();
        assertEquals("Rate MuSo Share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
