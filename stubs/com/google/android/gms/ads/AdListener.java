// Stand-in della pubblicità AdMob (non servita): nessuna pubblicità viene mai servita.
package com.google.android.gms.ads;

/** Eventi del banner: chi ascolta ridefinisce quelli che gli servono. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
