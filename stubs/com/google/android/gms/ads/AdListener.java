// Stand-in for the ads SDK's listener: callbacks that do nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
