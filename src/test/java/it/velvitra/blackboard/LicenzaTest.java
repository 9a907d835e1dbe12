package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import it.velvitra.blackboard.billing.Inventory;
import it.velvitra.blackboard.billing.Purchase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class LicenzaTest {
    private static final long GIORNO = 24L * 3600 * 1000;

    @After
    public void nessunAcquisto() throws Exception {
        java.lang.reflect.Field acquisti = Inventory.class.getDeclaredField("PURCHASES");
        acquisti.setAccessible(true);
        ((java.util.Map<?, ?>) acquisti.get(null)).clear();
    }

    @Test
    public void provaInCorsoPoiScadutaBloccaLeFunzioni() throws Exception {
        MainActivity activity = Lavagna.avvia();
        BlackboardUtility licenza = activity.toolbarController;
        assertEquals(2, licenza.getUserLevel());
        assertFalse(licenza.handleFreeLicense(true, false));

        Preferences.setSetting("install_date", System.currentTimeMillis() - 31 * GIORNO);
        assertTrue(licenza.handleFreeLicense(true, false));
        assertEquals(0, licenza.getUserLevel());
        Lavagna.attendi();
        assertEquals(activity.getString(R.string.licenza_TRIAL_Expired),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString());

        // il gesso è della versione completa: resta la penna
        Lavagna.strumento(activity, "drawing");
        Lavagna.clic(activity.paletteView, R.id.btnChalk);
        assertEquals("pen", Preferences.getOperationStore().getOperationInstruments().get(0).getStringKey());

        // il video premio proroga la prova
        licenza.setTrialDays(3);
        assertEquals(2, licenza.getUserLevel());
    }

    @Test
    public void lAcquistoValeSoloConLaFirmaDelDispositivo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account("maestra@example.com", "com.google"));
        MainActivity activity = Lavagna.avvia();
        String firma = activity.toolbarController.getDeveloperPayload();
        assertNotEquals("", firma);

        Inventory.addPurchase(new Purchase("GPA.1", "it.velvitra.blackboard.full", "firma di un altro", 0));
        ShoppingCart negozio = Robolectric.buildActivity(ShoppingCart.class, new Intent()).setup().get();
        assertEquals(2, activity.toolbarController.getUserLevel());

        Inventory.addPurchase(new Purchase("GPA.2", "it.velvitra.blackboard.full", firma, 0));
        negozio = Robolectric.buildActivity(ShoppingCart.class, new Intent()).setup().get();
        assertEquals(4, activity.toolbarController.getUserLevel());
        assertEquals(View.INVISIBLE, negozio.findViewById(R.id.btnBuy).getVisibility());
        assertEquals(activity.getString(R.string.licenza_FULL), ((TextView) negozio.findViewById(R.id.lbl_Versione)).getText().toString());
        assertFalse(activity.toolbarController.isSuperUser());
    }

    @Test
    public void ilLivelloForzatoVinceSuProvaEAcquisto() throws Exception {
        BlackboardUtility licenza = Lavagna.avvia().toolbarController;
        Preferences.setSetting("license", true);
        licenza.applyUserLevel();
        assertEquals(4, licenza.getUserLevel());
        // senza la verifica dello store l'acquisto non conta
        Preferences.setSetting("check_market", false);
        licenza.applyUserLevel();
        assertEquals(2, licenza.getUserLevel());
        Preferences.setSetting("force_level_user", 1);
        licenza.applyUserLevel();
        assertEquals(1, licenza.getUserLevel());
        assertTrue(licenza.handleFreeLicense(false, false));
    }

    @Test
    public void checkLogClassDaLivelloEClassiScelte() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(9, Logger.checkLogClass(context, "PaletteView"));
        String[] classi = context.getResources().getStringArray(R.array.pref_logclasses_titles);
        int palette = java.util.Arrays.asList(classi).indexOf("PaletteView");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("level_log", "1").putString("logclasses", "0\u0001\u0007\u001D\u0007\u0001" + palette).commit();
        assertEquals(1, Logger.checkLogClass(context, "palettEview"));
        assertEquals(1, Logger.checkLogClass(context, "AppRater"));
        assertEquals(9, Logger.checkLogClass(context, "Menu"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("level_log", "3").commit();
        assertEquals(9, Logger.checkLogClass(context, "PaletteView"));
    }

    @Test
    public void conIlDebugIlLogVaSuFileEIToastSiMostrano() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] classi = context.getResources().getStringArray(R.array.pref_logclasses_titles);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("chk_Debug", true).putString("level_log", "1")
                .putString("logclasses", String.valueOf(java.util.Arrays.asList(classi).indexOf("CustomView"))).commit();
        MainActivity activity = Lavagna.avvia();
        Lavagna.traccia(activity, 400, 200, 600, 200);
        File[] log = context.getFilesDir().listFiles((dir, name) -> name.startsWith("log_"));
        assertEquals(1, log.length);
        String righe = new String(Files.readAllBytes(log[0].toPath()));
        assertTrue(righe.contains("CustomView - onTouchEvent"));
        assertFalse(righe.contains("PaletteView - initView"));

        Logger.showCustomToast(activity, "Salvato", Logger.ToastType.ACCEPT);
        Lavagna.attendi();
        TextView testo = ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow);
        assertEquals("Salvato", testo.getText().toString());
        assertEquals(activity.getColor(R.color.acceptbordoCustomToast), testo.getCurrentTextColor());
    }
}
