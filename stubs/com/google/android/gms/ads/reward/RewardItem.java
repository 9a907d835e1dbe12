// Stand-in della pubblicità AdMob (non servita): nessuna pubblicità viene mai servita.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
