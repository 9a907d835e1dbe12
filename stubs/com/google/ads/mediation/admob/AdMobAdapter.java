// Stand-in della pubblicità AdMob (non servita): nessuna pubblicità viene mai servita.
package com.google.ads.mediation.admob;

/** Adattatore della mediazione: il codice ne usa solo la classe per gli extra della richiesta. */
public final class AdMobAdapter {
}
