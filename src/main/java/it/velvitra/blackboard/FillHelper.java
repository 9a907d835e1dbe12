package it.velvitra.blackboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayDeque;

/**
 * Riempimento di un'area chiusa della lavagna (flood fill a scansione di righe).
 */
public class FillHelper {
    /**
     * Task del riempimento in corso: la lavagna lo annulla allo scadere del tempo.
     */
    public AsyncTask<Void, Void, Void> task;
    private final Activity activity;
    private int tolerance;
    private short logLevel = 9;

    public FillHelper(Activity activity) {
        this.activity = activity;
        this.logLevel = Logger.checkLogClass(activity, "FillHelper");
    }

    /**
     * Prepara il riempimento: differenza massima di ogni canale perché un pixel sia dell'area.
     */
    public void prepare(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Percorso dell'area che contiene il punto e ha il colore del punto (entro la tolleranza): una riga per ogni
     * tratto orizzontale dell'area. Vuoto se l'area ha già il colore di riempimento o se il task è annullato.
     */
    public DrawPath floodFill(Bitmap bitmap, Point point, int targetColor, int fillColor) {
        DrawPath region = new DrawPath();
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("FillHelper", "floodFill", "punto: " + point), logLevel);
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (point.x < 0 || point.y < 0 || point.x >= width || point.y >= height || targetColor == fillColor) {
                return region;
            }
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            boolean[] filled = new boolean[pixels.length];
            ArrayDeque<Point> seeds = new ArrayDeque<>();
            seeds.push(point);
            while (!seeds.isEmpty()) {
                if (task != null && task.isCancelled()) {
                    region.reset();
                    return region;
                }
                Point seed = seeds.pop();
                int y = seed.y, row = y * width;
                if (filled[row + seed.x] || !matches(pixels[row + seed.x], targetColor)) {
                    continue;
                }
                int left = seed.x, right = seed.x;
                while (left > 0 && !filled[row + left - 1] && matches(pixels[row + left - 1], targetColor)) left--;
                while (right < width - 1 && !filled[row + right + 1] && matches(pixels[row + right + 1], targetColor)) right++;
                for (int x = left; x <= right; x++) {
                    filled[row + x] = true;
                    for (int dy = -1; dy <= 1; dy += 2) {
                        int ny = y + dy;
                        if (ny >= 0 && ny < height && !filled[ny * width + x] && matches(pixels[ny * width + x], targetColor)
                                && (x == left || !matches(pixels[ny * width + x - 1], targetColor) || filled[ny * width + x - 1])) {
                            seeds.push(new Point(x, ny));
                        }
                    }
                }
                region.moveTo(left, y + 0.5f);
                region.lineTo(right + 1, y + 0.5f);
            }
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("FillHelper", "floodFill", "Errore: " + ex.getMessage()), (short) 0);
        }
        return region;
    }

    private boolean matches(int color, int targetColor) {
        return Math.abs(Color.alpha(color) - Color.alpha(targetColor)) <= tolerance
                && Math.abs(Color.red(color) - Color.red(targetColor)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(targetColor)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(targetColor)) <= tolerance;
    }
}
