// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a request for a test ad;
// the stand-in serves test ads only, so the test devices named are not kept.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
