/*
 * Shows a dialog-sized, immersive purchase screen where the user can buy the full license or,
 * depending on the user level, reach a rewarded-video option. onCreate sizes the window, loads two
 * HTML texts and starts billing setup. A successful setup triggers an inventory query, and its
 * listener sets the license from a verified purchase, re-applies the user level and updates the
 * buy button, the extension layout and the version label. Buying first requests any missing
 * GET_ACCOUNTS or READ_CONTACTS permission and retries from the permission callback once both are
 * granted.
 */
package it.velvitra.blackboard;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import it.velvitra.blackboard.billing.BillingHelper;
import it.velvitra.blackboard.billing.BillingResult;
import it.velvitra.blackboard.billing.Inventory;
import it.velvitra.blackboard.billing.Purchase;

public class ShoppingCart extends AppCompatActivity {

    /**
     * Public and null until onCreate finds it; the inventory listener writes the license label
     * into it.
     */
    public TextView versionLabel = null;
    public LinearLayout extensionLayout;
    private Button buyButton;
    private Button videoButton;
    /**
     * Assigned in onCreate right after setContentView, so getInstance returns null until the first
     * onCreate gets that far; the billing listeners log through it.
     */
    private static ShoppingCart instance;
    /**
     * Starts at 9 and is replaced in onCreate by Logger.checkLogClass. Routine entries use it as
     * is, lifecycle entries cap it at 2 with Math.min, and errors always log at level 0.
     */
    private short logLevel = 9;
    /**
     * Hides both status and navigation bars with sticky immersive behaviour, and keeps the layout
     * stable so content does not jump when the bars return.
     */
    final int fullscreenFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    /**
     * Created in onCreate; every listener checks it for null before touching the purchase or
     * inventory result.
     */
    BillingHelper billingHelper;
    private BlackboardUtility licenseManager;

    public static ShoppingCart getInstance() {
        return instance;
    }

    /**
     * Hides the system bars. From KitKat (API 19) on it uses the immersive flags and a listener
     * that restores them; older versions can only set the window's FLAG_FULLSCREEN, which hides
     * the status bar alone.
     */
    private void enterImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(fullscreenFlags);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    // A cleared FULLSCREEN bit means the status bar has come back, so the whole
                    // flag set is applied again. Changes that leave this bit set do not trigger a
                    // reapply.
                    boolean statusBarVisible = ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
                    if (statusBarVisible)
                        decorView.setSystemUiVisibility(fullscreenFlags);
                }
            });
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the rewarded video ad if one is loaded and then closes the cart; any exception is
     * logged at level 0.
     */
    public void bannerClick(View v) {
        try {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "bannerClick", ""), logLevel);
            if (Preferences.getRewardedVideoAd() != null) {
                if (Preferences.getRewardedVideoAd().isLoaded())
                    Preferences.getRewardedVideoAd().show();
            }
            // Runs whether or not an ad was shown, so the cart closes on every click that gets
            // here without an exception.
            finish();
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "bannerClick", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Starts a purchase of the full SKU. Missing permissions are requested first and the purchase
     * is not launched in that call; onRequestPermissionsResult calls this method again once both
     * are granted.
     */
    public void btnBuy(View v) {

        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "btnBuy", ""), logLevel);
        if (billingHelper != null) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "btnBuy", "Prima di launchPurchaseFlow"), logLevel);
                try {
                    ArrayList<String> permissions = new ArrayList<String>();
                    // Only permissions not yet granted are added, so if just READ_CONTACTS is
                    // missing the request array holds that one entry.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.GET_ACCOUNTS);
                    }
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_CONTACTS);
                    }
                    if (!permissions.isEmpty()) {
                        // Request code 10 must match the check in onRequestPermissionsResult, or
                        // the retry after granting would never happen.
                        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 10);
                    } else {
                        String developerPayload = licenseManager.getDeveloperPayload();
                        // An empty payload gives an error toast instead of a purchase. A null
                        // payload would throw on equalsIgnoreCase and end up in the catch below.
                        // Otherwise the flow uses request code 10001 and reports to
                        // purchaseFinishedListener.
                        if (!developerPayload.equalsIgnoreCase("")) {
                            billingHelper.launchPurchaseFlow(this, "it.velvitra.blackboard.full", 10001, purchaseFinishedListener, developerPayload);
                        } else {
                            Logger.showCustomToast(this, getString(R.string.permission_KO), Logger.ToastType.ERROR);
                        }
                    }
                } catch (Exception e) {
                    Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "btnBuy", "Errore: " + e.getMessage()), (short) 0);
                    Logger.showCustomToast(this, getString(R.string.riprovare), Logger.ToastType.WARNING);
                    // Any error in the permission check, payload lookup or purchase launch ends
                    // with a warning toast and the helper disposed.
                    billingHelper.dispose();
                }
        } else
            Logger.showCustomToast(this, getString(R.string.riprovare), Logger.ToastType.WARNING);
    }

    /**
     * Sets the visibility of the extension layout from the user level read through MainActivity's
     * toolbar controller. If MainActivity.getInstance() is null, the exception is caught and
     * logged and the visibility stays as it was.
     */
    public void adjustVideo() {
        try {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", ""), logLevel);
            if (extensionLayout != null) {
                // Il livello utente decide se mostrare il pulsante di proroga
                switch (MainActivity.getInstance().toolbarController.getUserLevel()) {
                    // Levels -1, 4, 5 and 6 always hide the layout; levels 0 and 1 show it only
                    // when a rewarded ad exists and has finished loading.
                    case -1:
                        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                        extensionLayout.setVisibility(LinearLayout.GONE);
                        break;
                    case 0:
                    case 1:
                        if (Preferences.getRewardedVideoAd() != null) {
                            if (Preferences.getRewardedVideoAd().isLoaded()) {
                                Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: VISIBLE"), logLevel);
                                extensionLayout.setVisibility(LinearLayout.VISIBLE);
                            } else {
                                Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                                extensionLayout.setVisibility(LinearLayout.GONE);
                            }
                        } else {
                            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Errore - Stato Bottone Proroga: GONE"), logLevel);
                            extensionLayout.setVisibility(LinearLayout.GONE);
                        }
                        break;
                    case 2:
                    case 3:
                        // Levels 2 and 3 hide the layout when handleFreeLicense(false, false)
                        // returns false; when it returns true they use the same loaded-ad check as
                        // levels 0 and 1.
                        if (!MainActivity.getInstance().toolbarController.handleFreeLicense(false, false)) {
                            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                            extensionLayout.setVisibility(LinearLayout.GONE);
                        } else {
                            if (Preferences.getRewardedVideoAd() != null) {
                                if (Preferences.getRewardedVideoAd().isLoaded()) {
                                    Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: VISIBLE"), logLevel);
                                    extensionLayout.setVisibility(LinearLayout.VISIBLE);
                                } else {
                                    Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                                    extensionLayout.setVisibility(LinearLayout.GONE);
                                }
                            } else {
                                Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Errore - Stato Bottone Proroga: GONE"), logLevel);
                                extensionLayout.setVisibility(LinearLayout.GONE);
                            }
                        }
                        break;
                    case 4:
                    case 5:
                        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                        extensionLayout.setVisibility(LinearLayout.GONE);
                        break;
                    case 6:
                        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                        extensionLayout.setVisibility(LinearLayout.GONE);
                        break;
                    // Levels outside -1 to 6 leave the visibility untouched, so the layout keeps
                    // whatever state it already had.
                    default:
                        break;

                }
                // Runs after the switch and overrides any VISIBLE set there: at level 1 with a
                // loaded ad but no network, the layout still ends up GONE.
                if (MainActivity.getInstance().toolbarController.isNetworkAvailable() == false) {
                    Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Stato Bottone Proroga: GONE"), logLevel);
                    extensionLayout.setVisibility(LinearLayout.GONE);
                }
            }
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "aggiustaVideo", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onBackPressed", ""), (short) Math.min(logLevel, 2));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before the content view is set, which is why this
            // comes before super.onCreate and setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);
            enterImmersiveMode();
            setContentView(R.layout.activity_shopping_cart);
            instance = this;
            // From here on, routine log calls use the class-specific level in place of the default
            // 9.
            logLevel = Logger.checkLogClass(this, "ShoppingCart");
            licenseManager = new BlackboardUtility(this);

            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onCreate", ""), (short) Math.min(logLevel, 2));

            // Chooses the window width. A large device wraps its content and a portrait screen
            // fills the width; otherwise the width is 60% of the display, so a 1920 px wide
            // landscape screen gets (int) (1920 * 0.60) = 1152 px.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int finalWidth;
            if (licenseManager.isLargeDevice())
                finalWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            else if (licenseManager.getScreenOrientation()[0] == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                finalWidth = WindowManager.LayoutParams.MATCH_PARENT;
            } else
                finalWidth = (int) (dm.widthPixels * 0.60);

            // Height always wraps its content, whatever width was chosen.
            getWindow().setLayout(finalWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(R.drawable.sfondo_smussato);
            versionLabel = (TextView) findViewById(R.id.lbl_Versione);
            buyButton = (Button) findViewById(R.id.btnBuy);
            // A null transformation method removes the default all-caps transform, so button text
            // is shown exactly as written in resources.
            buyButton.setTransformationMethod(null);
            videoButton = (Button) findViewById(R.id.btnVideo);
            videoButton.setTransformationMethod(null);
            extensionLayout = (LinearLayout) findViewById(R.id.layoutProroga);
            WebView v = (WebView) findViewById(R.id.webBuy);
            WebView w = (WebView) findViewById(R.id.webProroga);
            // Both WebViews render HTML taken from string resources, with no base URL or history
            // URL.
            v.loadDataWithBaseURL(null, getString(R.string.acquisto), "text/html", "utf-8", null);
            w.loadDataWithBaseURL(null, getString(R.string.video_ads), "text/html", "utf-8", null);

            // Setup runs asynchronously. Only a successful result goes on to query the inventory,
            // and only that query updates the license, the buy button and the label.
            billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    try {
                        // On a failed setup the buy button is disabled, and the label and
                        // extension layout are not updated by any inventory result.
                        if (!result.isSuccess()) {
                            buyButton.setEnabled(false);
                            Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "OnIabSetupFinishedListener(onIabSetupFinished)", "Errore: " + result), logLevel);
                            return;
                        } else {
                            if (billingHelper == null)
                                return;
                            Logger.logDebug(getApplicationContext(), Logger.formatLogEntry("ShoppingCart", "onIabSetupFinished", "prima di queryInventoryAsync"), logLevel);
                            // The result arrives in inventoryFinishedListener.
                            billingHelper.queryInventoryAsync(false, inventoryFinishedListener);
                        }
                    } catch (Exception e) {
                        Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "OnIabSetupFinishedListener(onIabSetupFinished)", "Errore: " + e.getMessage()), (short) 0);
                    }
                }
            });
        } catch (Exception e) {
            // One catch covers the whole setup, so a failure part way leaves later fields null.
            // For example, an error before billingHelper is assigned makes btnBuy show the retry
            // toast.
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onCreate", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    @Override
    public void onDestroy() {
        try {
            Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onDestroy", ""), (short) Math.min(logLevel, 2));
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onDestroy", "Errore: " + e.getMessage()), (short) 0);
        }
        // Called outside the try, so the superclass call happens even if logging throws.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onPause", ""), (short) Math.min(logLevel, 2));
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onPause", "Errore: " + e.getMessage()), (short) 0);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onRequestPermissionsResult", ""), (short) Math.min(logLevel, 2));
        // Only the request made by btnBuy (code 10) is handled; other codes are ignored.
        if (requestCode == 10) {
            boolean permissionMissing = false;
            // An empty result array, as delivered when the request is interrupted, counts as a
            // missing permission.
            if (grantResults.length > 0) {
                // Walks permissions and grantResults in parallel, and only the two requested
                // permissions can set the flag. If GET_ACCOUNTS is granted and READ_CONTACTS
                // denied, nothing is purchased and no message is shown.
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onRequestPermissionsResult", "permission: " + permission), logLevel);
                    if (Manifest.permission.GET_ACCOUNTS.equals(permission))
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionMissing = true;
                        }
                    if (Manifest.permission.READ_CONTACTS.equals(permission))
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionMissing = true;
                        }
                }
            } else {
                permissionMissing = true;
            }
            if (!permissionMissing) {
                // btnBuy checks the permissions again before it launches the flow; the null view
                // is not used there.
                btnBuy(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // The entry is logged twice, once before super.onStart and once inside the try.
        Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onStart", ""), (short) Math.min(logLevel, 2));
        super.onStart();
        try {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onStart", ""), (short) Math.min(logLevel, 2));
            // An exception here, including one from licenseManager being null after a failed
            // onCreate, is caught and logged.
            licenseManager.checkBackgroundState(false);
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onStart", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    @Override
    public void onStop() {
        Logger.logDebug(this, Logger.formatLogEntry("ShoppingCart", "onStop", ""), (short) Math.min(logLevel, 2));
        super.onStop();
    }

    // Listener chiamato al termine del processo di acquisto
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        // Checks in order: the helper is not null, the result is not a failure, the developer
        // payload verifies, and the SKU is the full license. Only when all four pass is the
        // license set, the user level applied and the buy button hidden. The label and extension
        // layout are not refreshed here.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "OnIabPurchaseFinishedListener(onIabPurchaseFinished)", ""), logLevel);
            try{
                if (billingHelper == null) return;
                if (result.isFailure()) {
                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "OnIabPurchaseFinishedListener(onIabPurchaseFinished)", "Errore: " + result), logLevel);
                    return;
                } else if (!licenseManager.verifyDeveloperPayload(purchase)) {
                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onIabPurchaseFinished", "Errore : verifyDeveloperPayload"), logLevel);
                    // bad purchase
                    return;
                } else if (purchase != null && purchase.getSku().equals("it.velvitra.blackboard.full")) {
                    licenseManager.setLicense(true);
                    licenseManager.applyUserLevel();
                    // Hidden rather than removed, so the dialog layout keeps its size.
                    buyButton.setVisibility(Button.INVISIBLE);
                }
            }
            catch (Exception e){
                Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "OnIabPurchaseFinishedListener(onIabPurchaseFinished)", "Errore: " + e.getMessage()), (short) 0);
            }
        }
    };

    // Listener chiamato al termine della query dell'inventario
    BillingHelper.InventoryFinishedListener inventoryFinishedListener = new BillingHelper.InventoryFinishedListener() {
        // Works out the license from the inventory and refreshes the whole screen. A failed query
        // or null helper skips the purchase lookup but still reaches the updates below, with the
        // license set to false.
        @Override
        public void onInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "QueryInventoryFinishedListener(onQueryInventoryFinished)", ""), logLevel);
            try {
                // 4 = acquistato, 2 = non acquistato
                int purchaseState = 2;
                if (billingHelper == null || result.isFailure()) {
                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "QueryInventoryFinishedListener(onQueryInventoryFinished)", "Errore: " + result), logLevel);
                } else {
                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "QueryInventoryFinishedListener(onQueryInventoryFinished)", "Prima di Aggiustare i pulsanti"), logLevel);
                    Purchase purchase;
                    if (inventory != null && inventory.hasPurchase("it.velvitra.blackboard.full")) {
                                purchase = inventory.getPurchase("it.velvitra.blackboard.full");
                                // A purchase that is null or fails payload verification leaves the
                                // state at 2, exactly as if nothing had been bought.
                                if (purchase != null && licenseManager.verifyDeveloperPayload(purchase)) {
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "Order Id: " + purchase.getOrderId()), logLevel);
                                    Date purchaseTime = new Date(purchase.getPurchaseTime());
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "PurchaseTime (millis): " + purchase.getPurchaseTime()), logLevel);
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "PurchaseTime: " + purchaseTime.toString()), logLevel);
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "ItemType: " + purchase.getItemType()), logLevel);
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "Stato ordine: " + purchase.getPurchaseState()), logLevel);
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "IsAutoRenewing: " + purchase.isAutoRenewing()), logLevel);
                                    purchaseState = 4;
                                    Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "onQueryInventoryFinished", "Start purchaseRefunded"), logLevel);
                                }
                            }
                        }
                licenseManager.setLicense(purchaseState == 4);
                licenseManager.applyUserLevel();
                // Runs after applyUserLevel, but it reads its level from MainActivity's toolbar
                // controller, not from licenseManager.
                adjustVideo();
                int userLevel = licenseManager.getUserLevel();
                // Level 4 or more hides the buy button and shows the full label; level 2 or 3
                // shows the trial label; anything below 2, including -1, shows the expired-trial
                // label. For example, level 3 keeps the button visible with the trial text.
                buyButton.setVisibility(userLevel >= 4 ? Button.INVISIBLE : Button.VISIBLE);
                versionLabel.setText(userLevel >= 4 ? getString(R.string.licenza_FULL) : userLevel < 2 ? getString(R.string.licenza_TRIAL_Expired) : getString(R.string.licenza_TRIAL));
                // Without a network the buy button is hidden whatever the license level.
                if (licenseManager.isNetworkAvailable() == false) {
                    buyButton.setVisibility(Button.INVISIBLE);
                }
            }
            catch (Exception e) {
                Logger.logDebug(ShoppingCart.getInstance(), Logger.formatLogEntry("ShoppingCart", "QueryInventoryFinishedListener(onQueryInventoryFinished)", "Errore: " + e.getMessage()), (short) 0);
            }
        }
    };
}
