/*
 * Drives the board through the shared touch and click helpers and checks each edit twice, in the
 * stored action history and in pixels read back from the drawn window. Selection edits, undo and
 * redo, page clearing and paging, and frame-by-frame playback each start from a fresh launch.
 * Native graphics mode makes the pixel reads see real rendering. A white pixel marks a stroke and
 * the background colour marks an empty spot.
 */
package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import it.velvitra.blackboard.BlackboardView.ShapeType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class ModificaTest {

    @Test
    public void laSelezioneSpostaRidimensionaColoraEdElimina() throws Exception {
        MainActivity activity = Lavagna.avvia();
        // The drag runs from (200,100) through (300,200) to (400,250), so the rectangle spans
        // 200..400 horizontally and 100..250 vertically, as the later shifted bounds confirm.
        Lavagna.rettangolo(activity, 200, 100, 300, 200, 400, 250);
        Lavagna.strumento(activity, "select");
        // (300,100) lies on the rectangle's top edge, which is enough to select it as action 0.
        Lavagna.tap(activity, 300, 100);
        BlackboardView lavagna = activity.drawingView;
        assertEquals(0, lavagna.selectedIndex);

        // spostamento: il rettangolo originale resta nella storia come cancellato
        Lavagna.traccia(activity, 300, 100, 320, 120, 350, 150);
        // The drag goes from (300,100) to (350,150), a shift of +50,+50, so 200..400 by 100..250
        // becomes 250..450 by 150..300. The moved shape is stored as a new action, linked to the
        // old one through parent and child indices.
        assertEquals(new RectF(250, 150, 450, 300), Lavagna.limiti(Lavagna.ultima()));
        assertTrue(Preferences.getAction(0, 0).isDeleted());
        assertEquals(0, Lavagna.ultima().getParentIndex());
        assertEquals(1, Preferences.getAction(0, 0).getChildIndex());

        // ridimensionamento dalla maniglia in basso a destra
        Lavagna.traccia(activity, 465, 315, 500, 340, 515, 365);
        // Starting at (465,315), 15 px past the corner (450,300), and ending at (515,365) moves
        // only that corner by +50,+50. The top-left stays at (250,150).
        assertEquals(new RectF(250, 150, 500, 350), Lavagna.limiti(Lavagna.ultima()));

        // nuovo colore dalla palette alla forma selezionata
        activity.paletteView.setVisibility(View.VISIBLE);
        activity.refreshPalette();
        Lavagna.clic(activity.paletteView, R.id.btnBlu);
        assertEquals(Color.BLUE, Lavagna.ultima().getPaint().getColor());

        // la X in alto a sinistra elimina la forma
        RectF forma = Lavagna.limiti(Lavagna.ultima());
        // Tapping 25 px above and left of the top-left corner hits the delete mark. Afterwards
        // nothing is selected and the left edge at y=200 shows only background.
        Lavagna.tap(activity, forma.left - 25, forma.top - 25);
        assertEquals(-1, lavagna.selectedIndex);
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, (int) forma.left, 200));
    }

    @Test
    public void annullaERipetiRimettonoLaStoria() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.traccia(activity, 100, 200, 300, 200);
        Lavagna.traccia(activity, 100, 300, 300, 300);
        // Undo takes the second stroke (y=300) out of the action count and into the redo store, so
        // that row turns back to background.
        Lavagna.clic(activity, R.id.undoButton);
        assertEquals(1, Lavagna.azioni());
        assertEquals(1, Preferences.getRedoCount(0));
        assertTrue(activity.redoButton.isEnabled());
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 200, 300));

        Lavagna.clic(activity, R.id.redoButton);
        assertEquals(2, Lavagna.azioni());
        assertFalse(activity.redoButton.isEnabled());
        // Redo brings the stroke back as white and disables the redo button, since nothing is left
        // to redo.
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 200, 300));

        // un nuovo tratto toglie ciò che si poteva rifare
        Lavagna.clic(activity, R.id.undoButton);
        // Drawing after an undo empties the redo store, as the zero count confirms.
        Lavagna.traccia(activity, 100, 400, 300, 400);
        assertEquals(0, Preferences.getRedoCount(0));
    }

    @Test
    public void pulirePaginaSiAnnullaEPagineSiSfogliano() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.traccia(activity, 100, 200, 300, 200);
        Lavagna.clic(activity, R.id.btnClearPage);
        // Clearing stores a start index of 1, one past the single stroke, and the earlier stroke
        // stops showing. Undo resets the index to -1 and the stroke reappears.
        assertEquals(1, Preferences.getPageStartIndex(0));
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 200, 200));
        Lavagna.clic(activity, R.id.undoButton);
        assertEquals(-1, Preferences.getPageStartIndex(0));
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 200, 200));
        Lavagna.clic(activity, R.id.redoButton);
        assertEquals(1, Preferences.getPageStartIndex(0));

        Lavagna.clic(activity, R.id.addPageButton);
        assertEquals(1, Preferences.getCurrentPage());
        // The add button shows current page over page count, here 2/2.
        assertEquals("2/2", activity.addPageButton.getText().toString());
        Lavagna.traccia(activity, 100, 300, 300, 300);
        Lavagna.clic(activity, R.id.previousPageButton);
        assertEquals(0, Preferences.getCurrentPage());
        // The y=300 stroke was drawn on page 2 only, so page 1 shows background there and page 2
        // shows it white again.
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 200, 300));
        Lavagna.clic(activity, R.id.nextPageButton);
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 200, 300));

        // non più pagine di quelle scelte nel menu
        Preferences.setSetting("num_pages", 2);
        // With num_pages at 2, adding once more leaves the count at 2.
        Lavagna.clic(activity, R.id.addPageButton);
        assertEquals(2, Preferences.getPageCount());
    }

    @Test
    public void laRiproduzioneMostraUnTrattoPerFotogramma() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.traccia(activity, 500, 100, 700, 100);
        Lavagna.traccia(activity, 500, 200, 700, 200);
        Lavagna.traccia(activity, 500, 300, 700, 300);
        Lavagna.strumento(activity, "video");
        assertEquals(View.VISIBLE, activity.videoHeaderLayout.getVisibility());
        // Each of the three strokes counts as one frame.
        assertEquals("3", activity.frameTotalLabel.getText().toString());

        Lavagna.clic(activity, R.id.playPauseButton);
        SharedPreferences prefs = activity.getSharedPreferences("MyPref", 0);
        assertTrue(prefs.getBoolean("play_video", false));
        // A frame is drawn before each 500 ms advance of the main looper. After the first advance
        // only the y=100 stroke is shown and the y=200 one not yet.
        Lavagna.schermo(activity);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 600, 100));
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 600, 200));
        for (int i = 0; i < 4; i++) {
            Lavagna.schermo(activity);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // After four more advances playback has ended, the play_video flag is gone and all three
        // strokes are shown.
        assertFalse(prefs.contains("play_video"));
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 600, 300));

        // passo indietro di un fotogramma
        Lavagna.clic(activity, R.id.btnPreviousFrame);
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 600, 300));
        // Stepping back from frame 3 to frame 2 hides the third stroke again.
        assertEquals("2", activity.frameCurrentLabel.getText().toString());
    }
}
