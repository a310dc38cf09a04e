package com.ads.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Starts ads: asks the server for the opt-in page and an ad, asks the user for consent once, and
 * tells the app's AdListener what came of it.
 */
public final class AdManager {
	/** Error code for onAdFailedToLoad when the server gave no answer. */
	public static final int ERROR_NO_RESPONSE = 2;

	/** Kept from startAds, since setOptin is given no context. */
	private static Context context;

	public static void startAds(Context context) {
		AdManager.context = context.getApplicationContext();
		final SharedPreferences prefs = SharedPrefs.get(context);
		if (prefs.getBoolean(Config.adsOffKey, false))
			return;
		new HttpPostTask(AdManager.context, new Callback<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				AdListener listener = AS.adListener;
				JSONObject answer = HttpPostTask.parse(AdManager.context, result);
				if (answer == null) {
					if (listener != null)
						listener.onAdFailedToLoad(ERROR_NO_RESPONSE);
					return;
				}
				prefs.edit().putString(Config.optinHtmlKey, answer.optString(Config.optinHtmlKey)).commit();
				if (!prefs.contains(Config.optinKey)) {
					AdManager.context.startActivity(new Intent(AdManager.context, ConsentActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else if (prefs.getBoolean(Config.optinKey, false) && answer.has(Config.adKey) && listener != null) {
					listener.onAdLoaded();
				}
			}
		}).execute(SharedPrefs.getPostParams(context, Config.startAction));
	}

	/**
	 * Stores the user's answer to the opt-in. Opting in starts ads.
	 */
	public static void setOptin(boolean optin) {
		SharedPrefs.get(context).edit().putBoolean(Config.optinKey, optin).commit();
		if (optin)
			startAds(context);
	}
}
