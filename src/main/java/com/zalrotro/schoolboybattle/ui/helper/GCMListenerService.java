/*
 * Turns each incoming cloud message into a system notification whose title and text come from the
 * message bundle; tapping the notification opens SplashActivity. Every notification uses the same
 * id, so a new message replaces the one still shown instead of adding another.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zalrotro.schoolboybattle.ui.SplashActivity;
import com.google.android.gms.gcm.GcmListenerService;

public class GCMListenerService extends GcmListenerService {

	public static final int GCM_NOTIFICATION = 1234;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Message message = new Message(data);
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setContentTitle(message.title)
						.setContentText(message.text);
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code 0 and
		// creates a fresh one.
		PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager notifyMgr = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.notify(GCM_NOTIFICATION, builder.build());
	}

	/**
	 * Wraps the message bundle's fields; title and text are null when those keys are absent.
	 */
	public static class Message {
		private final String title;
		private final String text;
		private final String action;
		private final String sound;

		public Message(Bundle b) {
			this.title = b.getString("title");
			this.text = b.getString("text");
			this.action = b.getString("action", "");
			this.sound = b.getString("sound", "");
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}


	}
}
