/*
 * Stand-in for Google's ad request, which no registry here serves. It carries nothing: the AdView
 * stand-in beside it fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
