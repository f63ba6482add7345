// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt). There is no ad server here,
// so a load never succeeds: the failure reaches the listener later on the main thread, as the real
// library reports it offline, and nothing is ever loaded to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    /**
     * The context is ignored, unlike the library's, which uses it to load and show the ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.w("Ads", "No ad server: " + adUnitId + " failed to load, extras "
                + adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
