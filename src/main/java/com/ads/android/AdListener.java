package com.ads.android;

/**
 * Hears the ad lifecycle. Each callback does nothing unless overridden.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
