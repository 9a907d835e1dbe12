/*
 * Shows a draggable pointer image in a floating system overlay window, with four arrow buttons
 * that rotate it to face left, up, right or down. onCreate reads the saved size and position from
 * shared preferences, builds the window parameters and adds the inflated view through
 * WindowManager. onTouch drags the window by rewriting myParams.x and myParams.y, and tells a
 * short tap apart from a long press or a drag. A short tap reaches onClick, which shows or hides
 * the arrow buttons. Every change ends with updateViewLayout on the same floatingView and
 * myParams.
 */
package it.velvitra.blackboard;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class PointerService extends Service
        implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Starts at 9 but is replaced in onCreate by Logger.checkLogClass; error entries pass level 0
     * instead of this value.
     */
    private short logLevel = 9;
    private BlackboardUtility mySettings;
    private WindowManager windowManager;
    /**
     * Window position and flags for the overlay, shared by onCreate, the touch handler, the color
     * refresh and the arrow handlers. With bottom-left gravity, x counts from the left edge and y
     * counts up from the bottom edge.
     */
    private WindowManager.LayoutParams myParams;
    /**
     * Root view of the overlay; it is inflated even when the window is never added, so onDestroy
     * may try to remove a view that is not attached.
     */
    private View floatingView;
    private RelativeLayout contenitore;
    private ImageButton puntatore;
    private ImageButton sinistra;
    private ImageButton sopra;
    private ImageButton destra;
    private ImageButton sotto;

    long touchStartTime = 0L;               // memorizza tempo inizio touch
    long touchEndTime = 0L;                 // memorizza tempo fine touch
    int differenzaX = 0;                    // memorizza posizione X all'inizio del touch
    int differenzaY = 0;                    // memorizza posizione Y all'inizio del touch
    /**
     * Set on touch up and in onClick, and logged at the end of every onTouch call.
     */
    private TouchMode tipoClick;            // memorizza tipo di touch

    float posX = 0.0F;                      // ultima coordinata Y grezza durante il trascinamento (0 = primo movimento)
    int posY = 0;                           // parametro inutile


    /**
     * Gap between the window x and the finger's raw x at touch down, so the pointer keeps its grip
     * point while dragged.
     */
    private float offsetX;
    /**
     * Window y plus the finger's raw y at touch down; the first move subtracts the new raw y from
     * it, because screen y grows downward while the window y grows upward.
     */
    private float offsetY;

    public PointerService() { }

    /**
     * Local binding: the returned PointerBinder gives the caller this same service instance
     * through getService.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return myBinder;
    }

    public class PointerBinder extends Binder
    {
        public PointerService getService(){
            return PointerService.this;
        }
    }

    /**
     * Created with the instance, so onBind never returns null.
     */
    private IBinder myBinder = new PointerBinder();

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            mySettings = new BlackboardUtility(this);

            logLevel = Logger.checkLogClass(PointerService.this, "PointerService");
            String messaggioEsteso;

            final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onCreate", "");
            Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

            SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(PointerService.this);

            // With the overlay setting off, the service stops itself before inflating anything, so
            // floatingView and windowManager stay null and onDestroy skips removal.
            boolean bPointer = (boolean) Preferences.getSetting("overlay");
            if ( !bPointer )
            {
                messaggioEsteso = Logger.formatLogEntry("PointerService",
                        "onCreate", "chk_pointer = False - Stop Servizio");
                Logger.logDebug(mySettings.getContext(), messaggioEsteso, logLevel);
                stopSelf();
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(this).cloneInContext(this);
            // Inflated with no parent, so the window's own LayoutParams set the size instead of a
            // parent layout.
            floatingView = inflater.inflate(R.layout.layout_floating_widget, null);
            contenitore = floatingView.findViewById(R.id.pointerLayout);
            puntatore = floatingView.findViewById(R.id.btnPointer);
            sinistra = floatingView.findViewById(R.id.btnLeft);
            sopra = floatingView.findViewById(R.id.btnTop);
            destra = floatingView.findViewById(R.id.btnRight);
            sotto = floatingView.findViewById(R.id.btnBottom);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // If either is missing the method returns early and the overlay is never added,
            // although floatingView is already set.
            if (contenitore == null || windowManager == null)
            {
                return;
            }

            String valore = preferenze.getString("default_pointer_service", getString(R.string.default_pointer_service));
            // Sizes and positions are stored as dp strings; Integer.valueOf throws on text that is
            // not a number, which lands in the catch below and leaves the overlay unshown.
            int myDimensioni = mySettings.dpToPx(Integer.valueOf(valore));

            // dimensioni del puntatore
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) puntatore.getLayoutParams();
            params.width = myDimensioni;
            params.height = myDimensioni;
            puntatore.setLayoutParams(params);
            puntatore.setOnTouchListener(this);
            puntatore.setOnClickListener(this);

            // Before Android O apps use TYPE_PHONE for overlays; from O on only
            // TYPE_APPLICATION_OVERLAY is accepted. FLAG_NOT_FOCUSABLE lets key input go to the
            // windows behind.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            {
                myParams = new WindowManager.LayoutParams
                        (WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSPARENT);
            }
            else
            {
                myParams = new WindowManager.LayoutParams
                        (WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSPARENT);
            }

            if (myParams != null)
            {
                // Bottom-left gravity makes the saved x and y offsets from the bottom-left corner,
                // which the drag math in onTouch depends on.
                myParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                valore = preferenze.getString ("xPointer", getString(R.string.xPointer));
                myParams.x = mySettings.dpToPx(Integer.valueOf(valore));

                valore = preferenze.getString ("yPointer", getString(R.string.yPointer));
                myParams.y = mySettings.dpToPx(Integer.valueOf(valore));

                messaggioEsteso = Logger.formatLogEntry("PointerService",
                        "onCreate", "x: " + myParams.x);
                Logger.logDebug(PointerService.this, messaggioEsteso, logLevel);

                messaggioEsteso = Logger.formatLogEntry("PointerService", "onCreate", "y: " + myParams.y);
                Logger.logDebug(PointerService.this, messaggioEsteso, logLevel);

                // Starts with only the pointer visible; onClick flips all four arrows together, so
                // they stay in step, and ACTION_MOVE drags only while the bottom arrow is hidden.
                puntatore.setVisibility(View.VISIBLE);
                sinistra.setVisibility(View.GONE);
                sopra.setVisibility(View.GONE);
                destra.setVisibility(View.GONE);
                sotto.setVisibility(View.GONE);

                messaggioEsteso = Logger.formatLogEntry("PointerService", "onCreate", "pointerLayout: VISIBLE");
                Logger.logDebug(mySettings.getContext(), messaggioEsteso, logLevel);

                // false, because updateViewLayout on a view not yet added to the window manager
                // throws.
                aggiornaColorePointer(false);
                windowManager.addView(floatingView, myParams);
            }
        }
        catch (Exception eccezione)
        {
            // Any failure in setup, such as a bad number in preferences, is only logged; the
            // service keeps running without an overlay.
            final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onCreate",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE, (short) 0);
        }
    }

    @Override
    public void onDestroy()
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onDestroy", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        // Only a view that was inflated is removed; if it was never added, removeView throws and
        // the catch just logs it.
        if(windowManager != null && floatingView != null)
        {
            try
            {
                windowManager.removeView(floatingView);
            }
            catch (Exception eccezione)
            {
                final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "onDestroy",
                        "Errore: " + eccezione.getMessage());
                Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
            }
        }
        stopSelf();
        super.onDestroy();
    }

    /**
     * Returns true only on a touch up that lasted over 200 ms, which consumes the event so the
     * view performs no click. Touch down and move return false and the view keeps handling them.
     */
    @Override
    public boolean onTouch(View view, MotionEvent eventoCorrente)
    {
        boolean valoreDiRitorno = false;

        String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "touchStartTime: " + touchStartTime);
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "touchEndTime: " + touchEndTime);
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            switch (eventoCorrente.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_DOWN");
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    // Start time and window position are captured here so ACTION_UP can measure
                    // how long the touch lasted and how far the window moved.
                    touchStartTime = System.currentTimeMillis();
                    // Resets the previous raw y so the first ACTION_MOVE uses offsetY instead of a
                    // stale value.
                    posX = 0.0F;

                    //get the x and y position of this event in terms of raw screen pixels
                    offsetX = myParams.x - eventoCorrente.getRawX();
                    // con la gravità in basso la y cresce verso l'alto
                    offsetY = myParams.y + eventoCorrente.getRawY();

                    // memorizzo le posizioni originarie
                    differenzaX = myParams.x;
                    differenzaY = myParams.y;

                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_DOWN - X: " + offsetX);
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_DOWN - Y: " + offsetY);
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    break;

                case MotionEvent.ACTION_UP:
                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_UP");
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    // Movement is measured on the window position, not the finger, so it reflects
                    // only drags that actually moved the overlay.
                    touchEndTime = System.currentTimeMillis();

                    // calcolo variazioni di posizione
                    int difx = Math.abs(differenzaX - myParams.x);
                    int dify = Math.abs(differenzaY - myParams.y);

                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "difx: " + difx);
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "dify: " + dify);
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    // Example: held 350 ms with the window moved 4 px and 2 px gives SETTINGS;
                    // held 350 ms and moved 40 px gives MOVE; released after 150 ms gives CLICK
                    // whatever the movement.
                    if ((touchEndTime - touchStartTime) > 200)
                    {
                        if (difx < 10 && dify < 10)
                        {
                            tipoClick = TouchMode.SETTINGS;
                        }
                        else
                        {
                            tipoClick = TouchMode.MOVE;
                        }
                        // Consuming the long touch up stops the view from turning a long press or
                        // a drag into an onClick that would toggle the arrows.
                        valoreDiRitorno = true;
                    }
                    else
                    {
                        // Returning false here lets the view complete the tap and call onClick.
                        tipoClick = TouchMode.CLICK;
                    }
                    // Both times go back to 0 so the next touch starts from a clean state.
                    touchStartTime = 0;
                    touchEndTime = 0;

                    break;

                case MotionEvent.ACTION_MOVE:
                    LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_MOVE");
                    Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                    // Dragging works only while the arrow buttons are hidden, since sotto is shown
                    // and hidden together with the other three.
                    if (floatingView != null && windowManager != null && myParams != null && sotto.getVisibility() == View.GONE)
                    {
                        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_MOVE - myParams.x: " + myParams.x);
                        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_MOVE - myParams.y: " + myParams.y);
                        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                        // Example: window x 100 and raw x 300 at down give offsetX -200; a move to
                        // raw x 350 puts the window at x 150.
                        myParams.x = (int) (eventoCorrente.getRawX() + offsetX);
                        // First move: window y 50 and raw y 1000 at down give offsetY 1050; raw y
                        // 980 gives y 70, so the window rises 20 px as the finger does. Later
                        // moves add the change since the previous event: raw y 960 then gives 70 +
                        // 980 - 960 = 90.
                        if (posX == 0.0F)
                            myParams.y = (int) (offsetY - eventoCorrente.getRawY());
                        else
                            myParams.y = (int) (myParams.y + posX - eventoCorrente.getRawY());

                        // Keeps this event's raw y for the next move; 0 marks that no move has
                        // happened since touch down.
                        posX = eventoCorrente.getRawY();

                        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_MOVE - myParams.x: " + myParams.x);
                        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "ACTION_MOVE - myParams.y: " + myParams.y);
                        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

                        // Moves the window on screen; without it the new myParams values would not
                        // take effect.
                        windowManager.updateViewLayout(floatingView, myParams);
                    }
                    break;
            }
        }
        catch (Exception eccezione)
        {
            LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE, (short) 0);
        }

        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "tipoClick: " + tipoClick);
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onTouch", "Return Code: " + valoreDiRitorno);
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        return valoreDiRitorno;
    }

    /**
     * Pass true only once the view has been added to the window manager, because the refresh calls
     * updateViewLayout.
     */
    public void aggiornaColorePointer(boolean updateView)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "aggiornaColorePointer", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);
        try
        {
            // The pointer tint comes from the operation stored under the empty key.
            Operation settings = Preferences.getOperationStore().getOperation("");
            // SRC_IN keeps the drawable's shape and transparency and replaces its color with the
            // given one.
            puntatore.setColorFilter(settings.getColor(), PorterDuff.Mode.SRC_IN);

            // The arrows are tinted only when button coloring is on; otherwise they keep their
            // current filter.
            if (mySettings.isColoraPulsanti())
            {
                // The light or dark color resource is picked from the background setting, and all
                // four arrows get the same color.
                if (mySettings.hasLightBackground())
                {
                    sinistra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    sopra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    destra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    sotto.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    sinistra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    sopra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    destra.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    sotto.setColorFilter(ContextCompat.getColor(PointerService.this, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                }
            }

            if(updateView)
                windowManager.updateViewLayout(floatingView, myParams);

        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "aggiornaColorePointer",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Reached only on short taps, since onTouch consumes longer touches on release. Each tap shows
     * the four arrows if hidden or hides them if shown.
     */
    @Override
    public void onClick(View view)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "onClick", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            sinistra.setVisibility(sinistra.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            sopra.setVisibility(sopra.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            destra.setVisibility(destra.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            sotto.setVisibility(sotto.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

            // aggiorna colori e vista
            tipoClick = TouchMode.MOVE;
            // Refreshes the colors without a relayout, then relayouts once below so the
            // wrap-content window resizes to fit the arrows shown or hidden.
            aggiornaColorePointer(false);
            windowManager.updateViewLayout(floatingView, myParams);
        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "onClick",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Turns the pointer to face left by rotating it 90 degrees counterclockwise from its upright
     * position.
     */
    public void btnLeft(View view)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "btnLeft", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            // View.setRotation exists only from Honeycomb on, so older devices keep the pointer
            // unrotated.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                // Rotation is absolute, not cumulative, so tapping the same arrow twice leaves the
                // pointer unchanged.
                puntatore.setRotation(-90);
                // update view con impostazioni recenti
                windowManager.updateViewLayout(floatingView, myParams);
            }
        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "btnLeft",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Restores the upright orientation, rotation 0, which the other three arrow handlers measure
     * from.
     */
    public void btnTop(View view)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "btnTop", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                puntatore.setRotation(0);
                // update view con impostazioni recenti
                windowManager.updateViewLayout(floatingView, myParams);
            }
        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "btnTop",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Turns the pointer to face right, 90 degrees clockwise from upright.
     */
    public void btnRight(View view)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "btnRight", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                puntatore.setRotation(90);
                // update view con impostazioni recenti
                windowManager.updateViewLayout(floatingView, myParams);
            }
        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "btnRight",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Turns the pointer to face down, 180 degrees from upright.
     */
    public void btnBottom(View view)
    {
        final String LOG_MESSAGE = Logger.formatLogEntry("PointerService", "btnBottom", "");
        Logger.logDebug(PointerService.this, LOG_MESSAGE, logLevel);

        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                puntatore.setRotation(180);
                // update view con impostazioni recenti
                windowManager.updateViewLayout(floatingView, myParams);
            }
        }
        catch (Exception eccezione)
        {
            final String LOG_MESSAGE2 = Logger.formatLogEntry("PointerService", "btnBottom",
                    "Errore: " + eccezione.getMessage());
            Logger.logDebug(PointerService.this, LOG_MESSAGE2, (short) 0);
        }
    }

    /**
     * Result of the last touch: CLICK for a tap of 200 ms or less, SETTINGS for a longer press
     * that moved the window under 10 px on both axes, and MOVE for a longer touch that dragged it
     * or after a tap in onClick.
     */
    private enum TouchMode { MOVE, CLICK, SETTINGS }

}
