/*
 * Reacts to spinner selections only after the user has touched the spinner. onTouch raises a flag,
 * and onItemSelected consumes it. It then builds a throwaway ImageButton carrying the chosen
 * operation's icon, its key as tag and the id R.id.icona, and passes that button to
 * MainActivity.btnOperazione as if an icon button had been pressed.
 */
package it.velvitra.blackboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private Context context;
    private short logLevel = 9;

    public SpinnerInteractionListener(Context context) {
        this.context = context;
        logLevel = Logger.checkLogClass(this.context, "SpinnerInteractionListener");
    }

    private boolean touched = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        try {
            // Selections that arrive without a preceding touch are ignored. Clearing the flag here
            // means each touch allows at most one action.
            if (touched) {
                touched = false;
                // apply action for selection
                Operation temp = (Operation) parent.getItemAtPosition(pos);
                ImageButton organizationButton = new ImageButton(context);
                organizationButton.setImageDrawable(MainActivity.getInstance().toolHandler.loadDrawable(temp.getStringKey()));
                organizationButton.setTag(temp.getStringKey());
                organizationButton.setId(R.id.icona);
                MainActivity.getInstance().btnOperazione(organizationButton);
            }
        } catch (Exception ex) {
            Logger.logDebug(context, Logger.formatLogEntry("SpinnerInteractionListener", "onItemSelected", "Errore: " + ex.getMessage()), (short) 0);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        touched = true;
        // Returning false leaves the touch unconsumed, so the spinner still handles it and opens
        // its list.
        return false;
    }
}
