/*
 * Callback that reports whether a payment succeeded, along with a publisher data string.
 */
package com.ads.android;

public interface PaymentListener {
	void onResult(boolean paid, String publisherData);
}
