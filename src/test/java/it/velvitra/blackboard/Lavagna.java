package it.velvitra.blackboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/**
 * Aiuti dei test: usano l'app come un utente, con tocchi sulla lavagna e clic sui pulsanti, e leggono lo schermo.
 */
final class Lavagna {
    /**
     * Colour of the empty board, as read on untouched pixels.
     */
    static final int SFONDO = 0xFF1E3A2F;

    static MainActivity avvia() throws Exception {
        MainActivity activity = (MainActivity) Avvio.lancia();
        schermo(activity);
        return activity;
    }

    static void attendi() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Attende i lavori in sottofondo (AsyncTask) senza far scadere i loro timeout.
     */
    static void attendiLavori() throws InterruptedException {
        // Fifteen rounds of 100 ms real time give background threads about 1.5 s. idle() runs only
        // tasks already due, so the paused looper clock keeps their timeouts from expiring.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            attendi();
        }
    }

    /**
     * Un fotogramma del display: disposizione in sospeso e disegno della finestra.
     */
    static Bitmap schermo(Activity activity) {
        // Moving the clock one frame forward runs pending layout before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Colore sullo schermo nel punto (x, y) della lavagna.
     */
    static int pixel(MainActivity activity, int x, int y) {
        int[] origin = new int[2];
        // The bitmap covers the whole window, so view coordinates are shifted by the view's place
        // in the window.
        activity.drawingView.getLocationInWindow(origin);
        return schermo(activity).getPixel(origin[0] + x, origin[1] + y);
    }

    static void tocca(MainActivity activity, int action, float x, float y) {
        // A frame before each touch, so the event reaches a view that is already laid out.
        schermo(activity);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.drawingView.dispatchTouchEvent(event);
        // The event is recycled once dispatched and is not kept.
        event.recycle();
        attendi();
    }

    static void tap(MainActivity activity, float x, float y) {
        tocca(activity, MotionEvent.ACTION_DOWN, x, y);
        tocca(activity, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Traccia sulla lavagna per i punti x0, y0, x1, y1, ...
     */
    static void traccia(MainActivity activity, float... xy) {
        // Needs at least one x, y pair. A single pair gives DOWN and UP at the same point, with no
        // MOVE.
        tocca(activity, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            tocca(activity, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // UP repeats the last point.
        tocca(activity, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Sceglie l'operazione dalla barra degli strumenti.
     */
    static void strumento(MainActivity activity, String operazione) {
        // Toolbar items are found by their tag, which is the operation key.
        activity.findViewById(R.id.toolbar).findViewWithTag(operazione).performClick();
        attendi();
    }

    static void clic(View root, int id) {
        root.findViewById(id).performClick();
        attendi();
    }

    static void clic(Activity activity, int id) {
        clic(activity.getWindow().getDecorView(), id);
    }

    /**
     * Rettangolo con lo strumento forme, trascinato per i punti dati.
     */
    static void rettangolo(MainActivity activity, float... xy) {
        strumento(activity, "shape");
        clic(activity.paletteView, R.id.btnRectangle);
        traccia(activity, xy);
    }

    static android.graphics.RectF limiti(BoardAction azione) {
        android.graphics.RectF limiti = new android.graphics.RectF();
        azione.getPath().computeBounds(limiti, true);
        return limiti;
    }

    static int azioni() {
        return Preferences.getActionCount(Preferences.getCurrentPage());
    }

    static BoardAction ultima() {
        // Index azioni() - 1, which is -1 on an empty page.
        return Preferences.getAction(Preferences.getCurrentPage(), azioni() - 1);
    }
}
