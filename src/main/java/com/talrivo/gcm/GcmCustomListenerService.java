/*
 * Turns each incoming GCM message into a status-bar notification. onMessageReceived passes the
 * bundle to buildPayload, which returns null unless both a message and a title can be found. A
 * payload then goes to one of three notification builders chosen by API level, and the oldest
 * levels go through buildLegacyNotification. Every notification is posted with id 0, so a new
 * message replaces the one shown before it.
 */
package com.talrivo.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.talrivo.R;
import com.talrivo.activities.GcmActivity;

import java.lang.reflect.Method;

public class GcmCustomListenerService extends com.google.android.gms.gcm.GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle bundle) {
		NotificationPayload payload = buildPayload(bundle);
		Notification notification = null;
		NotificationManager notificationManager;
		if (payload != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and updates
			// its extras from this payload's intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					payload.intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Jelly Bean and later get an expandable big-text style with the launcher icon as the
			// large icon. The payload icon is not used in this branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
						.bigText(payload.message);
				notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.drawer_nearest)
						.setLargeIcon(
								BitmapFactory.decodeResource(getResources(),
										R.mipmap.ic_launcher))
						.setTicker(payload.message)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(payload.title)
						.setContentText(payload.message)
						.setContentIntent(pendingIntent).setStyle(bigTextStyle).build();
				// Auto-cancel removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Notification.Builder builder = new Notification.Builder(this)
						.setSmallIcon(payload.icon).setTicker(payload.message)
						.setWhen(System.currentTimeMillis())
						.setContentTitle(payload.title)
						.setContentText(payload.message)
						.setContentIntent(pendingIntent);
				notification = builder.getNotification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			} else {
				// Notification.Builder does not exist below Honeycomb, so those levels take the
				// legacy path.
				notification = buildLegacyNotification(pendingIntent, payload);
			}
		}
		if (notification != null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		}
	}

	private NotificationPayload buildPayload(Bundle extras) {
		NotificationPayload payload = null;
		PackageManager packageManager = getPackageManager();
		// A missing "message" extra gives a null payload, so no notification is shown.
		String msg = extras.getString("message");
		String dl = extras.getString("deeplink");
		CharSequence title = extras.getString("title");
		ApplicationInfo appInfo = null;
		if (msg != null) {
			try {
				appInfo = packageManager.getApplicationInfo(getPackageName(),
						0);
			} catch (final PackageManager.NameNotFoundException e) {
			}

			// Falls back to the system default app icon when the package lookup fails.
			int icon = (appInfo != null) ? appInfo.icon : -1;
			if (icon == -1)
				icon = android.R.drawable.sym_def_app_icon;
			// A missing "title" extra falls back to the application label.
			if (title == null && appInfo != null)
				title = packageManager.getApplicationLabel(appInfo);

			if (title != null) {
				Uri deeplink = null;
				if (dl != null) {
					deeplink = Uri.parse(dl);
				}
				Intent intent;
				// With a "deeplink" extra, the notification opens a VIEW intent on that URI;
				// without one it opens GcmActivity.
				if (deeplink == null) {
					intent = new Intent(this, GcmActivity.class);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, deeplink);
				}
				payload = new NotificationPayload(icon, title, msg, intent);
			}
		}
		return payload;
	}

	private Notification buildLegacyNotification(PendingIntent intent,
			NotificationPayload payload) {
		final Notification notification = new Notification(payload.icon, "",
				System.currentTimeMillis());
		try {
			// setLatestEventInfo is looked up by reflection, so the code holds no compile-time
			// reference to it.
			final Method notificationSetLatestEventInfoMethod = notification
					.getClass().getMethod("setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class,
							PendingIntent.class);
			notificationSetLatestEventInfoMethod.invoke(notification, this,
					payload.title, payload.message, intent);
		} catch (final Exception e) {
			// Method unavailable; the notification is returned without event info.
		}
		return notification;
	}

	/**
	 * Immutable holder for what buildPayload collected for one notification.
	 */
	static final class NotificationPayload {

		public final int icon;
		public final CharSequence title;
		public final String message;
		public final Intent intent;

		private NotificationPayload(final int icon, final CharSequence title,
				final String message, final Intent intent) {
			this.icon = icon;
			this.title = title;
			this.message = message;
			this.intent = intent;
		}
	}
}
