package com.ads.android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.av112368.android.CS;
import com.av112368.android.HPD;

/**
 * Posts the form it is executed with to the SDK's server, off the main thread, and hands the
 * answer's body to the callback on the main thread: null when no answer came.
 */
public class HttpPostTask extends AsyncTask<List, Void, String> {
	private final Context context;
	private final Callback<String> callback;

	public HttpPostTask(Context context, Callback<String> callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(List... forms) {
		HttpEntity entity = HPD.postForm(forms[0], context);
		if (entity == null)
			return null;
		try {
			return EntityUtils.toString(entity);
		} catch (IOException e) {
			CS.onError(context, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onResult(result);
	}

	/**
	 * The answer's body as JSON: null when no answer came or the body is not JSON.
	 */
	static JSONObject parse(Context context, String body) {
		if (body == null)
			return null;
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			CS.onError(context, e);
			return null;
		}
	}
}
