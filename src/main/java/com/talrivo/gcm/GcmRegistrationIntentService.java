package com.talrivo.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets the GCM registration token and keeps it in the default preferences under "gcm_token".
 */
public class GcmRegistrationIntentService extends IntentService {

	public GcmRegistrationIntentService() {
		super("GcmRegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = InstanceID.getInstance(this).getToken();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("gcm_token", token).apply();
	}
}
