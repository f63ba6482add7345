// Stand-in for Google Mobile Ads' AdMob mediation adapter (an ad service, not rebuilt): only the class
// whose name keys the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
