package com.ads.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.av112368.android.CS;

/**
 * The SDK's stored state and the form fields common to all its requests.
 */
public final class SharedPrefs {

	static SharedPreferences get(Context context) {
		return context.getSharedPreferences(Config.prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * A new, mutable list: the app id, then the request's action as the last pair, so callers can
	 * insert their own fields before it.
	 */
	public static List<NameValuePair> getPostParams(Context context, String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Config.appIdKey, CS.getStoredAppId(context)));
		params.add(new BasicNameValuePair(Config.actionKey, action));
		return params;
	}

	/**
	 * The opt-in page from the server's last start answer.
	 */
	public static String getOptinHtml(Context context) {
		return get(context).getString(Config.optinHtmlKey, "");
	}
}
