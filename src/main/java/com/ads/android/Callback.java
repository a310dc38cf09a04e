package com.ads.android;

/**
 * A piece of the SDK's work: onStart begins it, and onResult receives what it produced.
 */
public interface Callback<T> {
	void onStart();

	void onResult(T result);
}
