/*
 * Checks the path from a played track to a tweet: a Spotify metadata broadcast posts a
 * notification only while the service is on, and opening its tweet action builds the message and
 * starts either the Twitter app or a web intent. A chosen link option adds a shortened search
 * link, answered by a local ShortUrlServer whose address forgetShortener clears after each test.
 */
package com.mivolin.musoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pddstudio.urlshortener.ShortUrlServer;
import com.pddstudio.urlshortener.URLShortener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class TweetTest extends AppCase {

    private void play(String track) {
        app.sendBroadcast(new Intent("com.spotify.music.metadatachanged")
                .putExtra("track", track).putExtra("artist", "Daft Punk").putExtra("album", "Discovery"));
        // Idles the main looper so the app's receiver has handled the broadcast before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // plays the track, opens the notification's TWEET action in the app, and waits for what it starts
    private Intent tweet(String track) throws Exception {
        play(track);
        Notification notification = notifications().getNotification(1337);
        controller.newIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        Intent started = null;
        // Polls up to 500 times 10 ms, about five seconds, because the tweet may wait on link
        // shortening before starting anything; started stays null on timeout.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        // Tweeting also removes the track notification.
        assertNull(notifications().getNotification(1337));
        return started;
    }

    @After
    public void forgetShortener() {
        // Stops later tests from reaching a server that has since stopped.
        System.clearProperty(URLShortener.SERVICE_PROPERTY);
    }

    @Test
    public void aPlayedTrackIsNotifiedOnlyWhileTheServiceIsOn() {
        play("One More Time");
        assertEquals(0, notifications().size());

        storage().setServiceEnabled(true);
        // Empty and null track names post nothing.
        play("");
        play(null);
        assertEquals(0, notifications().size());

        play("One More Time");
        Notification notification = notifications().getNotification(1337);
        assertEquals("Tweet about \"One More Time\"", shadowOf(notification).getContentText());
        assertEquals("TWEET", notification.actions[0].title);
        // The content intent reopens MainActivity with action 0 and the track details as extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("action", -1));
        assertEquals("Daft Punk", intent.getStringExtra("artist"));
        assertEquals("Discovery", intent.getStringExtra("album"));

        // Same id, so the new track replaces the old notification rather than adding one.
        play("Aerodynamic");
        intent = shadowOf(notifications().getNotification(1337).contentIntent).getSavedIntent();
        assertEquals("Aerodynamic", intent.getStringExtra("track"));
    }

    @Test
    public void theNotificationTweetsThroughTheWebOrTheTwitterApp() throws Exception {
        storage().setServiceEnabled(true);
        launch();
        Intent web = tweet("One More Time");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("I'm listening to 'One More Time' by Daft Punk! #MuSoShare http://onelink.to/musoshare",
                web.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(web.getDataString().startsWith("https://twitter.com/intent/tweet?text=I%27m+listening+to+%27One+More+Time%27"));
        // Without a Twitter app the tweet goes to twitter.com as a VIEW intent with the text
        // URL-encoded, and a toast says so.
        assertEquals("Twitter app not found.", ShadowToast.getTextOfLatestToast());

        install("com.twitter.android", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Intent send = tweet("Aerodynamic");
        // With a SEND text/plain handler in the Twitter package, the intent is aimed at it
        // explicitly.
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.Main"), send.getComponent());
        assertEquals("I'm listening to 'Aerodynamic' by Daft Punk! #MuSoShare http://onelink.to/musoshare",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // An action 0 intent without track extras only shows an error toast.
        controller.newIntent(new Intent().putExtra("action", 0));
        assertEquals("Track couldn't be identified. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkOptionPutsAShortenedSearchLinkInTheTweet() throws Exception {
        ShortUrlServer server = new ShortUrlServer(0);
        System.setProperty(URLShortener.SERVICE_PROPERTY, server.getAddress());
        storage().setServiceEnabled(true);
        storage().setLinkOptions(1, true);
        launch();

        String text = tweet("One More Time").getStringExtra(Intent.EXTRA_TEXT);
        // The short link is the third word from the end, before "#MuSoShare" and the onelink URL.
        String shortUrl = text.split(" ")[text.split(" ").length - 3];
        assertEquals("I'm listening to 'One More Time' by Daft Punk! " + shortUrl + " #MuSoShare http://onelink.to/musoshare", text);
        HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 301 and its Location, a YouTube search for the track,
        // can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(301, connection.getResponseCode());
        assertEquals("https://www.youtube.com/results?search_query=One+More+Time", connection.getHeaderField("Location"));

        storage().disableLinkOptionsAll();
        storage().setLinkOptions(0, true);
        // With the server stopped, the tweet falls back to the text without a link.
        server.stop();
        assertEquals("I'm listening to 'Aerodynamic' by Daft Punk! #MuSoShare http://onelink.to/musoshare",
                tweet("Aerodynamic").getStringExtra(Intent.EXTRA_TEXT));
    }
}
