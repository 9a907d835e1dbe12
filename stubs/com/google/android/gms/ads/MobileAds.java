// Stand-in della pubblicità AdMob (non servita): nessuna pubblicità viene mai servita.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static void initialize(Context context) {
        // nessun servizio da avviare: le richieste finiscono tutte senza pubblicità
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
