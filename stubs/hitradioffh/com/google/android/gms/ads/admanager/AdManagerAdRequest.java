// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest
// (play-services-ads >= 19.7).
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
