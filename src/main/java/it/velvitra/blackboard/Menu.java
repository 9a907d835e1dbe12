/*
 * Shows one of four popup menus in a dialog-sized activity with the system bars hidden. The layout
 * is picked from a resource id that arrives as the "Menu" string extra. onCreate sizes and
 * positions the window, loads that layout and wires up its controls. Each seek bar turns its
 * progress into a value by adding a stored minimum and writes every change straight to Preferences
 * or the operation store. Menu clicks go to BlackboardUtility and then close the activity. When
 * the main or picture menu is destroyed, MainActivity's timer is started again.
 */
package it.velvitra.blackboard;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

public class Menu extends android.support.v7.app.AppCompatActivity {
    /**
     * Set in onCreate to the most recently created menu. Nothing in this class reads it or clears
     * it.
     */
    private static Menu instance;
    private BlackboardUtility settings;
    /**
     * Default debug level until onCreate replaces it with the level Logger.checkLogClass gives for
     * this class. Lifecycle logs cap it at 2 with Math.min.
     */
    private short logLevel = 9;
    /**
     * These rows are looked up only when the activity_menu layout is shown, and they stay null for
     * every other menu type.
     */
    private TableRow clearLogRow;
    private TableRow adminRow;
    private TableRow exitRow;
    private TableRow exportPdfRow;
    private TableRow shotRow;
    private TableRow premiumRow;
    private ImageView lockImage;
    private TextView lockLabel;
    private ImageView lockPaletteImage;
    private TextView lockPaletteLabel;
    private ImageView saveOnExitImage;
    private TextView saveOnExitLabel;
    /**
     * Seek bars and labels of the picture and settings menus. Each bar runs from 0 to a maximum
     * minus its matching min field, and the value shown is the progress plus that min.
     */
    private SeekBar dimSeekBar = null;
    private TextView dimLabel = null;
    private SeekBar qualitySeekBar = null;
    private TextView qualityLabel = null;
    private SeekBar timeoutSeekBar = null;
    private TextView timeoutLabel = null;
    private SeekBar pagesSeekBar = null;
    private TextView pagesLabel = null;

    /**
     * Offsets added to seek-bar progress to get the real value, because these bars start at 0. For
     * example, with minPages 1 and progress 4 the stored page count is 5. onCreate overwrites each
     * one for the menu that uses it.
     */
    private int minPages = 1;
    private int minQuality = 1;
    private int minTimeout = 1;
    private int minDim = 1;
    /**
     * Layout resource id parsed from the "Menu" extra. It chooses the layout in onCreate and
     * decides in onDestroy whether the main timer restarts. It stays 0 when the extra is missing.
     */
    private int menuType;

    /**
     * Hides the status and navigation bars and lays content out as if they were absent.
     * IMMERSIVE_STICKY lets a swipe show them briefly without leaving immersive mode.
     */
    final int immersiveFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;


    private void enableImmersiveMode() {
        // Full-screen immersive mode, re-applied whenever the status bar comes back.
        // Older devices only get the full-screen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(immersiveFlags);
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // A cleared FULLSCREEN bit means the bars came back, so the same flags
                            // are applied again to hide them.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                                decorView.setSystemUiVisibility(immersiveFlags);
                        }
                    });
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    // handles the menu items
    public void btnMenuClick(View view) {
        String functionName = "btnInfo";

        try {
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, ""), logLevel);
            // BlackboardUtility maps the clicked view's id to its action. The menu closes only if
            // that call returns normally; if it throws, the error is logged at level 0 and the
            // menu stays open.
            settings.handleMenuChoice(view.getId());
            finish();
        }
        catch(Exception ex){
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * The admin row is shown only to a super user. The clear-log row is shown only to a super user
     * who also holds WRITE_EXTERNAL_STORAGE, and a non-super user has both rows hidden. The exit
     * row appears only when the device has a navigation bar. Any exception is logged at level 0
     * rather than thrown on.
     */
    public void refreshMenuVisibility () {
        String functionName = "aggiornaMenu";

        try {
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, ""), logLevel);

            if (settings.isSuperUser()) {

                // ActivityCompat reports either PERMISSION_GRANTED or PERMISSION_DENIED. Only the
                // granted case shows the clear-log row.
                int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(Menu.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "mostro i menu"), logLevel);
                    if (clearLogRow != null)   clearLogRow.setVisibility(View.VISIBLE);

                }
                else {
                    Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "nascondo i menu"), logLevel);
                    if (clearLogRow != null) clearLogRow.setVisibility(View.GONE);
                }

                if (adminRow != null) adminRow.setVisibility(View.VISIBLE);
            }
            else {
                Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "nascondo i menu"), logLevel);
                if (clearLogRow != null) clearLogRow.setVisibility(View.GONE);

                if (adminRow != null)   adminRow.setVisibility(View.GONE);
            }

            // User levels below 4 see the premium row: level 3 shows it and level 4 hides it.
            premiumRow.setVisibility(premiumRow != null && settings.getUserLevel() < 4 ? TableRow.VISIBLE : TableRow.GONE);
            if (exitRow != null) exitRow.setVisibility(settings.hasNavigationBar() ? TableRow.VISIBLE : TableRow.GONE);
        }
        catch(Exception ex){
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    @Override
    public void onBackPressed() {
        String functionName = "onBackPressed";

        // Back closes the menu without running any menu action. onDestroy still restarts the timer
        // for the main and picture menus.
        Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, ""), (short)Math.min(logLevel, 2));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String functionName = "onCreate";
        try {
            // Feature id 1 is Window.FEATURE_NO_TITLE. It must be requested before super.onCreate
            // and before any content is set.
            supportRequestWindowFeature(1);
            super.onCreate(savedInstanceState);

            enableImmersiveMode();

            // Created before any layout work, because the size, orientation, camera and user
            // checks below all go through it.
            settings = new BlackboardUtility(this);

            instance = this;
            logLevel = Logger.checkLogClass(this, "Menu");
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, ""), (short)Math.min(logLevel, 2));

            String menuTypeString = this.getIntent().getStringExtra("Menu");
            // Without the extra the activity stays an empty untitled window: no layout, size or
            // background is set. menuType stays 0, so onDestroy restarts nothing.
            if (menuTypeString == null) return;

            // The extra holds a layout resource id as text, which is matched below against
            // R.layout constants. A non-numeric value throws NumberFormatException; the catch logs
            // it and the window is left without a layout.
            menuType = Integer.parseInt(this.getIntent().getStringExtra("Menu"));

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = WindowManager.LayoutParams.WRAP_CONTENT;

            // Large devices keep WRAP_CONTENT width. Other devices take a share of the screen
            // width: 85% in portrait and 40% otherwise. For example, a width of 1080 px gives 918
            // px or 432 px.
            if (!settings.isLargeDevice()) {
                if (settings.getScreenOrientation()[0] == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    width = (int) (displaymetrics.widthPixels * 0.85);
                else
                    width = (int) (displaymetrics.widthPixels * 0.4);
            }

            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            // One LayoutParams object is edited per menu type and applied once by setAttributes
            // after the switch. That is where the x and y offsets take effect.
            WindowManager.LayoutParams params = getWindow().getAttributes();

            switch (menuType) {
                case R.layout.menu_multimedia:
                    setContentView(R.layout.menu_multimedia);
                    getWindow().setGravity(Gravity.LEFT);
                    // With LEFT gravity, x shifts the window 100 px from the left edge.
                    params.x = 100;

                    exportPdfRow = (TableRow) findViewById(R.id.btnExportPdf);
                    // The PDF export row appears only on API 19 (KitKat) and newer.
                    exportPdfRow.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? TableRow.VISIBLE : TableRow.GONE);
                    break;
                case R.layout.menu_picture:
                    setContentView(R.layout.menu_picture);
                    getWindow().setGravity(Gravity.LEFT);
                    params.x = 100;

                    dimSeekBar = (SeekBar) findViewById(R.id.seekBarDimValue);
                    dimLabel = (TextView) findViewById(R.id.lblSeekDimValue);
                    qualitySeekBar = (SeekBar) findViewById(R.id.seekBarQualityValue);
                    qualityLabel = (TextView) findViewById(R.id.lblSeekQualityValue);

                    // The stored "picture" operation gives both the bounds and the current values.
                    // Its size drives the Mb bar and its color drives the percent bar.
                    Operation pictSettings = Preferences.getOperationStore().getOperation("picture");

                    // Both bars use the operation's min and max but scale them differently: dim
                    // covers min to 3×max, and quality covers 10×min to 10×max. With min 1 and max
                    // 10, dim runs 1–30 Mb (bar max 29) and quality runs 10–100% (bar max 90).
                    minDim = pictSettings.getMin();
                    minQuality = pictSettings.getMin() * 10;

                    dimSeekBar.setMax(pictSettings.getMax() * 3 - minDim);
                    qualitySeekBar.setMax(pictSettings.getMax() * 10 - minQuality);

                    shotRow = (TableRow) findViewById(R.id.btnShot);
                    // The capture row appears only when at least one camera is reported.
                    shotRow.setVisibility(settings.getNumberOfCameras() > 0 ? TableRow.VISIBLE : TableRow.GONE);

                    SeekBar.OnSeekBarChangeListener dimSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int value = progress + minDim;

                            dimLabel.setText(String.valueOf(value) + "Mb");

                            Logger.logDebug(getApplicationContext(),
                                    Logger.formatLogEntry("Menu", "onProgressChanged", "value: " + value),
                                    logLevel);

                            // A new Operation holding only the key and the new size goes to
                            // updateOperation on every progress step while dragging, not just when
                            // the drag ends.
                            Operation pict = new Operation();

                            pict.setSize(value);
                            pict.setStringKey("picture");

                            Preferences.getOperationStore().updateOperation(pict);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    SeekBar.OnSeekBarChangeListener qualitySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int value = progress + minQuality;

                            qualityLabel.setText(String.valueOf(value) + "%");

                            Logger.logDebug(getApplicationContext(),
                                    Logger.formatLogEntry("Menu", "onProgressChanged", "value: " + value),
                                    logLevel);

                            Operation pict = new Operation();

                            // Quality is stored in the operation's color field, under the same
                            // "picture" key as the size.
                            pict.setColor(value);
                            pict.setStringKey("picture");

                            Preferences.getOperationStore().updateOperation(pict);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };

                    // Labels and positions are set before the listeners are attached, so these
                    // first setProgress calls do not write the settings back.
                    dimLabel.setText(String.valueOf(pictSettings.getSize()) + "Mb");
                    qualityLabel.setText(String.valueOf(pictSettings.getColor()) + "%");
                    dimSeekBar.setProgress(pictSettings.getSize() - minDim);
                    qualitySeekBar.setProgress(pictSettings.getColor() - minQuality);

                    dimSeekBar.setOnSeekBarChangeListener(dimSeekBarChangeListener);
                    qualitySeekBar.setOnSeekBarChangeListener(qualitySeekBarChangeListener);
                    break;
                case R.layout.menu_settings:
                    setContentView(R.layout.menu_settings);

                    lockImage = (ImageView)findViewById(R.id.imgLockUnlock);
                    lockPaletteLabel = (TextView) findViewById(R.id.lblLockUnlockPalette);
                    lockLabel = (TextView) findViewById(R.id.lblLockUnlock);

                    lockPaletteImage = (ImageView)findViewById(R.id.imgLockUnlockPalette);
                    saveOnExitImage = (ImageView)findViewById(R.id.imgSaveOnExit);
                    saveOnExitLabel = (TextView) findViewById(R.id.lblSaveOnExit);

                    // Each toggle row offers the action a click will perform. When the setting is
                    // on, the row shows the opposite: unlock, hide, or no save on exit. When it is
                    // off, it shows lock, show, or save on exit.
                    if ((boolean)Preferences.getSetting("lock_palette")) {
                        lockPaletteImage.setImageResource(R.drawable.hide);
                        lockPaletteLabel.setText(getString(R.string.unlock_palette));
                    }
                    else {
                        lockPaletteImage.setImageResource(R.drawable.show);
                        lockPaletteLabel.setText(getString(R.string.lock_palette));
                    }

                    if ((boolean)Preferences.getSetting("lock")) {
                        lockImage.setImageResource(R.drawable.unlock);
                        lockLabel.setText(getString(R.string.unlock));
                    }
                    else {
                        lockImage.setImageResource(R.drawable.lock);
                        lockLabel.setText(getString(R.string.lock));
                    }

                    if ((boolean)Preferences.getSetting("save")) {
                        saveOnExitImage.setImageResource(R.drawable.cancel_image);
                        saveOnExitLabel.setText(getString(R.string.noSaveOnExit));
                    }
                    else {
                        saveOnExitImage.setImageResource(R.drawable.add_image);
                        saveOnExitLabel.setText(getString(R.string.saveOnExit));
                    }

                    timeoutSeekBar = (SeekBar) findViewById(R.id.numTimeoutValue);
                    timeoutLabel = (TextView) findViewById(R.id.lblTimeoutValue);
                    pagesSeekBar = (SeekBar) findViewById(R.id.numPagesValue);
                    pagesLabel = (TextView) findViewById(R.id.lblPagesValue);

                    // Pages range from Preferences.getMinPages() to the max_pages setting. For
                    // example, a min of 1 and a max of 10 give a bar max of 9.
                    minPages = Preferences.getMinPages();
                    pagesSeekBar.setMax((int) Preferences.getSetting("max_pages") - minPages);

                    SeekBar.OnSeekBarChangeListener pagesSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int value = progress + minPages;

                            pagesLabel.setText(String.valueOf(value));

                            Logger.logDebug(getApplicationContext(),
                                    Logger.formatLogEntry("Menu", "onProgressChanged", "value: " + value),
                                    logLevel);

                            // Each step is written to num_pages at once; there is no confirm step.
                            Preferences.setSetting("num_pages", value);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };

                    pagesLabel.setText(String.valueOf((int)Preferences.getSetting("num_pages")));
                    // Position is restored before the listener is set, so it does not rewrite
                    // num_pages.
                    pagesSeekBar.setProgress((int)Preferences.getSetting("num_pages") - minPages);

                    pagesSeekBar.setOnSeekBarChangeListener(pagesSeekBarChangeListener);

                    // The timeout bar runs from the min_timeout setting to the max_timeout
                    // setting, in seconds as the label shows. Its progress is the stored timeout
                    // minus min_timeout.
                    minTimeout = (int) Preferences.getSetting("min_timeout");
                    timeoutSeekBar.setMax((int) Preferences.getSetting("max_timeout") - minTimeout);

                    SeekBar.OnSeekBarChangeListener timeoutSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int value = progress + minTimeout;

                            timeoutLabel.setText(String.valueOf(value) + "sec.");

                            Logger.logDebug(getApplicationContext(),
                                    Logger.formatLogEntry("Menu", "onProgressChanged", "value: " + value),
                                    logLevel);

                            Preferences.setSetting("timeout", value);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };

                    timeoutLabel.setText((int) Preferences.getSetting("timeout") + " sec.");
                    timeoutSeekBar.setProgress((int) Preferences.getSetting("timeout") - minTimeout);

                    timeoutSeekBar.setOnSeekBarChangeListener(timeoutSeekBarChangeListener);
                    break;

                case R.layout.activity_menu:
                    setContentView(R.layout.activity_menu);

                    clearLogRow = (TableRow) findViewById(R.id.btnClearLog);
                    adminRow = (TableRow) findViewById(R.id.btnAmministrazione);
                    exitRow = (TableRow) findViewById(R.id.btnExit);
                    premiumRow = (TableRow) findViewById(R.id.btnPremium);

                    // Called only after all four rows have been looked up, since it switches their
                    // visibility.
                    refreshMenuVisibility();

                    // Places the main menu at the top-right corner, 80 px down.
                    params.y = 80;
                    getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                    break;
            }

            // Applies the offsets set in the chosen case. The settings menu and an unknown id
            // leave the offsets unchanged.
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(R.drawable.sfondo_smussato);
        }
        catch(Exception ex){
            Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    @Override
    public void onDestroy() {
        String functionName = "onDestroy";
        Logger.logDebug(this, Logger.formatLogEntry("Menu", functionName, ""), (short)Math.min(logLevel, 2));

        switch (menuType) {
            case R.layout.activity_menu:
                // Only the main and picture menus restart MainActivity's timer when they close;
                // multimedia, settings and an unset menuType do not. This relies on getInstance()
                // returning the running MainActivity.
                MainActivity.getInstance().startTimer();
                break;

            case R.layout.menu_picture:
                MainActivity.getInstance().startTimer();
                break;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug(this, Logger.formatLogEntry("Menu", "onStart", ""), (short)Math.min(logLevel, 2));
        // Runs each time the menu becomes visible again, including when it comes back from the
        // background.
        settings.checkBackgroundState(false);
    }

    @Override
    public void onStop() {
        Logger.logDebug(this, Logger.formatLogEntry("Menu", "onStop", ""), (short)Math.min(logLevel, 2));
        super.onStop();
    }
}
