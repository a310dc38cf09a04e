package com.ads.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.av112368.android.CS;

/**
 * The app's entry to the SDK: ads, and the subscription that turns them off.
 */
public final class AS {
	/** The message a PaymentListener gets when the server gave no answer. */
	static final String NO_RESPONSE = "no_response";

	static AdListener adListener;

	/**
	 * Starts ads once the app holds every permission its manifest requests. The missing ones are
	 * asked for first, by PermissionActivity, which then starts ads itself.
	 */
	public static void startAds(Context context) {
		List<String> missing = new ArrayList<String>();
		try {
			String[] requested = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null)
				for (String permission : requested)
					if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
						missing.add(permission);
		} catch (PackageManager.NameNotFoundException e) {
			CS.onError(context, e);
		}
		if (missing.isEmpty())
			AdManager.startAds(context);
		else
			context.startActivity(PermissionActivity.newIntent(context, missing.toArray(new String[0]))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Asks the server to pay for serviceId. The listener hears whether it is paid.
	 */
	public static void pay(Activity activity, String serviceId, PaymentListener listener) {
		post(activity, Config.payAction, serviceId, listener);
	}

	/**
	 * Asks the server whether serviceId is paid.
	 */
	public static void isSubscribed(String serviceId, Context context, PaymentListener listener) {
		post(context, Config.statusAction, serviceId, listener);
	}

	/**
	 * Turns ads off for good: AdManager.startAds does nothing from then on.
	 */
	public static void deactivateAds(Context context) {
		SharedPrefs.get(context).edit().putBoolean(Config.adsOffKey, true).commit();
	}

	private static void post(final Context context, String action, String serviceId, final PaymentListener listener) {
		List<NameValuePair> params = SharedPrefs.getPostParams(context, action);
		params.add(params.size() - 1, new BasicNameValuePair(Config.serviceIdKey, serviceId));
		new HttpPostTask(context, new Callback<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				JSONObject answer = HttpPostTask.parse(context, result);
				if (answer == null)
					listener.onResult(false, NO_RESPONSE);
				else
					listener.onResult(answer.optBoolean(Config.paidKey), answer.optString(Config.messageKey));
			}
		}).execute(params);
	}
}
