// Stand-in for the ads SDK's full-screen ad, which is not served and not rebuilt here: only used as a type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
