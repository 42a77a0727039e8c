// Stand-in for the ads SDK, which is not served here; ad services are not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
