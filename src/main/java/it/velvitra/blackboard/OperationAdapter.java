/*
 * Feeds a list of Operation objects to an Android list or spinner, filling one row per item with
 * its label, its numeric id and an icon drawable found by the operation's string key. viewMode
 * decides whether the row shows the text label ("Palette") or the icon button. A key set through
 * setSelected tints the matching icon. With no selection, highlighted operations are tinted
 * instead, and the keys "video" and "picture" also switch which header bar MainActivity shows.
 */
package it.velvitra.blackboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OperationAdapter extends BaseAdapter {
    private List<Operation> operations = null;
    private Context context = null;
    private short logLevel = 9;
    private String selected = "";
    private String viewMode = "";

    public OperationAdapter(Context context, List<Operation> operations, String viewMode) {
        this.operations = operations;
        this.context = context;
        this.viewMode = viewMode;
        // checkLogClass returns 1 when "OperazioneAdapter" is among the enabled log classes and
        // level_log is not 3, and 9 otherwise. logDebug writes only when the debug switch is on
        // and level_log is at least this value.
        logLevel = Logger.checkLogClass(context, "OperazioneAdapter");
    }

    /**
     * An empty string means no selection. notifyDataSetChanged makes the list rerun getView, so
     * the tints are recomputed.
     */
    public void setSelected(String val) {
        selected = val;
        notifyDataSetChanged();
    }

    public Drawable loadDrawable(String key) {
        // getIdentifier returns 0 for an unknown name, and getDrawable rejects id 0 with an
        // exception.
        int iconId = context.getResources().getIdentifier(key,
                "drawable", context.getPackageName());

        Resources res = context.getResources();
        Drawable d = res.getDrawable(iconId);
        return d;
    }

    @Override
    public int getCount() {
        return operations.size();
    }

    @Override
    public Object getItem(int position) {
        return operations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Operation does not override hashCode, so the id is the object's identity hash, not its
        // operationId.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled when the list passes one in. A fresh row is inflated without a parent.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.listaoperazioni_row, null);

        }
        // Every lookup below sits inside one try, so a missing resource is only logged and the row
        // is returned partly filled.
        try {
            Operation c = (Operation) getItem(position);
            TextView tv = (TextView) v.findViewById(R.id.lbl_Nome);
            String toString = c.toString();
            tv.setText(toString);
            Logger.logDebug(context, Logger.formatLogEntry("OperazioneAdapter", "getView", "Nome: " + toString), logLevel);
            TextView id = (TextView) v.findViewById(R.id.lbl_Id);
            id.setText(Integer.toString(c.getOperationId()));
            ImageButton ib = (ImageButton) v.findViewById(R.id.icona);
            int iconId = context.getResources().getIdentifier(c.getStringKey(),
                    "drawable", context.getPackageName());

            Drawable d = context.getResources().getDrawable(iconId);
            // In "Palette" mode the label shows and the icon is hidden, with 5 px top and bottom
            // padding. Any other mode shows the icon only, with no padding.
            tv.setVisibility(viewMode.equalsIgnoreCase("Palette") ? View.VISIBLE : View.GONE);
            ib.setVisibility(viewMode.equalsIgnoreCase("Palette") ? View.GONE : View.VISIBLE);
            LinearLayout ll = (LinearLayout)v.findViewById(R.id.ll_text);
            ll.setPadding(0,viewMode.equalsIgnoreCase("Palette") ? 5 : 0,0,viewMode.equalsIgnoreCase("Palette") ? 5 : 0);
            if (d != null) {
                ib.setImageDrawable(d);
                ib.setTag(c.getStringKey());

                // A non-empty selection overrides the highlighted flag. The matching key gets the
                // selected colour, and every other icon is tinted to blend with the light or dark
                // toolbar background.
                if (!selected.equalsIgnoreCase("")) {
                    if (selected.equalsIgnoreCase(c.getStringKey())) {
                        int backgroundColor = ContextCompat.getColor(context, R.color.picture_selected);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    } else if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        int backgroundColor = ContextCompat.getColor(context, R.color.background_chiaro);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        int backgroundColor = ContextCompat.getColor(context, R.color.background_scuro);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    if (c.isHighlighted()) {
                        int backgroundColor = ContextCompat.getColor(context, R.color.picture_selected);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                        // The header changes run while rows are being bound. For "video", both
                        // frame labels are set to the current page's frame count.
                        switch (c.getStringKey()) {
                            case "video":
                                MainActivity.getInstance().videoHeaderLayout.setVisibility(View.VISIBLE);
                                MainActivity.getInstance().pictureHeaderLayout.setVisibility(View.GONE);
                                MainActivity.getInstance().headerLayout.setVisibility(View.GONE);
                                MainActivity.getInstance().playPauseButton.setImageResource(R.drawable.play);
                                MainActivity.getInstance().frameCurrentLabel.setText(String.valueOf(Preferences.getFrameCount(
                                        Preferences.getCurrentPage())));
                                MainActivity.getInstance().frameTotalLabel.setText(String.valueOf(Preferences.getFrameCount(
                                        Preferences.getCurrentPage())));
                                MainActivity.getInstance().updateVideoButtons();
                                break;
                            case "picture":
                                MainActivity.getInstance().videoHeaderLayout.setVisibility(View.GONE);
                                MainActivity.getInstance().pictureHeaderLayout.setVisibility(View.GONE);
                                MainActivity.getInstance().headerLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        int backgroundColor = ContextCompat.getColor(context, R.color.background_chiaro);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        int backgroundColor = ContextCompat.getColor(context, R.color.background_scuro);
                        ib.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    }
                }
            }


        } catch (Exception ex) {
            // Errors are logged at level 0, which passes the level check for any non-negative
            // level_log.
            Logger.logDebug(context, Logger.formatLogEntry("OperazioneAdapter", "getView", "Errore: " + ex.getMessage()), (short) 0);
        }
        return v;
    }


}
