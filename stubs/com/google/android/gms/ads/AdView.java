// Stand-in della pubblicità AdMob (non servita): nessuna pubblicità viene mai servita.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Banner vuoto: ogni richiesta finisce con ERROR_CODE_NO_FILL. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always BANNER here, unlike the real AdView, which returns the size set in the layout or by
     * setAdSize.
     */
    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    public boolean isLoading() {
        return false;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
