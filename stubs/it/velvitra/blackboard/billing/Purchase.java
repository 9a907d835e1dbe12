// Stand-in della fatturazione Play (non servita): la configurazione riesce, nessun acquisto risulta pagato.
package it.velvitra.blackboard.billing;

public class Purchase {
    /** acquisto di un prodotto in-app, non un abbonamento */
    public static final String ITEM_TYPE_INAPP = "inapp";

    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String orderId, String sku, String developerPayload, long purchaseTime) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getItemType() {
        return ITEM_TYPE_INAPP;
    }

    /** 0 = acquistato: l'inventario contiene solo acquisti completati */
    public int getPurchaseState() {
        return 0;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
