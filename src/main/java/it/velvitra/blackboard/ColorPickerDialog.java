/*
 * Shows a dialog with a grid of square swatches, four rows of eight, and passes the tapped color
 * to the listener given at construction. The top row is a grey ramp. The other rows step through
 * eight hues 45 degrees apart, at full color, half saturation and 60% brightness. Only a swatch
 * whose ARGB value exactly equals the initial color is drawn half transparent.
 */
package it.velvitra.blackboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

/**
 * Dialog per scegliere un colore da una griglia: grigi e otto tinte in tre gradazioni.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Chi riceve il colore scelto.
     */
    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    private final ColorChangeListener listener;
    private final int initialColor;

    public ColorPickerDialog(Context context, ColorChangeListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(8);
        // 40 dp converted to pixels, so a density of 2.0 gives 80 px squares.
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 8; column++) {
                // Row 0 has brightness column/7, running from black at column 0 to white at column
                // 7; in the other rows column 4 gives hue 180.
                final int color = row == 0 ? Color.HSVToColor(new float[]{0, 0, column / 7f})
                        : Color.HSVToColor(new float[]{column * 45f, row == 2 ? 0.5f : 1f, row == 3 ? 0.6f : 1f});
                View swatch = new View(getContext());
                swatch.setBackgroundColor(color);
                // il colore di partenza resta evidenziato
                swatch.setAlpha(color == initialColor ? 0.5f : 1f);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener gets the color before the dialog closes.
                        listener.onColorChanged(color);
                        dismiss();
                    }
                });
                grid.addView(swatch, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
            }
        }
        setContentView(grid);
    }
}
