// Stand-in for Google Mobile Ads (not served here): loadAd leaves the ad loaded at once, and show
// closes it at once, so the app goes on through its listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String mAdUnitId = null;
    private AdListener mListener = null;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        Log.d("InterstitialAd", "show " + mAdUnitId);
        mLoaded = false;
        if (mListener != null) {
            mListener.onAdClosed();
        }
    }
}
