/*
 * Checks pictures and files on the board. A gallery image is inserted, dragged, saved and deleted;
 * the board is exported to PNG and PDF, saved and opened again; and with save on exit a drawing
 * survives a restart. Menu screens are built as separate activities from a layout id, and files
 * are found by suffix in the log folder. PDF colors are read by inflating the first FlateDecode
 * stream.
 */
package it.velvitra.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import it.velvitra.blackboard.BlackboardView.ShapeType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class ImmaginiTest {

    /**
     * The layout id is passed as a decimal string in the Menu extra.
     */
    private static Menu menu(Activity activity, int layout) {
        return Robolectric.buildActivity(Menu.class, new Intent(activity, Menu.class).putExtra("Menu", String.valueOf(layout)))
                .setup().get();
    }

    private static File file(File folder, String suffix) {
        // Returns the first listed file with the suffix, or fails with AssertionError. Listing
        // order is not fixed, so the lookup relies on one file per suffix.
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(suffix)) {
                return file;
            }
        }
        throw new AssertionError("manca il file " + suffix);
    }

    /**
     * Colore nel punto (x, y) dell'immagine della prima pagina del PDF (RGB compresso, come lo scrive l'host).
     */
    private static int pixelPdf(byte[] pdf, int width, int x, int y) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into pdf.
        String testo = new String(pdf, "ISO-8859-1");
        // The 7 skipped characters are "stream\n", so inizio points at the first compressed byte.
        int inizio = testo.indexOf("stream\n", testo.indexOf("/FlateDecode")) + 7;
        byte[] rgb = new byte[3];
        try (InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(pdf, inizio, pdf.length - inizio))) {
            // Each pixel takes three bytes. With a 960-pixel row, (500, 200) starts at (200 × 960
            // + 500) × 3 = 577500. The long cast keeps the product from overflowing int.
            input.skipNBytes((y * (long) width + x) * 3);
            input.readNBytes(rgb, 0, 3);
        }
        // Masking with 0xFF turns the signed bytes back into 0 to 255.
        return Color.rgb(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
    }

    @Test
    public void unImmagineDallaGalleriaSiSpostaSiConfermaESiElimina() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "picture");
        // Choosing picture opens the image menu as the next started activity.
        Intent menuImmagini = shadowOf(activity).getNextStartedActivity();
        Menu menu = Robolectric.buildActivity(Menu.class, menuImmagini).setup().get();
        ((SeekBar) menu.findViewById(R.id.seekBarQualityValue)).setProgress(90);
        // The quality bar set to 90 is expected to show up as 100 in the picture operation's color
        // field.
        assertEquals(100, Preferences.getOperationStore().getOperation("picture").getColor());
        Lavagna.clic(menu, R.id.btnGallery);

        File foto = new File(activity.getCacheDir(), "foto.png");
        Bitmap magenta = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        try (FileOutputStream output = new FileOutputStream(foto)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        // The gallery request is answered with the file URI of a 120 by 80 magenta PNG written to
        // the cache.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(foto)));
        Lavagna.attendiLavori();
        assertEquals(View.VISIBLE, activity.pictureView.getVisibility());
        assertEquals(View.VISIBLE, activity.pictureHeaderLayout.getVisibility());

        // trascinamento dell'immagine con un dito
        long t = SystemClock.uptimeMillis();
        // A move of 100 pixels in x, from (10, 10) to (110, 10), should shift the view by the same
        // amount, within one pixel.
        float x = activity.pictureView.getX();
        activity.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 10, 0));
        assertEquals(x + 100, activity.pictureView.getX(), 1f);

        Lavagna.clic(activity, R.id.btnSavePicture);
        assertEquals(ShapeType.PICTURE, Lavagna.ultima().getShapeType());
        assertEquals(View.GONE, activity.pictureView.getVisibility());
        BoardAction immagine = Lavagna.ultima();
        // le immagini stanno sotto la lavagna: si vedono dal fotogramma successivo
        Lavagna.schermo(activity);
        // Position plus (60, 40) is the center of the 120 by 80 image.
        assertEquals(Color.MAGENTA, Lavagna.pixel(activity, immagine.getPosition().x + 60, immagine.getPosition().y + 40));

        // selezionata di nuovo, si elimina
        Lavagna.strumento(activity, "select");
        // With select, tapping the saved image opens it for editing again.
        Lavagna.tap(activity, immagine.getPosition().x + 60, immagine.getPosition().y + 40);
        assertEquals(View.VISIBLE, activity.pictureView.getVisibility());
        Lavagna.clic(activity, R.id.btnDeletePicture);
        // Deleting keeps the action at page 0, index 0, and only flags it as deleted.
        assertTrue(Preferences.getAction(0, 0).isDeleted());
        Lavagna.schermo(activity);
        assertEquals(Lavagna.SFONDO, Lavagna.pixel(activity, immagine.getPosition().x + 60, immagine.getPosition().y + 40));
    }

    @Test
    public void laLavagnaSiEsportaInPngEPdfESiSalvaESiRiapre() throws Exception {
        MainActivity activity = Lavagna.avvia();
        Lavagna.strumento(activity, "drawing");
        // The first stroke, at y = 300, uses the default white. The second, at y = 200, is red
        // after the palette click.
        Lavagna.traccia(activity, 400, 300, 600, 300);
        Lavagna.clic(activity.paletteView, R.id.btnRosso);
        Lavagna.traccia(activity, 400, 200, 600, 200);
        for (int voce : new int[]{R.id.btnSavePng, R.id.btnExportPdf, R.id.btnSaveBoard}) {
            // A fresh multimedia menu is built for each item, and its work finishes before the
            // next item.
            Lavagna.clic(menu(activity, R.layout.menu_multimedia), voce);
            Lavagna.attendiLavori();
        }
        File cartella = Logger.getLogDir(activity, true);
        Bitmap png = BitmapFactory.decodeFile(file(cartella, ".png").getPath());
        // The PNG has the drawing view's width, which is then reused as the row length of the PDF
        // image.
        assertEquals(activity.drawingView.getWidth(), png.getWidth());
        // con le impostazioni di partenza l'esportazione tiene il colore della lavagna e il gesso bianco
        assertEquals(Color.RED, png.getPixel(500, 200));
        assertEquals(Color.WHITE, png.getPixel(500, 300));
        assertEquals(Lavagna.SFONDO, png.getPixel(500, 400));
        byte[] pdf = Files.readAllBytes(file(cartella, ".pdf").toPath());
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF"));
        assertEquals(Color.RED, pixelPdf(pdf, png.getWidth(), 500, 200));
        assertEquals(Color.WHITE, pixelPdf(pdf, png.getWidth(), 500, 300));
        assertEquals(Lavagna.SFONDO, pixelPdf(pdf, png.getWidth(), 500, 400));

        // Clearing the page and then opening the saved board must bring back both strokes.
        Lavagna.clic(activity, R.id.btnClearPage);
        Lavagna.clic(menu(activity, R.layout.menu_multimedia), R.id.btnOpenBoard);
        Lavagna.attendiLavori();
        assertEquals(2, Lavagna.azioni());
        assertEquals(Color.RED, Lavagna.pixel(activity, 500, 200));
    }

    @Test
    public void conSalvaAllUscitaLaLavagnaRitornaAlRiavvio() throws Exception {
        // The activity is built directly so its controller can pause, stop and destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Lavagna.schermo(activity);
        Lavagna.clic(menu(activity, R.layout.menu_settings), R.id.btnSaveOnExit);
        assertEquals(Boolean.TRUE, Preferences.getSetting("save"));
        Lavagna.traccia(activity, 400, 200, 600, 200);
        activity.finish();
        controller.pause().stop().destroy();
        Lavagna.attendiLavori();

        ((BlackBoard) BlackBoard.getAppContext()).getTabs().clear();
        MainActivity riavviata = Lavagna.avvia();
        assertEquals(1, Lavagna.azioni());
        assertEquals(ShapeType.DRAWING, Lavagna.ultima().getShapeType());
        assertEquals(Color.WHITE, Lavagna.pixel(riavviata, 500, 200));
    }
}
