// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt). There is no ad server here,
// so a load always fails, as the real library's does offline, and the banner slot shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the library requests an ad and notifies any listener.
     */
    public void loadAd(AdRequest adRequest) {
        Log.w("Ads", "No ad server: banner failed to load, extras "
                + adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
