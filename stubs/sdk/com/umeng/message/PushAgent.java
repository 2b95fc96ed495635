// Stand-in for the Umeng Push SDK's com.umeng.message.PushAgent: enabling registers the device under an id.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private final SharedPreferences prefs;
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent(context);
		return instance;
	}

	/**
	 * Makes up a random id kept in preferences; the Umeng SDK gets the device token from its push
	 * servers.
	 */
	public void enable() {
		if (getRegistrationId().isEmpty())
			prefs.edit().putString("registrationId", UUID.randomUUID().toString()).apply();
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return prefs.getString("registrationId", "");
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}
}
