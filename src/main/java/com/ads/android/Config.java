package com.ads.android;

import android.content.Context;

import com.av112368.android.CS;

/**
 * The names the SDK shares with its server and its stored preferences.
 */
public final class Config {
	/** Form field that carries the user's opt-in choice. */
	public static final String resultKey = "result";
	/** JSON key of the server's message. */
	public static final String messageKey = "message";
	/** Title of the opt-in dialog. */
	public static final String optinTitle = "Personalised ads";

	// Form fields and the requests they name.
	static final String appIdKey = "app_id";
	static final String actionKey = "action";
	static final String serviceIdKey = "service_id";
	static final String startAction = "start";
	static final String payAction = "pay";
	static final String statusAction = "status";

	// JSON keys of the server's answers.
	static final String optinHtmlKey = "optin_html";
	static final String adKey = "ad";
	static final String paidKey = "paid";

	// Stored preferences.
	static final String prefsName = "com.ads.android";
	static final String optinKey = "optin";
	static final String adsOffKey = "ads_off";

	/**
	 * The SDK reports to its server only while the network is up.
	 */
	public static boolean canReport(Context context) {
		return CS.isNetworkAvailable(context);
	}
}
