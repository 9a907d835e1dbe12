/*
 * Drives the board's tools with touch events and palette clicks through the Lavagna helpers. It
 * then checks both the last recorded BoardAction (shape type, paint, text) and pixels read back
 * from the board. Cases cover pen, highlighter and chalk strokes, shapes, text, eraser and
 * clearing buttons, area fill, the pointer with its overlay service, and the palette's picker,
 * lock, anchor and operation spinner. A tool is picked again before palette clicks, since an
 * unlocked palette closes when the board is touched. Lavagna.SFONDO is the background color that
 * empty or erased spots read back as.
 */
package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import it.velvitra.blackboard.BlackboardView.ShapeType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class DisegnoTest {

    @Test
    public void laPennaTracciaNelColoreENellaDimensioneDellaPalette() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "drawing");
        // Red from the palette plus a seek bar progress of 9 should give a red stroke 10 pixels
        // wide.
        Lavagna.clic(activity.paletteView, R.id.btnRosso);
        ((SeekBar) activity.paletteView.findViewById(R.id.seekBarValue)).setProgress(9);
        // The stroke runs along y = 200 from x = 100 to 300, so the pixel at (200, 200) lies on
        // it.
        Lavagna.traccia(activity, 100, 200, 200, 200, 300, 200);

        BoardAction tratto = Lavagna.ultima();
        assertEquals(ShapeType.DRAWING, tratto.getShapeType());
        assertEquals(Color.RED, tratto.getPaint().getColor());
        assertEquals(10f, tratto.getPaint().getStrokeWidth(), 0.1f);
        assertEquals(Color.RED, Lavagna.pixel(activity, 200, 200));
    }

    @Test
    public void evidenziatoreTrasparenteEGessoConTrama() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "drawing");
        Lavagna.clic(activity.paletteView, R.id.btnHighlighter);
        Lavagna.traccia(activity, 100, 200, 300, 200);
        // The highlighter is expected to draw at alpha 150 of 255 with no shader, while chalk gets
        // a shader for its texture.
        assertEquals(150, Lavagna.ultima().getPaint().getAlpha());
        assertNull(Lavagna.ultima().getPaint().getShader());

        Lavagna.strumento(activity, "drawing");
        Lavagna.clic(activity.paletteView, R.id.btnChalk);
        Lavagna.traccia(activity, 100, 300, 300, 300);
        assertNotNull(Lavagna.ultima().getPaint().getShader());
        // Each stroke is one action on the page.
        assertEquals(2, Lavagna.azioni());
    }

    @Test
    public void rettangoloCerchioETriangoloPienoSonoForme() throws Exception {
        MainActivity activity = Lavagna.avvia();
        // Three points drag from (500, 100) through (600, 200) to (700, 300); the expected bounds
        // span the first and last points.
        Lavagna.rettangolo(activity, 500, 100, 600, 200, 700, 300);
        assertEquals(ShapeType.RECTANGLE, Lavagna.ultima().getShapeType());
        assertEquals(new RectF(500, 100, 700, 300), Lavagna.limiti(Lavagna.ultima()));

        Lavagna.strumento(activity, "shape");
        Lavagna.clic(activity.paletteView, R.id.btnCircle);
        // A drag of 60 pixels to the right from (200, 200) yields a circle.
        Lavagna.traccia(activity, 200, 200, 260, 200);
        assertEquals(ShapeType.CIRCLE, Lavagna.ultima().getShapeType());

        // triangolo pieno: primo lato con un trascinamento, terzo vertice con un tocco
        Lavagna.strumento(activity, "shape");
        Lavagna.clic(activity.paletteView, R.id.btnTriangle);
        Lavagna.clic(activity.paletteView, R.id.swcFill);
        Lavagna.tocca(activity, MotionEvent.ACTION_DOWN, 100, 400);
        Lavagna.tocca(activity, MotionEvent.ACTION_UP, 300, 400);
        Lavagna.tap(activity, 200, 300);
        // The triangle adds a single action, so the page holds rectangle, circle and triangle.
        assertEquals(3, Lavagna.azioni());
        assertEquals(ShapeType.TRIANGLE, Lavagna.ultima().getShapeType());
        assertEquals(Paint.Style.FILL, Lavagna.ultima().getPaint().getStyle());
        // At y = 380 the triangle with corners (100, 400), (300, 400) and (200, 300) spans x 120
        // to 280. So (200, 380) is inside and shows the default white paint filled in.
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 200, 380));
    }

    @Test
    public void ilTestoScrittoHaGrassettoESottolineatura() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "text");
        Lavagna.clic(activity.paletteView, R.id.btnBold);
        Lavagna.clic(activity.paletteView, R.id.btnUnderline);
        // The first tap, on empty board at (500, 400), places a text box.
        Lavagna.tap(activity, 500, 400);
        // tocco sulla casella per scriverci
        Lavagna.tap(activity, 540, 390);
        assertEquals(View.VISIBLE, activity.inputText.getVisibility());
        activity.inputText.setText("Ciao");
        // A tap far from the box, at (850, 450), commits the text and hides the input field.
        Lavagna.tap(activity, 850, 450);

        BoardAction testo = Lavagna.ultima();
        assertEquals(ShapeType.TEXT, testo.getShapeType());
        assertEquals("Ciao", testo.getText());
        // Bold shows in the typeface; underline is checked through an addRect command recorded on
        // the action's path.
        assertTrue(testo.getPaint().getTypeface().isBold());
        assertTrue(testo.getPath().getCommands().contains("addRect"));
        assertEquals(View.GONE, activity.inputText.getVisibility());
    }

    @Test
    public void laGommaCancellaEIPulsantiSvuotanoLaLavagna() throws Exception {
        MainActivity activity = Lavagna.avvia();
        // The first stroke uses the default white pen along y = 200. The eraser then crosses it
        // vertically at x = 200.
        Lavagna.traccia(activity, 100, 200, 200, 200, 300, 200);
        Lavagna.strumento(activity, "eraser");
        Lavagna.traccia(activity, 200, 150, 200, 250);
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 200, 200));
        // Only the crossed part is gone: (120, 200) stays white.
        assertEquals(Color.WHITE, Lavagna.pixel(activity, 120, 200));

        // svuota cache: la pagina perde le sue azioni
        Lavagna.strumento(activity, "eraser");
        Lavagna.clic(activity.paletteView, R.id.btnClearCache);
        assertEquals(0, Lavagna.azioni());
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 120, 200));

        // pulisci tutto: resta una sola pagina vuota
        Lavagna.clic(activity, R.id.addPageButton);
        Lavagna.traccia(activity, 100, 200, 300, 200);
        Lavagna.strumento(activity, "eraser");
        Lavagna.clic(activity.paletteView, R.id.btnClearAll);
        assertEquals(1, Preferences.getPageCount());
        assertEquals(0, Lavagna.azioni());
    }

    @Test
    public void ilRiempimentoColoraSoloLAreaChiusa() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.rettangolo(activity, 400, 100, 500, 200, 600, 300);
        Lavagna.strumento(activity, "filler");
        Lavagna.clic(activity.paletteView, R.id.btnVerde);
        Lavagna.tap(activity, 500, 200);
        Lavagna.attendiLavori();

        assertEquals(ShapeType.FILLER, Lavagna.ultima().getShapeType());
        // (500, 200) is the rectangle's center and (650, 200) lies past its right edge at 600, so
        // the green must stop at the border.
        assertEquals(Color.GREEN, Lavagna.pixel(activity, 500, 200));
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 650, 200));
    }

    @Test
    public void floodFillSiFermaAiBordiENonRiempieLoStessoColore() {
        // A 20 by 10 transparent bitmap split by a white column at x = 10.
        android.graphics.Bitmap quadro = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            quadro.setPixel(10, y, Color.WHITE);
        }
        FillHelper helper = new FillHelper(Robolectric.buildActivity(android.app.Activity.class).get());
        helper.prepare(10);
        RectF area = new RectF();
        // Filling from (3, 3) replaces transparent with red. The white column stops it, so the
        // path bounds span x 0 to 10 and y 0.5 to 9.5, covering the ten columns left of the wall.
        helper.floodFill(quadro, new android.graphics.Point(3, 3), 0, Color.RED).computeBounds(area, true);
        assertEquals(new RectF(0, 0.5f, 10, 9.5f), area);
        // A replacement color equal to the target, or a seed outside the 20-pixel width, gives an
        // empty path.
        assertTrue(helper.floodFill(quadro, new android.graphics.Point(3, 3), 0, 0).isEmpty());
        assertTrue(helper.floodFill(quadro, new android.graphics.Point(30, 3), 0, Color.RED).isEmpty());
    }

    @Test
    public void ilPuntatoreSiVedeSullaLavagnaESopraLeAltreApp() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "pointer");
        Lavagna.tocca(activity, MotionEvent.ACTION_DOWN, 700, 300);
        // While the finger is down, the pointer shows red 20 pixels above the touch at (700, 300);
        // lifting it leaves the background.
        assertEquals(Color.RED, Lavagna.pixel(activity, 700, 280));
        Lavagna.tocca(activity, MotionEvent.ACTION_UP, 700, 300);
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, 700, 280));

        // Granting overlay permission lets the visible switch turn on the overlay setting and
        // start PointerService.
        ShadowSettings.setCanDrawOverlays(true);
        Lavagna.strumento(activity, "pointer");
        activity.paletteView.visibleSwitch.performClick();
        assertEquals(Boolean.TRUE, Preferences.getSetting("overlay"));
        assertEquals(PointerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The service is built by hand, and its widget is found among the window manager's views
        // by the pointerLayout it contains.
        PointerService service = Robolectric.buildService(PointerService.class).create().get();
        ViewGroup widget = (ViewGroup) ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WINDOW_SERVICE))).getViews()
                .stream().filter(v -> v.findViewById(R.id.pointerLayout) != null).findFirst().get();
        // Clicking the pointer reveals the direction buttons, and left turns it to -90 degrees.
        widget.findViewById(R.id.btnPointer).performClick();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.btnLeft).getVisibility());
        widget.findViewById(R.id.btnLeft).performClick();
        assertEquals(-90f, widget.findViewById(R.id.btnPointer).getRotation(), 0f);
    }

    /**
     * Context.WINDOW_SERVICE under a short name, for the lookup in the pointer test.
     */
    private static final String WINDOW_SERVICE = android.content.Context.WINDOW_SERVICE;

    @Test
    public void paletteSelettoreDiColoriBloccoAncoraEOperazioni() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "drawing");
        Lavagna.clic(activity.paletteView, R.id.btnColorPicker);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup griglia = (ViewGroup) picker.getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) griglia.getChildAt(0)).getChildAt(12).performClick();
        // Cell 12 of the picker's first child group is expected to give hue 180 at full saturation
        // and value. The color is stored under color_picker and used by the next stroke.
        int scelto = (int) Preferences.getSetting("color_picker");
        assertEquals(Color.HSVToColor(new float[]{180f, 1f, 1f}), scelto);
        Lavagna.traccia(activity, 100, 200, 300, 200);
        assertEquals(scelto, Lavagna.ultima().getPaint().getColor());

        // palette bloccata: un tocco sulla lavagna non la chiude
        Lavagna.strumento(activity, "drawing");
        Lavagna.clic(activity.paletteView, R.id.btnPinUnPin);
        Lavagna.clic(activity.paletteView, R.id.btnAnchor);
        // Each button flips a Boolean setting, lock_palette and anchor_palette.
        assertEquals(Boolean.TRUE, Preferences.getSetting("lock_palette"));
        assertEquals(Boolean.TRUE, Preferences.getSetting("anchor_palette"));
        Lavagna.traccia(activity, 100, 300, 300, 300);
        assertEquals(View.VISIBLE, activity.paletteView.getVisibility());

        // scelta dell'operazione dalla tendina della palette
        Spinner operazioni = (Spinner) activity.paletteView.findViewById(R.id.operazione);
        operazioni.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Index 2 matches shape in the store's operation order: drawing, eraser, shape.
        operazioni.setSelection(2);
        Lavagna.attendi();
        assertEquals("shape", Preferences.getOperationStore().getOperation("").getStringKey());
    }
}
