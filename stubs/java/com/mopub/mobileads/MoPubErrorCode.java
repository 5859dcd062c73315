// Stand-in for the MoPub SDK's error codes; the stand-in interstitial never fails, so it has none.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
