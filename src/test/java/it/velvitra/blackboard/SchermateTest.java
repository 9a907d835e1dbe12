/*
 * Opens the app's secondary screens the way a user reaches them and checks what they show and
 * which settings they change. It covers the menus, info and rating flow, shop screen and admin
 * preferences. Each screen is built from the intent the previous one started, read from
 * Robolectric's record of started activities, so the chain follows the real navigation. Results
 * are read from views, from stored settings through Preferences, and from the user level held by
 * the main activity's toolbar controller.
 */
package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class SchermateTest {

    /**
     * Runs the activity through Robolectric's full setup, which creates, starts, resumes and shows
     * it with the given intent, and returns the live instance.
     */
    private static <T extends Activity> T apri(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Removes and returns the next intent this activity started, so two calls never yield the same
     * one. It gives null when none is queued.
     */
    private static Intent avviata(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void iMenuApronoLeSchermateECambianoLeImpostazioni() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.clic(activity, R.id.btnMenu);
        Menu principale = apri(Menu.class, avviata(activity));
        // At the starting trial level the premium button is shown and the admin entry is hidden.
        assertEquals(View.VISIBLE, principale.findViewById(R.id.btnPremium).getVisibility());
        assertEquals(View.GONE, principale.findViewById(R.id.btnAmministrazione).getVisibility());
        Lavagna.clic(principale, R.id.btnInfo);
        // Choosing Info both starts the Info screen and finishes the menu.
        assertEquals(Info.class.getName(), avviata(principale).getComponent().getClassName());
        assertTrue(principale.isFinishing());

        Lavagna.clic(activity, R.id.btnSettings);
        Menu impostazioni = apri(Menu.class, avviata(activity));
        ((SeekBar) impostazioni.findViewById(R.id.numTimeoutValue)).setProgress(25);
        ((SeekBar) impostazioni.findViewById(R.id.numPagesValue)).setProgress(2);
        // Slider progress maps to stored values with an offset: progress 25 becomes a timeout of
        // 30 and progress 2 becomes 3 pages.
        assertEquals(30, Preferences.getSetting("timeout"));
        assertEquals(3, Preferences.getSetting("num_pages"));
        // The lock button toggles the board lock. While it is locked, a stroke leaves the action
        // count at 0.
        Lavagna.clic(impostazioni, R.id.btnLockUnlock);
        // lavagna bloccata: il tratto non viene registrato
        Lavagna.traccia(activity, 400, 200, 600, 200);
        assertEquals(0, Lavagna.azioni());
        // Reopens the settings menu directly by passing the layout id as a string in the Menu
        // extra, the form the multimedia button is shown to use below. The label now offers
        // unlocking.
        Menu riaperto = apri(Menu.class, new Intent(activity, Menu.class).putExtra("Menu", String.valueOf(R.layout.menu_settings)));
        assertEquals(activity.getString(R.string.unlock), ((TextView) riaperto.findViewById(R.id.lblLockUnlock)).getText().toString());
        Lavagna.clic(riaperto, R.id.btnLockUnlock);
        Lavagna.traccia(activity, 400, 200, 600, 200);
        // After unlocking, the same stroke is recorded as one action.
        assertEquals(1, Lavagna.azioni());

        Lavagna.clic(activity, R.id.btnMultimedia);
        assertEquals(String.valueOf(R.layout.menu_multimedia), avviata(activity).getStringExtra("Menu"));
    }

    @Test
    public void infoPrivacyValutazioneECommento() throws Exception {
        Lavagna.avvia();
        Info info = apri(Info.class, new Intent());
        assertEquals("Versione 1.0.24", ((TextView) info.findViewById(R.id.lbl_Build)).getText().toString());
        assertEquals(info.getString(R.string.licenza_TRIAL), ((TextView) info.findViewById(R.id.lbl_Versione)).getText().toString());
        Lavagna.clic(info, R.id.btnPrivacy);
        // The privacy button opens an https address and the ratings button opens the ratings
        // screen.
        assertTrue(avviata(info).getData().toString().startsWith("https://"));
        Lavagna.clic(info, R.id.btnValutazioni);
        assertEquals(ValutazioniActivity.class.getName(), avviata(info).getComponent().getClassName());

        // valutazione alta: si propone lo store
        AppRater primo = apri(AppRater.class, new Intent().putExtra("Step", "1"));
        ((RatingBar) primo.findViewById(R.id.dialog_ratingbar)).setRating(5);
        // A rating of 5 on step 1 leads straight to step 3. Its first button opens an address
        // holding the package name and sets dontshowagain.
        AppRater terzo = apri(AppRater.class, avviata(primo));
        assertEquals("3", terzo.getIntent().getStringExtra("Step"));
        Lavagna.clic(terzo, R.id.btn1);
        assertTrue(avviata(terzo).getData().toString().contains("it.velvitra.blackboard"));
        assertEquals(Boolean.TRUE, Preferences.getSetting("dontshowagain"));

        // valutazione bassa: si manda un commento per posta
        AppRater basso = apri(AppRater.class, new Intent().putExtra("Step", "1"));
        ((RatingBar) basso.findViewById(R.id.dialog_ratingbar)).setRating(2);
        // A rating of 2 leads to step 2, whose first button opens the comment screen.
        AppRater secondo = apri(AppRater.class, avviata(basso));
        Lavagna.clic(secondo, R.id.btn1);
        ValutazioniActivity commento = apri(ValutazioniActivity.class, avviata(secondo));
        ((RatingBar) commento.findViewById(R.id.ratingValutazione)).setRating(2);
        ((EditText) commento.findViewById(R.id.txtCommento)).setText("Più colori");
        // Sending accepts a null view. The started intent carries the mail intent under
        // EXTRA_INTENT, with the mailto address and a body of rating over 5, a newline, then the
        // comment.
        commento.btnInvia(null);
        Intent posta = avviata(commento).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + commento.getString(R.string.feedback_mail), posta.getDataString());
        assertEquals("2/5\nPiù colori", posta.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void laRichiestaDiValutazioneArrivaDopoGliAvviiPrevisti() throws Exception {
        Lavagna.avvia();
        // With six recorded launches and an install dated five days back, the next launch starts
        // the rater at step 1.
        Preferences.setSetting("launch_count", 6);
        Preferences.setSetting("install_date", System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
        MainActivity riavviata = Lavagna.avvia();
        Intent richiesta = avviata(riavviata);
        assertEquals(AppRater.class.getName(), richiesta.getComponent().getClassName());
        assertEquals("1", richiesta.getStringExtra("Step"));
    }

    @Test
    public void lAcquistoNonVienePagatoELaPubblicitaNonArriva() throws Exception {
        MainActivity activity = Lavagna.avvia();
        // With no ad loaded, the banner area stays visible while the ad view is gone, its
        // container text is empty and no rewarded video is ready.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.adContainerView)).getText().toString());
        assertFalse(Preferences.getRewardedVideoAd().isLoaded());

        // A Google account and the account permissions are supplied before buying. The purchase
        // still does not complete, so the level stays 2 and the buy button stays shown.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("maestra@example.com", "com.google"));
        ShoppingCart negozio = apri(ShoppingCart.class, new Intent());
        shadowOf(negozio).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        Lavagna.clic(negozio, R.id.btnBuy);
        assertEquals(2, activity.toolbarController.getUserLevel());
        assertEquals(View.VISIBLE, negozio.findViewById(R.id.btnBuy).getVisibility());
        // il video premio non è mai caricato: niente proroga
        assertEquals(View.GONE, negozio.findViewById(R.id.layoutProroga).getVisibility());
        // The banner handler accepts a null view and finishes the shop screen.
        negozio.bannerClick(null);
        assertTrue(negozio.isFinishing());
    }

    @Test
    public void lAmministrazioneForzaIlLivelloAzzeraLaValutazioneERipristinaIlDatabase() throws Exception {
        MainActivity activity = Lavagna.avvia();
        ConfigurazioniActivity admin = apri(ConfigurazioniActivity.class, new Intent());
        ListPreference livello = (ListPreference) admin.findPreference("force_level_user");
        // Calls the preference's change listener directly with "4", as choosing in the list would,
        // and the new level applies at once.
        livello.getOnPreferenceChangeListener().onPreferenceChange(livello, "4");
        assertEquals(4, activity.toolbarController.getUserLevel());
        assertTrue(admin.findPreference("levelUser").getSummary().toString().startsWith("4 - "));

        // un numero cancellato è rifiutato senza chiudere la schermata
        Preference cache = admin.findPreference("draw_cache");
        // An empty value makes the listener return false, so the stored draw_cache stays at 30.
        assertFalse(cache.getOnPreferenceChangeListener().onPreferenceChange(cache, ""));
        assertEquals(30, Preferences.getSetting("draw_cache"));

        // la scelta multipla nasce anche senza voci, e spunta quelle date dopo
        MultiSelectListPreference classi = new MultiSelectListPreference(admin);
        // This MultiSelectListPreference is the app's own class from this package. Entries are set
        // after construction, and building then closing the dialog with a positive result keeps
        // the preset value, shown in the summary by its entry label.
        classi.setEntries(new CharSequence[]{"Lavagna", "Palette"});
        classi.setEntryValues(new CharSequence[]{"BlackboardView", "PaletteView"});
        classi.setValue("PaletteView");
        classi.onPrepareDialogBuilder(new AlertDialog.Builder(admin));
        classi.onDialogClosed(true);
        assertEquals("Palette", classi.getSummary().toString());

        Preferences.setSetting("click_count", 12);
        // The reset-rating click puts click_count back to 0.
        admin.findPreference("resetRating").getOnPreferenceClickListener().onPreferenceClick(admin.findPreference("resetRating"));
        assertEquals(0, Preferences.getSetting("click_count"));

        Preferences.setSetting("timeout", 50);
        admin.findPreference("reset_db").getOnPreferenceClickListener().onPreferenceClick(admin.findPreference("reset_db"));
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        // The database reset waits for a confirmation dialog. After the positive button and an
        // idle looper, timeout is back to 15.
        conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Lavagna.attendi();
        assertEquals(15, Preferences.getSetting("timeout"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With write permission granted, exporting leaves a non-empty blackboard.db in external
        // storage.
        admin.findPreference("exportDB").getOnPreferenceClickListener().onPreferenceClick(admin.findPreference("exportDB"));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "blackboard.db").length() > 0);
    }
}
