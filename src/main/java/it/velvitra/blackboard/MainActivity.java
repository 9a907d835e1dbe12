/*
 * Runs the main screen. onCreate looks up the views, inserts a BlackboardView into the container,
 * fills the toolbar grid from the operation store, restores the saved board when the save setting
 * is on, then shows the palette and starts its hide timer. The Handler and the hidePalette task
 * share one pending callback, which startTimer restarts and stopTimer cancels. Handlers taking the
 * pressed View delegate to the drawing view and to Preferences for undo, pages, menus, pictures
 * and frame playback. A static field lets other classes reach the most recently created activity.
 */
package it.velvitra.blackboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Schermata principale: barra degli strumenti, lavagna, palette e banner.
 */
public class MainActivity extends Activity {
    /**
     * This is assigned in onCreate and never cleared here. getInstance therefore returns null
     * before the first onCreate and the latest activity afterwards.
     */
    private static MainActivity instance;
    private short logLevel = 9;
    /**
     * Bound to the main looper, so hidePalette runs on the UI thread, where it may change the
     * palette's visibility.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    public BlackboardView drawingView;
    public BlackboardUtility toolbarController;
    public OperationAdapter toolHandler;
    public PaletteView paletteView;
    public EditText inputText;
    public ImageView pictureView;
    public ImageView blackboardBackground;
    public RelativeLayout containerLayout;
    public ImageButton undoButton, redoButton, previousPageButton, nextPageButton, playPauseButton;
    public Button addPageButton, cacheButton;
    public TextView frameCurrentLabel, frameTotalLabel, zoomLabel;
    public View headerLayout, pictureHeaderLayout, videoHeaderLayout, tabLayout, videoLeftLayout, zoomLayout;

    /**
     * Nasconde la palette dopo il timeout senza interazioni, se non è bloccata.
     */
    private final Runnable hidePalette = new Runnable() {
        @Override
        public void run() {
            if (!(boolean) Preferences.getSetting("lock_palette")) {
                paletteView.setVisibility(View.GONE);
            }
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Assigned before any other step, so objects created below can already reach this
            // activity through getInstance.
            instance = this;
            toolbarController = new BlackboardUtility(this);
            logLevel = Logger.checkLogClass(this, "MainActivity");
            Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "onCreate", ""), (short) Math.min(logLevel, 2));
            toolbarController.applyUserLevel();
            // il banner carica la pubblicità solo al primo avvio, non quando la schermata viene ricreata
            getIntent().putExtra("onStart", savedInstanceState == null);
            // The layout must be set before the findViewById lookups below, which would otherwise
            // return null.
            setContentView(R.layout.activity_main);

            inputText = (EditText) findViewById(R.id.inputText);
            pictureView = (ImageView) findViewById(R.id.pictureView);
            blackboardBackground = (ImageView) findViewById(R.id.blackboardBackground);
            containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
            undoButton = (ImageButton) findViewById(R.id.undoButton);
            redoButton = (ImageButton) findViewById(R.id.redoButton);
            previousPageButton = (ImageButton) findViewById(R.id.previousPageButton);
            nextPageButton = (ImageButton) findViewById(R.id.nextPageButton);
            playPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
            addPageButton = (Button) findViewById(R.id.addPageButton);
            cacheButton = (Button) findViewById(R.id.cacheButton);
            frameCurrentLabel = (TextView) findViewById(R.id.frameCurrentLabel);
            frameTotalLabel = (TextView) findViewById(R.id.frameTotalLabel);
            zoomLabel = (TextView) findViewById(R.id.zoomLabel);
            headerLayout = findViewById(R.id.headerLayout);
            pictureHeaderLayout = findViewById(R.id.pictureHeaderLayout);
            videoHeaderLayout = findViewById(R.id.videoHeaderLayout);
            tabLayout = findViewById(R.id.tabLayout);
            videoLeftLayout = findViewById(R.id.videoLeftLayout);
            zoomLayout = findViewById(R.id.zoomLayout);

            drawingView = new BlackboardView(this, toolbarController);
            // Index 1 places the drawing view right after the first child of containerLayout.
            // Later children draw over earlier ones, so it covers that first child and lies under
            // the rest.
            containerLayout.addView(drawingView, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            paletteView = (PaletteView) findViewById(R.id.paletteView);

            // l'immagine in modifica si sposta e si ridimensiona con le dita
            pictureView.setTag(-1);
            // Returning true consumes the down event, so the rest of the gesture keeps reaching
            // handleTouch.
            pictureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    drawingView.handleTouch(view, event);
                    return true;
                }
            });
            toolHandler = new OperationAdapter(this, Preferences.getOperationStore().getOperations(true), "Barra");
            ((GridView) findViewById(R.id.toolbar)).setAdapter(toolHandler);
            videoLeftLayout.setVisibility((boolean) Preferences.getSetting("frames_info") ? View.VISIBLE : View.GONE);

            if ((boolean) Preferences.getSetting("save")) {
                // lavagna salvata all'uscita
                drawingView.refreshBlackBoard();
            }
            drawingView.refreshUI();
            // la palette dello strumento in uso si chiude da sola dopo il timeout
            refreshPalette();
            paletteView.setVisibility(View.VISIBLE);
            startTimer();

            // The launch counter is read, incremented and written back before isRatingDue is
            // asked.
            Preferences.setSetting("launch_count", (int) Preferences.getSetting("launch_count") + 1);
            if (toolbarController.isRatingDue()) {
                toolbarController.startActivityWithExtras(false, AppRater.class, "Step", "1");
            }
        } catch (Exception e) {
            // Any exception ends the setup at that point and is only logged; fields assigned
            // before it keep their values.
            Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "onCreate", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbarController.checkBackgroundState(false);
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "onDestroy", ""), (short) Math.min(logLevel, 2));
        // Cancels a pending hide so hidePalette does not run after the activity is gone.
        stopTimer();
        // isFinishing is false when the activity is only being recreated, as on a configuration
        // change, so the board is saved only on a real exit.
        if (isFinishing() && (boolean) Preferences.getSetting("save")) {
            drawingView.savePaths();
        }
        super.onDestroy();
    }

    /**
     * Immagine scelta dalla galleria o scattata con la fotocamera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick or a result without data adds nothing.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            if (requestCode == BlackboardUtility.REQUEST_PICTURE) {
                drawingView.addImage(data.getData());
            } else if (requestCode == BlackboardUtility.REQUEST_SHOT) {
                // la foto è un'immagine temporanea, cancellata con i file temporanei
                File folder = Logger.getLogDir(this, true);
                folder.mkdirs();
                // The current time in milliseconds gives each shot its own file name, so
                // successive shots do not overwrite each other.
                File shot = new File(folder, "tempImage" + System.currentTimeMillis() + ".png");
                // try-with-resources closes the stream before addImage reads the file through its
                // Uri.
                try (FileOutputStream output = new FileOutputStream(shot)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, output);
                }
                drawingView.addImage(Uri.fromFile(shot));
            }
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "onActivityResult", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    public void startTimer() {
        // Removing first leaves at most one pending hide, so each call restarts the countdown. The
        // timeout setting is in seconds: a value of 5 posts the hide after 5000 ms.
        timerHandler.removeCallbacks(hidePalette);
        timerHandler.postDelayed(hidePalette, (int) Preferences.getSetting("timeout") * 1000L);
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(hidePalette);
    }

    public void refreshPalette() {
        paletteView.initPalette();
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onPlaybackFinished() {
        updateVideoButtons();
    }

    /**
     * Abilita i comandi dei fotogrammi secondo il fotogramma mostrato.
     */
    public void updateVideoButtons() {
        // A drawLimit of -1 counts as being at the end, never at the start. Example: with
        // frameIndex 3, finalDrawLimit 8 and drawLimit 3, first and previous are disabled while
        // next and last stay enabled; with drawLimit 8 it is the reverse.
        boolean atStart = drawingView.drawLimit > -1 && drawingView.drawLimit <= drawingView.frameIndex;
        boolean atEnd = drawingView.drawLimit == -1 || drawingView.drawLimit >= drawingView.finalDrawLimit;
        findViewById(R.id.btnFirstFrame).setEnabled(!atStart);
        findViewById(R.id.btnPreviousFrame).setEnabled(!atStart);
        findViewById(R.id.btnNextFrame).setEnabled(!atEnd);
        findViewById(R.id.btnLastFrame).setEnabled(!atEnd);
        // Example: frameIndex 3 and finalDrawLimit 3 leave play disabled.
        playPauseButton.setEnabled(drawingView.finalDrawLimit > drawingView.frameIndex);
    }

    /**
     * Sceglie l'operazione indicata dal tag del pulsante e ne apre la palette (le immagini aprono il loro menu).
     */
    public void btnOperazione(View v) {
        try {
            // The button's tag holds the operation name. A tag that is not a String makes the cast
            // fail, and the handler only logs the exception.
            String operation = (String) v.getTag();
            Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "btnOperazione", operation), logLevel);
            // The hide timer stays stopped for the switch and restarts only on the branch that
            // shows the palette again.
            stopTimer();
            Preferences.setSetting("click_count", (int) Preferences.getSetting("click_count") + 1);
            drawingView.reset();
            drawingView.applyOperation(operation);
            // The video operation swaps the normal header for the video header; every other
            // operation shows the normal one.
            boolean video = operation.equals("video");
            videoHeaderLayout.setVisibility(video ? View.VISIBLE : View.GONE);
            headerLayout.setVisibility(video ? View.GONE : View.VISIBLE);
            if (operation.equals("picture")) {
                // The layout id travels as a decimal string under the Menu extra. No timer is
                // restarted on this branch.
                startActivity(new Intent(this, Menu.class).putExtra("Menu", String.valueOf(R.layout.menu_picture)));
            } else {
                paletteView.setVisibility(View.VISIBLE);
                startTimer();
            }
        } catch (Exception e) {
            Logger.logDebug(this, Logger.formatLogEntry("MainActivity", "btnOperazione", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    public void btnClearPage(View v) {
        drawingView.clearDrawing();
        drawingView.refreshUI();
    }

    public void clearAllAndRefresh() {
        drawingView.resetCache();
    }

    public void clearCache() {
        drawingView.clearCache();
    }

    public void btnCache(View v) {
        clearCache();
    }

    public void btnUndo(View v) {
        drawingView.undo();
    }

    public void btnRedo(View v) {
        drawingView.redo();
    }

    /**
     * Aggiunge una pagina, fino al numero di pagine scelto nel menu.
     */
    public void btnAddPage(View v) {
        // initPages appends the new page at the end, so its index is the old count. With num_pages
        // 3, a press with 2 pages shows page 2, and a press with 3 pages does nothing.
        if (Preferences.getPageCount() < (int) Preferences.getSetting("num_pages")) {
            Preferences.initPages();
            showPage(Preferences.getPageCount() - 1);
        }
    }

    public void btnPreviousPage(View v) {
        // showPage ignores an out-of-range index, so previous on page 0 and next on the last page
        // do nothing.
        showPage(Preferences.getCurrentPage() - 1);
    }

    public void btnNextPage(View v) {
        showPage(Preferences.getCurrentPage() + 1);
    }

    private void showPage(int page) {
        if (page >= 0 && page < Preferences.getPageCount()) {
            // The selection is cleared while the old page is still current; only then is the new
            // page set and redrawn.
            drawingView.deselect();
            Preferences.setCurrentPage(page);
            drawingView.refreshUI();
        }
    }

    /**
     * Apre il menu del pulsante: principale, impostazioni o multimedia.
     */
    public void btnMenu(View v) {
        // Any id other than the settings and multimedia buttons opens the main menu. Only that
        // menu stops the palette timer.
        int menu = v.getId() == R.id.btnSettings ? R.layout.menu_settings
                : v.getId() == R.id.btnMultimedia ? R.layout.menu_multimedia : R.layout.activity_menu;
        if (menu == R.layout.activity_menu) {
            stopTimer();
        }
        startActivity(new Intent(this, Menu.class).putExtra("Menu", String.valueOf(menu)));
    }

    /**
     * Conferma o elimina l'immagine in modifica.
     */
    public void btnPicture(View v) {
        if (v.getId() == R.id.btnDeletePicture) {
            drawingView.deleteImage(true);
        } else {
            drawingView.saveImage(true);
        }
    }

    /**
     * Avvia o ferma la riproduzione del disegno della pagina, un'azione per fotogramma.
     */
    public void btnPlay(View v) {
        // Playback state is a play_video flag in the MyPref shared preferences. A press while it
        // is set only removes it.
        android.content.SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (prefs.getBoolean("play_video", false)) {
            prefs.edit().remove("play_video").commit();
            return;
        }
        // Before starting, the view is rewound when drawLimit is below frameIndex or already at or
        // past finalDrawLimit. initFrames runs, then setFrame gets Integer.MIN_VALUE, the value
        // btnFrame uses for the first-frame button.
        if (drawingView.drawLimit < drawingView.frameIndex || drawingView.drawLimit >= drawingView.finalDrawLimit) {
            drawingView.initFrames();
            drawingView.setFrame(Integer.MIN_VALUE);
        }
        // commit writes the flag synchronously, so it is stored before refreshFrame runs.
        prefs.edit().putBoolean("play_video", true).commit();
        drawingView.refreshFrame();
    }

    /**
     * Primo, precedente, successivo o ultimo fotogramma.
     */
    public void btnFrame(View v) {
        int id = v.getId();
        // MIN_VALUE and MAX_VALUE jump to the first and last frame. Previous steps by -1, and any
        // other button by +1.
        drawingView.setFrame(id == R.id.btnFirstFrame ? Integer.MIN_VALUE : id == R.id.btnLastFrame ? Integer.MAX_VALUE
                : id == R.id.btnPreviousFrame ? -1 : 1);
        updateVideoButtons();
    }
}
