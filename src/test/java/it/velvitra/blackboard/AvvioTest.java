/*
 * Launches the board through Lavagna.avvia and checks the first screen, the bundled operations
 * database, and how settings are written and read back. Every test runs under Robolectric with
 * native graphics and the screen qualifiers of Avvio, and each starts its own activity. The
 * operation store and the settings are reached through static Preferences methods.
 */
package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class AvvioTest {

    @Test
    public void ilLauncherApreLaLavagnaConBarraEPalette() throws Exception {
        MainActivity activity = Lavagna.avvia();
        assertSame(activity, MainActivity.getInstance());
        // The drawing view must be a direct child of containerLayout, and a positive width shows
        // that layout has run.
        assertSame(activity.containerLayout, activity.drawingView.getParent());
        assertTrue(activity.drawingView.getWidth() > 0);
        // The toolbar grid is expected to offer 9 entries, and the page counter reads 1/1 on a
        // fresh board.
        assertEquals(9, ((GridView) activity.findViewById(R.id.toolbar)).getAdapter().getCount());
        assertEquals("1/1", activity.addPageButton.getText().toString());
        assertEquals(View.VISIBLE, activity.paletteView.getVisibility());
        assertEquals(View.VISIBLE, activity.paletteView.findViewById(R.id.layoutTratti).getVisibility());

        // la palette si chiude dopo il timeout e si riapre con lo strumento scelto
        org.robolectric.shadows.ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        // 15 seconds of main-looper time is enough for the palette timeout to hide it.
        assertEquals(View.GONE, activity.paletteView.getVisibility());
        Lavagna.strumento(activity, "shape");
        assertEquals(View.VISIBLE, activity.paletteView.getVisibility());
        assertEquals(View.VISIBLE, activity.paletteView.findViewById(R.id.layoutShapes).getVisibility());
    }

    @Test
    public void ilDatabaseCopiatoHaOperazioniStrumentiEImpostazioniTipizzate() throws Exception {
        Lavagna.avvia();
        DatabaseHandler store = Preferences.getOperationStore();
        assertTrue(store.checkDataBase());
        // getOperations(false) lists eight operations in this order; passing true returns nine.
        assertEquals(Arrays.asList("drawing", "eraser", "shape", "text", "filler", "pointer", "picture", "video"),
                nomi(store.getOperations(false)));
        assertEquals(9, store.getOperations(true).size());
        // On a fresh copy, drawing is the operation in use and pen is its only instrument.
        assertEquals("drawing", store.getOperation("").getStringKey());
        assertEquals(Arrays.asList("pen"), nomi(store.getOperationInstruments()));

        Hashtable<String, Object> settings = store.getSettings();
        // Values come back with their Java types (Integer, Boolean and Long), not as strings.
        assertEquals(30, settings.get("days_trial"));
        assertEquals(Boolean.TRUE, settings.get("check_market"));
        assertTrue(settings.get("install_date") instanceof Long);

        // una sola operazione in uso: sceglierne un'altra toglie la precedente
        Operation shape = new Operation();
        shape.setStringKey("shape");
        // Only the key is set on the Operation. That is enough for the store to make shape
        // current, and its instruments follow, here line.
        store.updateOperation(shape);
        assertEquals("shape", store.getOperation("").getStringKey());
        assertEquals(Arrays.asList("line"), nomi(store.getOperationInstruments()));
    }

    @Test
    public void leImpostazioniScritteSiRileggonoDalDatabase() throws Exception {
        Lavagna.avvia();
        // Milliseconds since the epoch.
        long install = 1_700_000_000_000L;
        Preferences.setSetting("timeout", 42);
        Preferences.setSetting("save", true);
        Preferences.setSetting("install_date", install);
        // un'applicazione nuova rilegge le impostazioni dal database
        Preferences.applySettings(null);
        assertEquals(42, Preferences.getSetting("timeout"));
        assertEquals(Boolean.TRUE, Preferences.getSetting("save"));
        // Only whole seconds are compared, so the stored value may lose its millisecond part.
        assertEquals(install / 1000, (long) Preferences.getSetting("install_date") / 1000);
        // A separate DatabaseHandler reads the file directly, showing that the value reached the
        // database.
        assertEquals(42, new DatabaseHandler(RuntimeEnvironment.getApplication()).getSettings().get("timeout"));
    }

    /**
     * Keys keep the list order, so the asserts that use this also check ordering.
     */
    private static List<String> nomi(List<Operation> operations) {
        List<String> names = new ArrayList<>();
        for (Operation operation : operations) {
            names.add(operation.getStringKey());
        }
        return names;
    }
}
