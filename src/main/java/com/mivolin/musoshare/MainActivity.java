/*
 * Runs the app's single screen: a popup menu for help, rating, credits, ad removal and exit, and
 * three switches that save the service flag and a one-of-two link choice through Storage. It also
 * shows a banner and an interstitial ad until ads are removed. An intent with action 0 and a track
 * name becomes tweet text, optionally with a shortened SoundCloud or YouTube search link, which is
 * sent to the Twitter app or, failing that, the Twitter web intent page. The Play billing service
 * is bound in onCreate; once connected it restores an earlier ad-removal purchase, and a new
 * purchase is recorded in onActivityResult. Storage holds all shared state, and ad setup reads it
 * only in onCreate, so ad changes appear after a restart.
 */
package com.mivolin.musoshare;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pddstudio.urlshortener.URLShortener;
import com.skyfishjy.library.RippleBackground;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * These values must match the ones Storage uses, because setLinkOptions builds its preference
     * key from them; 0 becomes "link_0", which isSoundCloudLinkSet reads.
     */
    private static final int SOUNDCLOUD_LINK = 0;
    private static final int YOUTUBE_LINK = 1;

    private RippleBackground rippleBackground;
    private Switch serviceSwitch;
    private Switch linkSoundCloudSwitch;
    private Switch linkYouTubeSwitch;

    // set while updateSwitches() is syncing the switches with storage
    private boolean updatingSwitches;

    /**
     * processIntent compares the "action" extra with this value and falls back to -1 when the
     * extra is missing, so a plain launch intent never starts a tweet.
     */
    private final int ACTION_TWEET = 0;

    /**
     * Null until mServiceConn reports a connection, and null again after a disconnect; the menu
     * purchase and validateInAppPurchases both call methods on it.
     */
    private IInAppBillingService mService;
    private PopupMenu popup;
    /**
     * Assigned only when ads have not been removed, so it stays null otherwise and
     * requestNewInterstitial is only reached inside that same branch.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise the platform throws;
        // the bar is requested here only to be hidden just below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_main);

        // hide the action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // color the status bar
        Theme.setStatusBarColor(this, ContextCompat.getColor(this, R.color.twitter_blue));

        rippleBackground = (RippleBackground) findViewById(R.id.content);

        // show popup menu when clicked
        final ImageView btnPopupMenu = (ImageView) findViewById(R.id.btn_popup_menu);
        // A fresh PopupMenu is built and inflated on every click and stored in popup, replacing
        // the previous one.
        btnPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // inflate popup menu
                popup = new PopupMenu(MainActivity.this, btnPopupMenu);
                popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());

                // set item click action of popup menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are told apart by their literal titles, so a title changed in the
                        // menu resource stops matching here; an unmatched item still returns true
                        // and the click is consumed with no effect.
                        if ("Remove Ads".equals(item.getTitle())) {
                            try {
                                new RandomString(36);
                                // Any failure here lands in the catch below and shows the dialog,
                                // including mService still being null before the billing
                                // connection arrives or a bundle without a BUY_INTENT. The 1001
                                // request code is what onActivityResult checks to recognise the
                                // purchase result.
                                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "noads", "inapp", "");
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                            } catch (Exception e) {
                                new MaterialDialog.Builder(MainActivity.this)
                                        .title("Oops!")
                                        .content("Something happened while you tried to remove ads. Did you already purchase it? Please restart the app and if the ads aren't removed yet, click the Remove Ads button again.")
                                        .positiveText("OK")
                                        .show();
                            }
                        } else if ("Help".equals(item.getTitle())) {
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("MuSo Share")
                                    .content("Thank you for downloading MuSo Share. This app has only one function and that is tweeting the song that you're currently listening to. We will push you a notification whenever we detect that you are listening to music. When you click on this notification, we will open Twitter and add information of the song in the tweet.\n\nNOTE: MuSo Share does currently not support all music players out there, but just the default and most popular music players. We currently support the following music players:\n\n- Play Music\n- Android Music\n- HTC Music\n- Samsung Music\n- Sony Music\n- Spotify\n- Deezer\n- Poweramp\n- SoundCloud\n- Napster\n- doubleTwist\n- MixZing\n- Music Player by JRT Studio\n- Meridian Player\n- And more...\n\nIf you're having issues with getting a notification to tweet about the song you're listening to, please mail me at support@studio.example so I can look into the issue. In the meantime, you could use one of the supported players listed above.\n\nWe'd really appreciate if you took the time to rate and review the app in the Google Play Store and share it with your friends and family. Enjoy your music!")
                                    .positiveText("Ok, thanks!")
                                    .show();
                        } else if ("Rate Us".equals(item.getTitle())) {
                            // The market scheme opens the store app; when no activity handles it,
                            // startActivity throws ActivityNotFoundException and the catch opens
                            // the web store page for the same package instead.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());

                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            // NO_HISTORY keeps the store screen out of the back stack once it is
                            // left, and the document and multiple-task flags open it as its own
                            // task rather than on top of this one.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        } else if ("Credits".equals(item.getTitle())) {
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("Credits")
                                    .content("Please note that we are not associated in any way with Twitter. This app is just a tool to make tweeting about the music you're listening to easier and automates the process, because we like music.\n\nThe headphone icon which is included in our app icon is an artwork by GraphBerry (www.graphberry.com) - thank you, GraphBerry!\n\nThis app has been developed by Alex Sample, popular YouTuber (Sample Channel) and me, Sam Example, founder and CEO of Example Studio. You can follow us on Twitter: @samplechannel & @samexample\n\nAlso make sure to search for us on Facebook (Example Studio) and check our website at www.studio.example.\n\nThank you very much for being here!")
                                    .positiveText("OK")
                                    .show();
                        } else if ("Exit".equals(item.getTitle())) {
                            // finish closes the activity, then System.exit(0) ends the whole
                            // process, including anything else running in it.
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                        return true;
                    }
                });

                // show popup menu
                popup.show();
            }
        });
        
        // The ad-removal flag is read only here, so a purchase recorded later in this session
        // leaves the ads in place until the activity is created again.
        if (Storage.getInstance(this).hasRemovedAds() == false) {
            // initialize ad service
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app_id));

            // add ad
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // interstitial ad unit id
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            // The listener shows the interstitial as soon as it has loaded, so at most one
            // full-screen ad appears per onCreate while ads are enabled.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mInterstitialAd.show();
                }
            });

            // Loading starts only after the unit id and listener are set, since onAdLoaded is what
            // displays the ad.
            requestNewInterstitial();
        }

        // initSwitches assigns the switch fields that updateSwitches reads, so this order is
        // required; the second call then loads the saved states without triggering the listeners'
        // storage writes.
        initSwitches();
        updateSwitches();

        // The launching intent is handled here; later intents arrive through onNewIntent and take
        // the same path.
        processIntent(getIntent());

        // initialize in-app purchases
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the Play Store package.
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous: mService is set, and past purchases are checked, only when
        // mServiceConn.onServiceConnected runs.
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        // Configures the rating prompt with an install-days threshold of 1, a launch count of 3
        // and a remind interval of 2; the button listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setTitle("Rate MuSo Share")
                .setMessage("It seems like you like this app. Would you mind taking a moment to rate it? Thanks for your support!")
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Runs from onServiceConnected and asks the billing service for owned in-app items. If the
     * "noads" item is among them while Storage has no record of it, the method sets the flag and
     * tells the user to restart. Any exception, such as a null list in the bundle, is caught and
     * leaves Storage as it was.
     */
    private void validateInAppPurchases() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // Only a zero RESPONSE_CODE is processed; any other code skips the restore without a
            // message.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                if (purchaseDataList.size() > 0) {
                    // The SKU for purchase i is taken from ownedSkus at the same index i; an empty
                    // purchase list skips the loop entirely.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String sku = null;

                        if (ownedSkus.get(i) != null)
                            sku = ownedSkus.get(i);

                        // Checking hasRemovedAds first means the restore dialog appears once; on
                        // later connections the flag is already true and nothing happens.
                        if ("noads".equals(sku) && Storage.getInstance(this).hasRemovedAds() == false) {
                            Storage.getInstance(this).setRemovedAds(true);

                            new MaterialDialog.Builder(this)
                                    .title("Restored Purchase")
                                    .content("We noticed that you had removed ads before and restored your purchase. Please restart the app to see the changes.\n\nThank you once again!")
                                    .positiveText("OK")
                                    .show();
                        }
                    }
                }
            }

        } catch (RemoteException e) {
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 pairs this with the purchase started from the menu; only RESULT_OK records the
        // flag, so a cancelled purchase leaves ads on.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Storage.getInstance(this).setRemovedAds(true);

                new MaterialDialog.Builder(this)
                        .title("Purchase successful")
                        .content("Thank you for your support by removing ads! Enjoy the app without ads!\n\nPlease restart the app to see the changes.")
                        .positiveText("OK")
                        .show();
            }
        }
    }

    /**
     * Keeps mService in step with the binding and triggers the purchase restore as soon as the
     * service is reachable.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            validateInAppPurchases();
        }
    };

    /**
     * Builds a default AdRequest and loads the interstitial; the listener set in onCreate shows it
     * once loading finishes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Binds each switch to a listener that writes the new state to Storage and then calls
     * updateSwitches, so the screen shows what was actually stored.
     */
    private void initSwitches() {
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ignore changes made by updateSwitches()
                if (updatingSwitches) {
                    return;
                }

                // Turning the service on also starts the ripple, and turning it off stops it; the
                // running checks keep a start or stop from being issued twice.
                if (isChecked) {
                    Storage.getInstance(MainActivity.this).setServiceEnabled(true);
                    Toast.makeText(MainActivity.this, "MuSo service running.", Toast.LENGTH_SHORT).show();

                    // start ripple animation
                    if (!rippleBackground.isRippleAnimationRunning()) {
                        rippleBackground.startRippleAnimation();
                    }

                } else {
                    Storage.getInstance(MainActivity.this).setServiceEnabled(false);
                    Toast.makeText(MainActivity.this, "MuSo service stopped.", Toast.LENGTH_SHORT).show();

                    // stop ripple animation
                    if (rippleBackground.isRippleAnimationRunning()) {
                        rippleBackground.stopRippleAnimation();
                    }
                }

                updateSwitches();
            }
        });

        linkSoundCloudSwitch = (Switch) findViewById(R.id.switch_link_soundcloud);
        linkSoundCloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ignore changes made by updateSwitches()
                if (updatingSwitches) {
                    return;
                }

                // Both link flags are cleared before the chosen one is set, which keeps at most
                // one of SoundCloud and YouTube enabled; unchecking a switch leaves both off.
                Storage.getInstance(MainActivity.this).disableLinkOptionsAll();

                if (isChecked) {
                    Storage.getInstance(MainActivity.this).setLinkOptions(SOUNDCLOUD_LINK, true);

                } else {
                    Storage.getInstance(MainActivity.this).setLinkOptions(SOUNDCLOUD_LINK, false);
                }

                updateSwitches();
            }
        });

        linkYouTubeSwitch = (Switch) findViewById(R.id.switch_link_youtube);
        linkYouTubeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ignore changes made by updateSwitches()
                if (updatingSwitches) {
                    return;
                }

                Storage.getInstance(MainActivity.this).disableLinkOptionsAll();

                if (isChecked) {
                    Storage.getInstance(MainActivity.this).setLinkOptions(MainActivity.YOUTUBE_LINK, true);

                } else {
                    Storage.getInstance(MainActivity.this).setLinkOptions(MainActivity.YOUTUBE_LINK, false);
                }

                updateSwitches();
            }
        });
    }

    /**
     * With YouTube on, checking SoundCloud stores link_0 true and link_1 false, and then this
     * method unchecks the YouTube switch. Without the updatingSwitches guard, that uncheck would
     * fire the YouTube listener, clear both flags again and lose the SoundCloud choice.
     */
    private void updateSwitches() {
        updatingSwitches = true;
        serviceSwitch.setChecked(Storage.getInstance(this).isServiceEnabled());
        linkSoundCloudSwitch.setChecked(Storage.getInstance(this).isSoundCloudLinkSet());
        linkYouTubeSwitch.setChecked(Storage.getInstance(this).isYouTubeLinkSet());
        updatingSwitches = false;
    }

    /**
     * Reads the action, track and artist extras. For a tweet intent it builds the text, adds the
     * link chosen in Storage and sends the text to Twitter, cancelling the notification with id
     * 1337 just before sending.
     */
    private void processIntent(Intent intent) {
        int action = intent.getIntExtra("action", -1);
        String track = intent.getStringExtra("track");

        // perform tweet action
        if (action == ACTION_TWEET) {
            // A tweet intent without a track extra skips to the error toast at the end instead of
            // composing anything.
            if (track != null) {
                String artist = intent.getStringExtra("artist");

                String tweet = "I'm listening to '" + track + "'";

                if (artist != null && !artist.isEmpty())
                    tweet += " by " + artist;

                final String finalTweet = tweet;

                // SoundCloud is checked before YouTube, so if both flags were set the SoundCloud
                // link wins; the two branches differ only in the search address.
                if (Storage.getInstance(this).isSoundCloudLinkSet()) {
                    // Only the track is URL-encoded into the search query; the artist is not
                    // included.
                    String longUrl = "https://soundcloud.com/search/sounds?q=" + urlEncode(track);

                    // Not cancelable, so the user waits until finishedLoading dismisses it.
                    final MaterialDialog md = new MaterialDialog.Builder(this)
                            .title("Shortening tweet")
                            .content("Please wait...")
                            .progress(true, 0)
                            .cancelable(false)
                            .build();

                    // The shortener calls startedLoading to show the progress dialog and
                    // finishedLoading with the result; the tweet is sent only from that second
                    // callback.
                    URLShortener.shortUrl(longUrl, new URLShortener.LoadingCallback() {
                        @Override
                        public void startedLoading() {
                            md.show();
                        }

                        @Override
                        public void finishedLoading(@Nullable String shortUrl) {
                            md.dismiss();

                            String tweetBody = finalTweet;

                            // A null short URL yields the tweet without a search link, with the
                            // exclamation mark, hashtag and app link still appended.
                            if (shortUrl != null)
                                tweetBody += "! " + shortUrl + " #MuSoShare http://onelink.to/musoshare";
                            else
                                tweetBody += "! #MuSoShare http://onelink.to/musoshare";

                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Cancels any notification shown under id 1337 before leaving for the
                            // tweet.
                            mNotificationManager.cancel(1337);

                            Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                            tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetBody);
                            tweetIntent.setType("text/plain");

                            final PackageManager packManager = getPackageManager();
                            // Lists every activity that accepts plain-text ACTION_SEND, then pins
                            // the intent to the first one whose package name starts with the
                            // Twitter app's package, so no chooser is shown.
                            final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            boolean resolved = false;
                            for (final ResolveInfo resolveInfo : resolvedInfoList) {
                                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    tweetIntent.setClassName(
                                            resolveInfo.activityInfo.packageName,
                                            resolveInfo.activityInfo.name);
                                    resolved = true;
                                    break;
                                }
                            }
                            // When no Twitter activity matched, the tweet text is URL-encoded into
                            // the Twitter web intent address and opened with ACTION_VIEW, and a
                            // toast explains why.
                            if (resolved) {
                                startActivity(tweetIntent);
                            } else {
                                final Intent i = new Intent();
                                i.putExtra(Intent.EXTRA_TEXT, tweetBody);
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(tweetBody)));
                                startActivity(i);
                                Toast.makeText(MainActivity.this, "Twitter app not found.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (Storage.getInstance(this).isYouTubeLinkSet()) {
                    // Same flow as the SoundCloud branch, with a YouTube search link in place of
                    // the SoundCloud one.
                    String longUrl = "https://www.youtube.com/results?search_query=" + urlEncode(track);

                    final MaterialDialog md = new MaterialDialog.Builder(this)
                            .title("Shortening tweet")
                            .content("Please wait...")
                            .progress(true, 0)
                            .cancelable(false)
                            .build();

                    URLShortener.shortUrl(longUrl, new URLShortener.LoadingCallback() {
                        @Override
                        public void startedLoading() {
                            md.show();
                        }

                        @Override
                        public void finishedLoading(@Nullable String shortUrl) {
                            md.dismiss();

                            String tweetBody = finalTweet;

                            if (shortUrl != null)
                                tweetBody += "! " + shortUrl + " #MuSoShare http://onelink.to/musoshare";
                            else
                                tweetBody += "! #MuSoShare http://onelink.to/musoshare";

                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(1337);

                            Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                            tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetBody);
                            tweetIntent.setType("text/plain");

                            final PackageManager packManager = getPackageManager();
                            final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            boolean resolved = false;
                            for (final ResolveInfo resolveInfo : resolvedInfoList) {
                                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    tweetIntent.setClassName(
                                            resolveInfo.activityInfo.packageName,
                                            resolveInfo.activityInfo.name);
                                    resolved = true;
                                    break;
                                }
                            }
                            if (resolved) {
                                startActivity(tweetIntent);
                            } else {
                                final Intent i = new Intent();
                                i.putExtra(Intent.EXTRA_TEXT, tweetBody);
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(tweetBody)));
                                startActivity(i);
                                Toast.makeText(MainActivity.this, "Twitter app not found.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    // With no link option set there is nothing to shorten, so the suffix is
                    // appended and the intent is sent at once instead of from a callback.
                    tweet += "! #MuSoShare http://onelink.to/musoshare";

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(1337);

                    Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
                    tweetIntent.setType("text/plain");

                    final PackageManager packManager = getPackageManager();
                    final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean resolved = false;
                    for (final ResolveInfo resolveInfo : resolvedInfoList) {
                        if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                            tweetIntent.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                            resolved = true;
                            break;
                        }
                    }
                    if (resolved) {
                        startActivity(tweetIntent);
                    } else {
                        final Intent i = new Intent();
                        i.putExtra(Intent.EXTRA_TEXT, tweet);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(tweet)));
                        startActivity(i);
                        Toast.makeText(this, "Twitter app not found.", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // Shown when a tweet intent arrives with no track extra.
                Toast.makeText(this, "Track couldn't be identified. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Encodes s as UTF-8 form data, so "a b&c" becomes "a+b%26c". Every Java platform must support
     * UTF-8, so the fallback value in the catch is not expected to be returned; both callers pass
     * non-null text.
     */
    private String urlEncode(String s) {
        String str = "";

        try {
            str = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return str;
    }

    /**
     * Tries the Twitter app's search scheme for the hashtag, where %23 is an encoded #. If no app
     * handles it, startActivity throws and the web search page opens instead.
     */
    public void twitterSearchHashtag(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://search?query=%23MuSoShare"));
            startActivity(intent);

        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/search?f=realtime&q=%23MuSoShare")));
        }
    }

    /**
     * Shows a fixed dialog with player setup instructions and changes no state.
     */
    public void showSpotifyInfo(View view) {
        new MaterialDialog.Builder(this)
                .title("Spotify Configuration")
                .content("Spotify users have to enable a setting called 'Device Broadcast Status' in the Spotify app in order to use this app. To find this setting, open up the Spotify app and go to Settings (open menu and then click on the gear icon next to your name) and look for the 'Device Broadcast Status' setting and switch it on. If you cannot find this setting, I recommend you to read all the settings and their descriptions. It has to be something like \"Allow other apps on your device to see what you are listening to\".\n\nThat's it, you're ready for MuSo Share. Enjoy your music!\n\nNOTE: If it's not working as expected, please close all apps (MuSo Share and Spotify) and start them again.")
                .positiveText("OK, THANKS")
                .show();
    }

    /**
     * Intents delivered to an existing instance go through processIntent, just like the launch
     * intent in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    /**
     * The ripple is stopped whenever the screen leaves the foreground, and onResume and onStart
     * restart it only while the stored service flag is on.
     */
    @Override
    protected void onPause() {
        // stop ripple animation
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks are needed: the running check avoids a second start, and the stored flag
        // keeps the ripple off while the service switch is off.
        if (!rippleBackground.isRippleAnimationRunning() && Storage.getInstance(this).isServiceEnabled()) {
            rippleBackground.startRippleAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while mService is set; after a disconnect it is null and unbinding is
        // skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }

        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // stop ripple animation
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!rippleBackground.isRippleAnimationRunning() && Storage.getInstance(this).isServiceEnabled()) {
            rippleBackground.startRippleAnimation();
        }
    }
}
