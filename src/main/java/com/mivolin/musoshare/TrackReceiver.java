/*
 * Listens for track-change broadcasts and, when the service setting is on and the broadcast names
 * a non-empty track, posts a high-priority notification offering to tweet it. Tapping the
 * notification or its TWEET action opens MainActivity with the tweet action code and the artist,
 * track and album extras.
 */
package com.mivolin.musoshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class TrackReceiver extends BroadcastReceiver {
	private final int TWEET_REQUEST_CODE = 0;
	private final int ACTION_TWEET = 0;
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Returns before reading any extras when the stored setting has the service switched off.
		if (!Storage.getInstance(context).isServiceEnabled())
			return;
		try{
			final String artist		= intent.getStringExtra("artist");
			final String track 		= intent.getStringExtra("track");
			final String album		= intent.getStringExtra("album");
			// Artist and album may be null; only a missing or empty track title stops the
			// notification.
			if (track == null || track.isEmpty())
				return;
			Intent resultIntentTweet = new Intent(context, MainActivity.class);
			resultIntentTweet.putExtra("action", ACTION_TWEET);
			resultIntentTweet.putExtra("artist", artist);
			resultIntentTweet.putExtra("track", track);
			resultIntentTweet.putExtra("album", album);
			// Request code stays fixed, so each new track yields the same PendingIntent;
			// FLAG_CANCEL_CURRENT replaces it, so it carries the newest track's extras.
			PendingIntent pendingIntentTweet = PendingIntent.getActivity(context, TWEET_REQUEST_CODE, resultIntentTweet, PendingIntent.FLAG_CANCEL_CURRENT);	
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle("MuSo Share - Hey, great music!")
			.setContentText("Tweet about \""+intent.getStringExtra("track")+"\"")
			.addAction(R.drawable.transparent_pixel, "TWEET", pendingIntentTweet)
			.setContentIntent(pendingIntentTweet)
			.setPriority(Notification.PRIORITY_MAX)
			.setWhen(0);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed notification id makes each new track replace the previous notification
			// instead of adding another; any exception from the block is caught and ignored.
			mNotificationManager.notify(1337, mBuilder.build());}catch(Exception ex){}
	}
}
