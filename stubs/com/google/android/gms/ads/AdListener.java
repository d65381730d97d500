// Stand-in for Google Mobile Ads (not served here): the one event this app handles.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
