/*
 * Handles toggling of the overlay switch. It stops MainActivity's timer, decides the stored
 * "overlay" setting and the final switch state, then calls the panel's manageService and restarts
 * the timer. In every branch the palette seek bar ends up enabled exactly when overlay ends up
 * off.
 */
package it.velvitra.blackboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

class SwitchVisibleListener implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    private Context context;
    private BlackboardUtility panel;
    private short logLevel = 9;

    public SwitchVisibleListener(Context context, BlackboardUtility panel) {
        this.context = context;
        this.panel = panel;

        logLevel = Logger.checkLogClass(this.context, "swcVisibleInteractionListener");
    }

    private boolean touched = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        try {
            MainActivity.getInstance().stopTimer();
            // When handleFreeLicense(true,false) returns true, overlay is forced off whatever the
            // user chose.
            if (panel.handleFreeLicense(true,false)) {
                Preferences.setSetting("overlay", false);
                compoundButton.setChecked(false);
                MainActivity.getInstance().paletteView.seekBar.setEnabled(true);
            }else {
                if (b) {
                    // Turning overlay on holds only if checkDrawOverlayPermission returns true.
                    // Otherwise the setting is stored as false and the switch is set back to off.
                    boolean res = panel.checkDrawOverlayPermission();
                    Preferences.setSetting("overlay", res);
                    compoundButton.setChecked(res);
                    MainActivity.getInstance().paletteView.seekBar.setEnabled(!res);
                } else {
                    Preferences.setSetting("overlay", false);
                    compoundButton.setChecked(false);
                    MainActivity.getInstance().paletteView.seekBar.setEnabled(true);
                }
            }
            // manageService runs after the "overlay" setting is stored, so it sees the final
            // value.
            panel.manageService();
            MainActivity.getInstance().startTimer();

        } catch (Exception ex) {
            // An exception is logged at level 0. It skips startTimer, so the timer stays stopped.
            Logger.logDebug(context,Logger.formatLogEntry("swcVisibleInteractionListener","onCheckedChanged","Errore: " + ex.getMessage()),(short) 0);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touched = true;
        return false;
    }
}
