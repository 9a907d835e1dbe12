// Stand-in della fatturazione Play (non servita): la configurazione riesce, nessun acquisto risulta pagato.
package it.velvitra.blackboard.billing;

import java.util.HashMap;
import java.util.Map;

/** Acquisti posseduti: nessuno, finché un test non ne aggiunge uno con addPurchase. */
public class Inventory {
    private static final Map<String, Purchase> PURCHASES = new HashMap<>();

    /** Solo per i test: registra un acquisto posseduto. */
    public static void addPurchase(Purchase purchase) {
        PURCHASES.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return PURCHASES.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return PURCHASES.get(sku);
    }
}
