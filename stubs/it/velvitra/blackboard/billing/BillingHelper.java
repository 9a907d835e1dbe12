// Stand-in della fatturazione Play (non servita): la configurazione riesce, nessun acquisto risulta pagato.
package it.velvitra.blackboard.billing;

import android.app.Activity;
import android.content.Context;

public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryFinishedListener {
        void onInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private boolean setupDone;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /**
     * Reports success at once, on the calling thread, without contacting Google Play, whereas the
     * real helper answers only after binding to the billing service.
     */
    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup completato"));
    }

    public void queryInventoryAsync(boolean querySkuDetails, InventoryFinishedListener listener) {
        listener.onInventoryFinished(setupDone ? new BillingResult(BillingResult.OK, "Inventario letto")
                : new BillingResult(BillingResult.USER_CANCELED, "Setup non eseguito"), new Inventory());
    }

    /** L'acquisto non va mai a buon fine: la versione completa resta non pagata. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String developerPayload) {
        listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Acquisto non pagato: " + sku), null);
    }

    public void dispose() {
        setupDone = false;
    }
}
