package it.velvitra.blackboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Avvio dell'app come fa il launcher, con Robolectric come host: risolve l'intent del launcher dal manifest,
 * crea l'activity, la porta in primo piano e salva la schermata in target/avvio.png.
 * Comando: mvn -B test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Avvio.SCHERMO)
public class Avvio {
    /**
     * Every test class uses these qualifiers, so the coordinates in the drawing tests fit the same
     * screen. At mdpi, 1 dp is 1 pixel.
     */
    static final String SCHERMO = "w960dp-h600dp-land-mdpi";

    @Test
    public void avvia() throws Exception {
        Activity activity = lancia();
        System.out.println("Schermata: " + schermata(activity, "avvio.png"));
    }

    /**
     * Avvia l'activity del launcher e la porta in primo piano.
     */
    static Activity lancia() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The entry point comes from the manifest's launcher intent, not from a fixed class.
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line would then throw.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume, and makes the window visible, so the
        // decor view is attached and can be measured.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Runs the work posted during startup before the activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Disegna la finestra dell'activity in un PNG sotto target/.
     */
    static File schermata(Activity activity, String nome) throws Exception {
        // come il display: due fotogrammi (disposizione in sospeso e disegno), si salva il secondo
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, so the view must already be laid out. A zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) {
            // 17 ms is about one 60 Hz frame. Moving the clock forward lets pending layout and
            // frame callbacks run before each draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            root.draw(new Canvas(bitmap));
        }
        // Resolved against the working directory. The target folder must exist, or opening the
        // stream fails.
        File file = new File("target", nome).getAbsoluteFile();
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file;
    }
}
