/*
 * Gathers the helpers the blackboard screens call through one instance bound to a Context: dp and
 * pixel conversion, device and theme queries, bitmap building and transforms, and rebuilding the
 * board's pages from strings kept in the private "MyPref" preferences. It also derives the user
 * level from the install date, the trial days, the license flags and an optional forced level, all
 * kept as Preferences settings, and it decides when a rating prompt is due. Screens are launched
 * by explicit intents whose extras are key/value string pairs. Menu choices are dispatched by view
 * id, and gallery and camera requests go through MainActivity with the two request codes. A
 * background flag in "MyPref" is set by the Home-key receiver or setIsBackground and consumed by
 * checkBackgroundState, which re-applies the user level.
 */
package it.velvitra.blackboard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import it.velvitra.blackboard.billing.Purchase;

/**
 * Utility della lavagna: unità e schermo, colori e bitmap, licenza e prova, valutazione, avvio delle schermate,
 * stato di sfondo, servizio del puntatore, scelte dei menu, database e salvataggio della lavagna.
 * Le istanze condividono lo stato attraverso le impostazioni (Preferences) e le preferenze "MyPref".
 */
public class BlackboardUtility {
    /**
     * Account del produttore abilitati alle funzioni di sviluppo: la lista è vuota.
     */
    private static final String[] SUPER_USERS = {};
    /**
     * Milliseconds per day, 86,400,000; the 24L literal keeps the product in long arithmetic.
     * Elapsed days are computed by integer division, so 47 hours count as 1 day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Pattern for the install date text written to the license file; SimpleDateFormat uses the
     * default locale and time zone.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    /**
     * Richieste di MainActivity per le immagini dalla galleria e dalla fotocamera.
     */
    static final int REQUEST_PICTURE = 1;
    /**
     * Must stay distinct from REQUEST_PICTURE so the two results can be told apart when they come
     * back.
     */
    static final int REQUEST_SHOT = 2;

    /**
     * All services, resources and launches go through this context. Whether it is an Activity
     * decides if launched screens need FLAG_ACTIVITY_NEW_TASK and if finish() can be called.
     */
    private final Context context;
    /**
     * Holds the saved board sections, the background flag, "congela" and "ask_reset".
     */
    private final SharedPreferences appPrefs;
    /**
     * Level from Logger.checkLogClass, used for debug entries; error entries pass 0 instead.
     */
    private short logLevel;
    /**
     * Receiver set by registerHomeWatcher; null whenever none is registered, which makes
     * unregisterHomeWatcher a no-op.
     */
    private BroadcastReceiver homeWatcher;

    /**
     * The preferences handle and the log level are read once here; logLevel is never reassigned
     * afterwards.
     */
    public BlackboardUtility(Context context) {
        this.context = context;
        this.appPrefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.logLevel = Logger.checkLogClass(context, "BlackboardUtility");
    }

    public Context getContext() {
        return context;
    }

    /* ---------- unità, schermo e dispositivo ---------- */

    public int dpToPx(int dp) {
        // Multiplies by the display density and rounds: at density 2.0, 28 dp gives 56 px; at 1.5,
        // 5 dp gives 7.5, rounded to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(int px) {
        // Inverse of dpToPx, and rounding makes round trips drift: at density 1.5, 7 px gives
        // 4.67, so 5 dp, which maps back to 8 px.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * [0] orientamento (1 verticale, 2 orizzontale), [1] rotazione del display (0..3).
     */
    public int[] getScreenOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new int[]{context.getResources().getConfiguration().orientation, windowManager.getDefaultDisplay().getRotation()};
    }

    public boolean isLargeDevice() {
        // Size constants ascend from small to xlarge, so both LARGE and XLARGE screens pass this
        // test.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean hasNavigationBar() {
        // Assumes on-screen navigation when the device reports neither a hardware menu key nor a
        // back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public int getNumberOfCameras() {
        // getCameraIdList can throw; any failure is logged and reported as 0 cameras, never as an
        // exception.
        try {
            return ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList().length;
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "getNumberOfCameras", "Errore: " + ex.getMessage()), (short) 0);
            return 0;
        }
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network; both a network and a
        // connected state are required.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isMemoryLow() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // lowMemory is the system's own flag that available memory has fallen under its threshold.
        return memory.lowMemory;
    }

    /* ---------- colori ---------- */

    /**
     * Il tema ha lo sfondo chiaro: i comandi si colorano con background_chiaro, altrimenti con background_scuro.
     */
    public boolean hasLightBackground() {
        TypedValue value = new TypedValue();
        // Resolves references down to the theme's background. Only color values are tested, so a
        // drawable background gives false. White has luminance 1.0 (true); #333333 is about 0.03
        // (false).
        return context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                && Color.luminance(value.data) > 0.5f;
    }

    /**
     * Colora le frecce del puntatore sovrapposto con i colori del tema.
     */
    public boolean isColoraPulsanti() {
        // The setting must hold a Boolean; a null value would throw when unboxed.
        return (boolean) Preferences.getSetting("colora_pulsanti");
    }

    /**
     * Colore senza tinta (grigi, bianco, nero): la trama di selezione si usa così com'è.
     */
    public boolean isNeutralColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Either low saturation or low brightness makes a colour neutral. #808080 has saturation
        // 0, so it is neutral; pure red has saturation and value 1, so it is not; #000020 has
        // value 0.125, so it is neutral.
        return hsv[1] < 0.2f || hsv[2] < 0.2f;
    }

    /**
     * Disegna il campione di colore del pulsante, bordato se è quello scelto.
     */
    public void setPaletteColor(ImageButton button, boolean selected, int color) {
        // A new drawable is built on every call, so buttons never share swatch state.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        swatch.setSize(dpToPx(28), dpToPx(28));
        // Selected swatches get a 4 dp ring in picture_selected; the others get a 1 dp ring in
        // background_scuro.
        swatch.setStroke(dpToPx(selected ? 4 : 1), ContextCompat.getColor(context, selected ? R.color.picture_selected : R.color.background_scuro));
        button.setImageDrawable(swatch);
    }

    /* ---------- bitmap e file ---------- */

    /**
     * Bitmap di una risorsa, tinta con il colore se richiesto.
     */
    public Bitmap getBitmapFromDrawable(int resId, boolean tint, int color) {
        // Without tint, the result is whatever the Drawable overload returns, which for a
        // BitmapDrawable is that drawable's own bitmap rather than a new one.
        Bitmap source = getBitmapFromDrawable(context.getResources().getDrawable(resId, context.getTheme()));
        if (!tint) {
            return source;
        }
        // Drawing into a new bitmap of the same size leaves the source bitmap untouched.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source alpha and replaces the colour: opaque pixels become the colour,
        // transparent ones stay transparent, and half-transparent ones keep their alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns it directly, with no drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1 (colour drawables, shapes without setSize).
        // The max with 1 turns that into a 1x1 bitmap, because createBitmap rejects sizes that are
        // not positive.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds of the passed drawable are changed to the bitmap size and stay that way after
        // the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmapFromView(View view) {
        // A view that is not laid out has zero size, which createBitmap would reject; callers get
        // null instead and must handle it.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Each side is rounded and kept at least 1 px: 1000x600 at scale 0.25 gives 250x150, and
        // at 0.0001 gives 1x1. The true argument asks for filtered, smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same object, so recycling the
        // source would also recycle the result.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 degrees the sides swap: a 400x300 bitmap becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public long getFileSize(Uri uri) {
        // try-with-resources closes the descriptor. getLength can report
        // AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the provider does not know the size.
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor.getLength();
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "getFileSize", "Errore: " + ex.getMessage()), (short) 0);
            // Failures give 0, which cannot be told apart from an empty file.
            return 0;
        }
    }

    public String formatFileSize(long size) {
        // Produces a human-readable size, using units localised through the context.
        return Formatter.formatFileSize(context, size);
    }

    public long getBitmapSize(Bitmap bitmap) {
        // Counts the bitmap's whole allocation, which can exceed its pixel data when the bitmap is
        // reused; a 100x100 ARGB_8888 bitmap needs at least 40,000 bytes.
        return bitmap.getAllocationByteCount();
    }

    /**
     * Rotazione in gradi dell'immagine secondo il suo EXIF.
     */
    public int getOrientation(Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            // Only the three pure rotations are mapped. Flipped and transposed orientations, and
            // images without EXIF (which read as NORMAL), all give 0.
            switch (new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "getOrientation", "Errore: " + ex.getMessage()), (short) 0);
            // An unreadable uri or EXIF parse failure also gives 0, so the image is treated as
            // upright.
            return 0;
        }
    }

    public boolean isRotated(Uri uri) {
        // True when the stored width and height swap once the EXIF rotation is applied.
        int degrees = getOrientation(uri);
        return degrees == 90 || degrees == 270;
    }

    public Bitmap applyOrientation(Bitmap bitmap, int degrees) {
        // Same as rotateBitmap, so 0 degrees returns the same bitmap object.
        return rotateBitmap(bitmap, degrees);
    }

    /**
     * Legge l'immagine sottocampionata quanto basta a non scendere sotto le dimensioni massime.
     */
    public Bitmap decodeSampledBitmap(Uri uri, float maxWidth, float maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass: only the dimensions are decoded into options, and no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true;
            // The first decode consumed the stream, so the uri is opened again for each pass.
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, options);
            }
            int sample = 1;
            // Doubles the sample while halving once more still keeps both sides at or above the
            // limits. Example: 4000x3000 with limits 1000x750 goes 1 to 2 (2000x1500), then 2 to 4
            // (1000x750 still qualifies), and stops at 4 because 500 < 1000.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // If the bounds pass could not read the image, outWidth is -1, the loop never runs and
            // the sample stays 1.
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                // decodeStream returns null for data it cannot decode, and that null is returned
                // as is.
                return BitmapFactory.decodeStream(input, null, options);
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "decodeSampledBitmap", "Errore: " + ex.getMessage()), (short) 0);
            // Callers receive null both on an exception and on undecodable data.
            return null;
        }
    }

    /* ---------- stato della lavagna ---------- */

    /**
     * Legge un file salvato da saveImage("path", ...) nelle stesse chiavi che usa savePaths.
     */
    public void readFile(String path) throws Exception {
        // The whole file is buffered in memory before parsing.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream input = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0) {
                content.write(buffer, 0, length);
            }
        }
        // The text is decoded with the platform default charset and split on "|" plus newline. The
        // -1 limit keeps trailing empty sections so positions still match keys: "a|\n|\nc|\nd"
        // gives a, empty, c, d, and the second key is removed.
        String[] sections = content.toString().split("\\|\n", -1);
        // Key order must match the section order in the file; restoreState reads the same four
        // keys.
        String[] keys = {"immagineUNDO", "immagineREDO", "pulizia", "lastClean"};
        SharedPreferences.Editor editor = appPrefs.edit();
        for (int i = 0; i < keys.length; i++) {
            // Missing or empty sections remove their key, so values from a previous board cannot
            // mix with the file just read.
            if (i < sections.length && !sections[i].isEmpty()) {
                editor.putString(keys[i], sections[i]);
            } else {
                editor.remove(keys[i]);
            }
        }
        // commit writes synchronously, so a restoreState call right after sees the new values.
        editor.commit();
    }

    /**
     * Elimina tutte le pagine (la lista delle azioni).
     */
    public void clearPageList() {
        ((BlackBoard) BlackBoard.getAppContext()).getTabs().clear();
        // The current page returns to 0 so it does not point past the emptied list.
        Preferences.setCurrentPage(0);
    }

    /**
     * Svuota le bitmap della lavagna.
     */
    public void clearDrawMemo() {
        // Bitmaps not created yet are skipped; eraseColor clears every pixel in place, keeping the
        // same objects and sizes.
        if (Preferences.getDrawBitmap() != null) {
            Preferences.getDrawBitmap().eraseColor(Color.TRANSPARENT);
        }
        if (Preferences.getBitmapLayer() != null) {
            Preferences.getBitmapLayer().eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * Ricostruisce le pagine dallo stato salvato (savePaths o readFile); senza stato salvato non cambia nulla.
     */
    public void restoreState() {
        String undo = appPrefs.getString("immagineUNDO", null);
        String redo = appPrefs.getString("immagineREDO", null);
        // Only the undo and redo sections decide whether saved state exists; cleanings or
        // lastClean alone restore nothing.
        if (undo == null && redo == null) {
            return;
        }
        // Pages are separated by "!" and items within a page by "_": undo "a_b!c" puts actions a
        // and b on page 0 and c on page 1.
        String[][] pages = {split(undo, "!"), split(redo, "!"), split(appPrefs.getString("pulizia", ""), "!"),
                split(appPrefs.getString("lastClean", ""), "!")};
        // The page count is the longest of the four lists, so a page that has only redo entries is
        // still created.
        int count = 0;
        for (String[] section : pages) {
            count = Math.max(count, section.length);
        }
        // Clearing first keeps restored pages from being appended after existing ones.
        clearPageList();
        for (int page = 0; page < count; page++) {
            // Called once per restored page, before that page's entries are added.
            Preferences.initPages();
            // Pages past a section's end use "", which split turns into no items, so the loop is
            // skipped.
            for (String item : split(page < pages[0].length ? pages[0][page] : "", "_")) {
                Preferences.addAction(page, BoardAction.deserialize(item));
            }
            for (String item : split(page < pages[1].length ? pages[1][page] : "", "_")) {
                Preferences.restoreAction(page, BoardAction.deserialize(item));
            }
            for (String item : split(page < pages[2].length ? pages[2][page] : "", "_")) {
                // Each item must be a decimal integer. An empty item, such as the middle one of
                // "1__2", makes parseInt throw, and the exception leaves restoreState with the
                // later pages not built.
                Preferences.addCleaning(page, Integer.parseInt(item));
            }
            if (page < pages[3].length && !pages[3][page].isEmpty()) {
                // One integer per page; an empty entry leaves that page's start index as initPages
                // set it.
                Preferences.setPageStartIndex(page, Integer.parseInt(pages[3][page]));
            }
        }
    }

    private static String[] split(String text, String separator) {
        // Null or empty text gives zero items, where String.split would give one empty item. The
        // -1 limit keeps trailing empties: "a!" gives "a" and "".
        return text == null || text.isEmpty() ? new String[0] : text.split(separator, -1);
    }

    /**
     * Svuota la cache della pagina: le sue azioni, quelle da rifare e le pulizie.
     */
    public void clearPageCache(int page) {
        // An index with no page returns null and nothing changes.
        BlackboardHistory history = Preferences.getPage(page);
        if (history != null) {
            history.getForwardStack().clear();
            history.getBackStack().clear();
            history.getPositions().clear();
            // The current index is set to -1 together with the now empty stacks and positions.
            history.setCurrentIndex(-1);
        }
    }

    /**
     * Svuota la cache generale: tutte le pagine, le bitmap e lo stato salvato.
     */
    public void clearCache() {
        clearPageList();
        // After clearing, initPages is called once, the same call restoreState makes before
        // filling each page.
        Preferences.initPages();
        clearDrawMemo();
        // Removing the saved keys makes a later restoreState find nothing and keep the emptied
        // board.
        appPrefs.edit().remove("immagineUNDO").remove("immagineREDO").remove("pulizia").remove("lastClean").commit();
    }

    /**
     * Aggiorna la barra delle operazioni con l'operazione in uso evidenziata.
     */
    public void updateOperationList(String key) {
        // The key is only logged; the highlight comes from the operations the store returns.
        Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "updateOperationList", "operazione: " + key), logLevel);
        MainActivity main = MainActivity.getInstance();
        // Does nothing when no MainActivity instance is available.
        if (main != null) {
            // A new adapter is built from getOperations(true) each time and stored on MainActivity
            // before the toolbar grid uses it.
            main.toolHandler = new OperationAdapter(main, Preferences.getOperationStore().getOperations(true), "Barra");
            ((GridView) main.findViewById(R.id.toolbar)).setAdapter(main.toolHandler);
        }
    }

    /* ---------- database ---------- */

    /**
     * Copia il database dagli assets se manca o non è valido.
     */
    public void checkDatabase() {
        try {
            DatabaseHandler store = Preferences.getOperationStore();
            // The copy runs only when the check fails; any exception is logged and swallowed,
            // leaving the database as it was.
            if (!store.checkDataBase()) {
                store.copyDataBase();
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "checkDatabase", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    public void exportDb() {
        // The outcome is shown only as an OK or error toast.
        boolean done = Preferences.getOperationStore().exportDB();
        Logger.showCustomToast(context, context.getString(done ? R.string.OK : R.string.errore),
                done ? Logger.ToastType.ACCEPT : Logger.ToastType.ERROR);
    }

    /**
     * Chiede conferma; con "reset" ripristina il database predefinito.
     */
    public void showDialog(String message, final String action) {
        // show() needs an Activity context for its window. Any action other than "reset" does
        // nothing on yes, and no only dismisses.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("reset".equals(action)) {
                            boolean done = Preferences.getOperationStore().resetDatabase();
                            Logger.showCustomToast(context, context.getString(done ? R.string.OK : R.string.errore),
                                    done ? Logger.ToastType.ACCEPT : Logger.ToastType.ERROR);
                        }
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /* ---------- licenza e periodo di prova ---------- */

    /**
     * Livello utente: -1 non determinato, 0-1 prova scaduta, 2-3 prova in corso, 4 acquistato, 5-6 completo.
     */
    public int getUserLevel() {
        // The setting is unboxed from an Integer; a null value would throw.
        return (int) Preferences.getSetting("user_level");
    }

    /**
     * Ricalcola il livello: quello forzato dall'amministrazione, altrimenti acquistato o prova (in corso o scaduta).
     */
    public void applyUserLevel() {
        // A forced level of 0 or more is used as is. Levels 1, 3, 5 and 6 can only come from here,
        // since the computed branch yields 0, 2 or 4.
        int level = (int) Preferences.getSetting("force_level_user");
        if (level < 0) {
            // Example: license and check_market both true give 4; otherwise 3 trial days left give
            // 2, and 0 or fewer give 0.
            if ((boolean) Preferences.getSetting("license") && (boolean) Preferences.getSetting("check_market")) {
                level = 4;
            } else {
                level = getTrialDaysLeft() > 0 ? 2 : 0;
            }
        }
        // Stored on every call, so getUserLevel returns the level from the most recent apply.
        Preferences.setSetting("user_level", level);
        Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "applyUserLevel", "livello: " + level), logLevel);
    }

    /**
     * Data di installazione: alla prima esecuzione è registrata nel file della licenza, di cui si tiene una copia
     * nascosta sulla memoria esterna; se la copia esiste già, vale la sua data.
     */
    private long getInstallDate() {
        // A value of 0 means no date was recorded yet. The current time is stored and also written
        // as formatted text to the license file at "/".
        if ((long) Preferences.getSetting("install_date") == 0) {
            long now = System.currentTimeMillis();
            Preferences.setSetting("install_date", now);
            Logger.writeTextFile(context, new SimpleDateFormat(DATE_PATTERN).format(new Date(now)), "/", "schiamizzo.lic", 0);
        }
        // Runs on every call, so the value read back on the next line is taken only after Logger
        // may have replaced it from the hidden copy.
        Logger.initInstallDate(context, "/.B&B/.files/", "schiamizzo.lic");
        return (long) Preferences.getSetting("install_date");
    }

    private long getTrialDaysLeft() {
        // Days are truncated: with days_trial 30 and 10.5 days since install, 10 days have elapsed
        // and 20 remain. Zero or less means expired.
        long elapsed = (System.currentTimeMillis() - getInstallDate()) / DAY;
        return (int) Preferences.getSetting("days_trial") - elapsed;
    }

    /**
     * Registra l'esito dell'acquisto della versione completa.
     */
    public void setLicense(boolean purchased) {
        // Only gives level 4 when check_market is also true.
        Preferences.setSetting("license", purchased);
    }

    /**
     * Premio del video: la prova dura ancora i giorni indicati da oggi.
     */
    public void setTrialDays(int days) {
        // Sets the trial total to elapsed plus the reward: installed 12 days ago with 3 days
        // granted gives days_trial 15, so 3 days remain. The level is re-applied at once.
        long elapsed = (System.currentTimeMillis() - getInstallDate()) / DAY;
        Preferences.setSetting("days_trial", (int) (elapsed + days));
        applyUserLevel();
    }

    /**
     * Indica se la funzione è bloccata (prova scaduta) e, se richiesto, lo dice all'utente.
     *
     * @param notify   avvisa l'utente quando la funzione è bloccata
     * @param reserved non usato
     */
    public boolean handleFreeLicense(boolean notify, boolean reserved) {
        // Re-applying first counts time passed since the last check; blocked means level 0 or 1.
        applyUserLevel();
        boolean blocked = getUserLevel() < 2;
        if (blocked && notify) {
            Logger.showCustomToast(context, context.getString(R.string.licenza_TRIAL_Expired), Logger.ToastType.WARNING);
        }
        return blocked;
    }

    public String getUserDescription() {
        // Shows the last stored level without re-applying it. A trial level such as 3 gets its
        // remaining days appended, e.g. "3 - ... (5)".
        int level = getUserLevel();
        String description = level + " - " + context.getString(level >= 4 ? R.string.licenza_FULL
                : level < 2 ? R.string.licenza_TRIAL_Expired : R.string.licenza_TRIAL);
        return level >= 2 && level < 4 ? description + " (" + getTrialDaysLeft() + ")" : description;
    }

    /**
     * Firma dell'acquisto ricavata dal primo account del dispositivo; vuota se non ci sono account.
     */
    public String getDeveloperPayload() {
        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            if (accounts.length == 0) {
                return "";
            }
            StringBuilder payload = new StringBuilder();
            // SHA-256 of the first account name plus the package name. Every byte prints as two
            // lowercase hex digits, giving 64 characters. A change in which account comes first
            // changes the payload.
            for (byte b : MessageDigest.getInstance("SHA-256").digest((accounts[0].name + context.getPackageName()).getBytes("UTF-8"))) {
                payload.append(String.format("%02x", b));
            }
            return payload.toString();
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "getDeveloperPayload", "Errore: " + ex.getMessage()), (short) 0);
            return "";
        }
    }

    public boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = getDeveloperPayload();
        // An empty local payload never matches, so without any account verification fails even if
        // the purchase also carries an empty payload; a null purchase gives false.
        return purchase != null && !payload.isEmpty() && payload.equals(purchase.getDeveloperPayload());
    }

    /**
     * Il dispositivo ha un account del produttore.
     */
    public boolean isSuperUser() {
        try {
            // Names are compared case-insensitively. With SUPER_USERS empty as declared, the inner
            // loop has nothing to compare and the method returns false.
            for (Account account : AccountManager.get(context).getAccounts()) {
                for (String superUser : SUPER_USERS) {
                    if (superUser.equalsIgnoreCase(account.name)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "isSuperUser", "Errore: " + ex.getMessage()), (short) 0);
        }
        return false;
    }

    /* ---------- valutazione ---------- */

    public String getRatingDescription() {
        // Like every caller of getInstallDate, this can record the install date on first use.
        long days = (System.currentTimeMillis() - getInstallDate()) / DAY;
        // Shows current and target values, e.g. "Avvii 3/10, operazioni 40/50, giorni 2/7", with a
        // suffix when dontshowagain is set.
        return String.format("Avvii %d/%d, operazioni %d/%d, giorni %d/%d%s", (int) Preferences.getSetting("launch_count"),
                (int) Preferences.getSetting("launch_count_rating"), (int) Preferences.getSetting("click_count"),
                (int) Preferences.getSetting("click_count_rating"), days, (int) Preferences.getSetting("days_before_rating"),
                (boolean) Preferences.getSetting("dontshowagain") ? ", non chiedere più" : "");
    }

    /**
     * Mostra la richiesta di valutazione quando sono passati i giorni e gli avvii o le operazioni previsti.
     */
    public boolean isRatingDue() {
        long days = (System.currentTimeMillis() - getInstallDate()) / DAY;
        // The day threshold must be met, and then either counter. Example: with thresholds 7 days,
        // 10 launches and 50 operations, day 8 with 4 launches and 55 operations is due.
        // dontshowagain overrides everything.
        return !(boolean) Preferences.getSetting("dontshowagain") && days >= (int) Preferences.getSetting("days_before_rating")
                && ((int) Preferences.getSetting("launch_count") >= (int) Preferences.getSetting("launch_count_rating")
                || (int) Preferences.getSetting("click_count") >= (int) Preferences.getSetting("click_count_rating"));
    }

    public void resetRating() {
        // The install date is kept, so once passed the day threshold stays met; the prompt returns
        // as soon as a counter reaches its threshold again.
        Preferences.setSetting("launch_count", 0);
        Preferences.setSetting("click_count", 0);
        Preferences.setSetting("dontshowagain", false);
    }

    /**
     * Permette di nuovo il ripristino del database dopo un aggiornamento fallito.
     */
    public void resetUpdate() {
        // commit writes synchronously, before any later read of "ask_reset".
        appPrefs.edit().putBoolean("ask_reset", false).commit();
    }

    /**
     * Apre la pagina dell'applicazione sullo store.
     */
    public void startReview() {
        // The store scheme is tried first; the web store page is the fallback when no app handles
        // it. Both intents need NEW_TASK because the context may not be an Activity.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /* ---------- avvio delle schermate ---------- */

    public void startActivity(boolean finish, Class<?> activityClass) {
        // Same launch with no extras.
        startActivityWithExtras(finish, activityClass);
    }

    /**
     * Avvia la schermata con gli extra in coppie chiave, valore; se richiesto chiude quella attuale.
     */
    public void startActivityWithExtras(boolean finish, Class<?> activityClass, String... extras) {
        Intent intent = new Intent(context, activityClass);
        // Extras go in as string pairs; a trailing key without a value is ignored, so ("a", "1",
        // "b") adds only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        if (!(context instanceof Activity)) {
            // Starting a screen from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The new screen is requested before the current one finishes; for other contexts finish
        // is ignored.
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Sostituisce il tasto indietro: apre la schermata indicata (se c'è) e chiude quella attuale.
     */
    public void handleBackButton(Class<?> activityClass, String[] extras) {
        if (activityClass != null) {
            // extras must not be null here, since it becomes the varargs array whose length is
            // read. Finishing is left to the lines below, so it also happens when no class is
            // given.
            startActivityWithExtras(false, activityClass, extras);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /* ---------- stato di sfondo ---------- */

    public void setIsBackground(boolean background, String caller) {
        Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "setIsBackground", caller + ": " + background), logLevel);
        // Synchronous commit, so checkBackgroundState in another screen reads the new value.
        appPrefs.edit().putBoolean("isBackground", background).commit();
    }

    /**
     * Al ritorno dallo sfondo ricontrolla la licenza; se richiesto chiude la schermata (amministrazione).
     */
    public void checkBackgroundState(boolean closeScreen) {
        if (appPrefs.getBoolean("isBackground", false)) {
            // The flag is cleared first, so each return from background is handled once.
            setIsBackground(false, "checkBackgroundState");
            applyUserLevel();
            if (closeScreen && context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Segna l'applicazione in sfondo alla pressione del tasto Home.
     */
    public void registerHomeWatcher() {
        homeWatcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The close-system-dialogs broadcast carries a "reason" extra; only "homekey"
                // marks the app as in background.
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    setIsBackground(true, "HomeWatcher");
                }
            }
        };
        // Pair each call with unregisterHomeWatcher before calling again: the field holds only the
        // latest receiver, so one registered earlier could no longer be unregistered.
        context.registerReceiver(homeWatcher, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
    }

    public void unregisterHomeWatcher() {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
            // Clearing the field makes a second unregister call a no-op.
            homeWatcher = null;
        }
    }

    /* ---------- puntatore sovrapposto ---------- */

    /**
     * Permesso di disegnare sopra le altre app; se manca apre la sua impostazione.
     */
    public boolean checkDrawOverlayPermission() {
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        // Returns false right after opening the settings screen, so the user's choice there is
        // seen only by a later call.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    /**
     * Avvia o ferma il puntatore sovrapposto secondo l'impostazione "overlay".
     */
    public void manageService() {
        BlackBoard app = (BlackBoard) BlackBoard.getAppContext();
        Intent service = new Intent(context, PointerService.class);
        // With overlay on, the service is started on every call and the app flag set. With it off,
        // the stop happens only when the app flag says it is running.
        if ((boolean) Preferences.getSetting("overlay")) {
            context.startService(service);
            app.setActive(true);
        } else if (isServiceRunning()) {
            context.stopService(service);
            app.setActive(false);
        }
    }

    public boolean isServiceRunning() {
        // Reflects the application's own flag set by manageService, not a query of running
        // services.
        return ((BlackBoard) BlackBoard.getAppContext()).isActive();
    }

    public boolean isHintPending() {
        // Pending while hint_pointer is false; setHintShown(true) ends it.
        return !(boolean) Preferences.getSetting("hint_pointer");
    }

    public void setHintShown(boolean shown) {
        Preferences.setSetting("hint_pointer", shown);
    }

    /* ---------- menu ---------- */

    /**
     * Esegue la voce di menu scelta; le richieste con risultato passano da MainActivity.
     */
    public void handleMenuChoice(int viewId) {
        // main is null when no MainActivity instance exists; the choices that use it must only
        // come from that screen.
        MainActivity main = MainActivity.getInstance();
        File folder = Logger.getLogDir(context, true);
        // Timestamp to the second, so two saves within the same second share a file name and the
        // later overwrites the earlier.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Logger.logDebug(context, Logger.formatLogEntry("BlackboardUtility", "handleMenuChoice", "voce: " + viewId), logLevel);
        switch (viewId) {
            case R.id.btnInfo:
                startActivity(false, Info.class);
                break;
            case R.id.btnPremium:
                startActivity(false, ShoppingCart.class);
                break;
            case R.id.btnAmministrazione:
                startActivity(false, ConfigurazioniActivity.class);
                break;
            case R.id.btnClearLog:
                Logger.deleteLogFiles(context, false);
                break;
            case R.id.btnExit:
                main.finish();
                break;
            case R.id.btnSavePng:
                // The mkdirs result is not checked before saving.
                folder.mkdirs();
                main.drawingView.saveImage("png", new File(folder, "lavagna_" + stamp + ".png").getPath());
                break;
            case R.id.btnExportPdf:
                folder.mkdirs();
                main.drawingView.saveImage("pdf", new File(folder, "lavagna_" + stamp + ".pdf").getPath());
                break;
            case R.id.btnSaveBoard:
                folder.mkdirs();
                // One fixed file name, so each board save replaces the last and the open choice
                // reads that same file.
                main.drawingView.saveImage("path", new File(folder, "lavagna.bkb").getPath());
                break;
            case R.id.btnOpenBoard:
                main.drawingView.openImage(new File(folder, "lavagna.bkb").getPath());
                break;
            case R.id.btnGallery:
                // Results come back to MainActivity with these request codes.
                main.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
                break;
            case R.id.btnShot:
                main.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SHOT);
                break;
            case R.id.btnLockUnlock:
                // lavagna bloccata: i tocchi non disegnano
                boolean lock = !(boolean) Preferences.getSetting("lock");
                Preferences.setSetting("lock", lock);
                // The new lock state is mirrored to "congela" in the private preferences as well
                // as in settings.
                appPrefs.edit().putBoolean("congela", lock).commit();
                break;
            case R.id.btnLockUnlockPalette:
                // Toggles only when the license check passes; otherwise that check shows the
                // expired-trial toast and the state stays.
                if (!handleFreeLicense(true, false)) {
                    Preferences.setSetting("lock_palette", !(boolean) Preferences.getSetting("lock_palette"));
                }
                break;
            case R.id.btnSaveOnExit:
                Preferences.setSetting("save", !(boolean) Preferences.getSetting("save"));
                break;
            default:
                break;
        }
    }
}
