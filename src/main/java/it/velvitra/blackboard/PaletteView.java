/*
 * Drives the board's tool palette. It inflates the palette layout and wires its swatches, tool
 * buttons, switches, seek bar and operation spinner, then keeps them in step with the drawing view
 * held by MainActivity. initPalette reads the current operation and its instruments from
 * Preferences.getOperationStore(), shows only the sections that operation uses, and restores
 * colour, size and style through adjustUi, applyColor and applyDimension. Each user change lands
 * in shared fields (selectedColor, selectedStroke, selectedShape, styleFlags, the seek bar
 * progress) and then reaches applyUpdate. applyUpdate either stores the values as defaults and
 * restarts the matching drawing-view mode, or, when an element is selected, writes the edited copy
 * into the page's action list. The initialized flag is cleared while initPalette restores
 * controls, so the listeners those restores fire do not write anything back.
 */
package it.velvitra.blackboard;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ColorPickerDialog.ColorChangeListener so the dialog opened from the picker swatch
 * reports its result through onColorChanged. Construction needs MainActivity.getInstance() to be
 * available already, because initViews reads its toolbarController and the listeners reach the
 * instance on every click.
 */
public class PaletteView extends FrameLayout implements ColorPickerDialog.ColorChangeListener {

    /**
     * Gate read by applyUpdate: while false, applyUpdate skips every write and only refreshes the
     * drawing view. initPalette sets it false before restoring controls and back to true once the
     * restore has finished without an exception.
     */
    private boolean initialized = true;

    /**
     * Element being edited, built by drawingView.createAction for the selected index. When null,
     * palette changes become the stored defaults of the current operation instead of changing an
     * existing element.
     */
    private BoardAction selectedElement;
    /**
     * String key of the current operation, set by initPalette. The switches in initPalette and
     * applyUpdate branch on it, and the seek bar label uses the suffix ms when it is video and dp
     * otherwise.
     */
    private String operation;
    /**
     * Colour that the next applyUpdate stores or applies. It is set by swatch clicks, by the
     * picker dialog through onColorChanged and by applyColor.
     */
    private int selectedColor;
    /**
     * Last size handed to applyDimension, in the units shown by the seek bar label.
     */
    private int dimension;
    /**
     * Key of the chosen shape (line, rectangle, circle, square, triangle, ellipse), used as the
     * instrument key by adjustUi and applyUpdate.
     */
    private String selectedShape;
    /**
     * Key of the chosen drawing stroke (pen, highlighter, chalk), used as the instrument key by
     * adjustUi and applyUpdate.
     */
    private String selectedStroke;
    /**
     * Offset between seek bar progress and the displayed value, value = minValue + progress.
     * adjustUi replaces it with the minimum of the operation or instrument being shown.
     */
    private int minValue = 2;

    /**
     * Helper taken from MainActivity's toolbarController. It is used for the handleFreeLicense
     * gate, swatch painting, dp and pixel conversion, neutral colour checks and the bitmap behind
     * the text shader.
     */
    private BlackboardUtility viewHelper;

    /**
     * Level passed to Logger.logDebug for normal entries. initViews replaces the default with
     * Logger.checkLogClass for this class, while every catch block in the class logs at level 0.
     */
    private short logLevel = 9;

    /**
     * All three constructors call initViews after the FrameLayout constructor, so the palette is
     * wired the same way whether it is created in code or inflated from XML.
     */
    public PaletteView(Context context) {
        super(context);
        initViews();
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns the spinner position whose Operation has operationId equal to value. It scans from
     * position 0 and stops at the first match. When nothing matches, or an item is not an
     * Operation and the cast throws, it returns 5. Example: items with ids 4, 9 and 11 and value 9
     * give 1, while value 7 gives 5.
     */
    private int findItemIndex(Spinner myItems, int value)
    {
        // Position returned when the scan finds no match; initPalette passes the result straight
        // to setSelection.
        int returnValue = 5;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "getIndex", ""), logLevel);
            for (int i = 0; i < myItems.getCount(); i++) {
                if (((Operation) myItems.getItemAtPosition(i)).getOperationId() == value) {
                    returnValue = i;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "getIndex", "Errore: " + ex.getMessage()), (short) 0);
        }
        return returnValue;
    }

    /**
     * Inflates the palette layout into this view, looks up every control and attaches the
     * listeners. Everything runs inside one try, so an exception at any step is logged and the
     * controls after that point are left without listeners.
     */
    private void initViews(){
        try {
        // logLevel is read first so the logDebug calls that follow already use the level
        // configured for this class.
        logLevel = Logger.checkLogClass(getContext(), "PaletteView");
        // viewHelper must be set before any listener can run, since most handlers call
        // viewHelper.handleFreeLicense before changing anything.
        viewHelper = MainActivity.getInstance().toolbarController;
        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "initView", ""), logLevel);
        // inflate attaches R.layout.palette_view as children of this FrameLayout. Every
        // findViewById call below depends on it having run first.
        inflate(getContext(), R.layout.palette_view, this);

        // Section containers that initPalette shows or hides for each operation.
        layoutShapes = (RelativeLayout)findViewById(R.id.layoutShapes);
        layoutPointer = (RelativeLayout)findViewById(R.id.layoutPointer);
        layoutStyles = (RelativeLayout)findViewById(R.id.layoutStyles);
        layoutStrokes = (RelativeLayout)findViewById(R.id.layoutTratti);
        layoutDimension = (RelativeLayout)findViewById(R.id.layoutDimension);
        layoutColours = (RelativeLayout)findViewById(R.id.layoutColours);
        layoutForme = (LinearLayout)findViewById(R.id.layoutForme);
        layoutTools = (LinearLayout)findViewById(R.id.layoutStrumenti);
        layoutSwitch = (RelativeLayout)findViewById(R.id.layoutSwitch);
        layoutEraser = (RelativeLayout)findViewById(R.id.layoutEraser);

        // Labels rewritten by initPalette and by the click handlers: switch title, stroke title,
        // shape title, seek bar title and the live seek value.
        switchTitle = (TextView)findViewById(R.id.lblSwitchTitle);
        trattiTitle = (TextView)findViewById(R.id.lblTrattiTitle);
        shapeTitle = (TextView)findViewById(R.id.lblShapeTitle);
        seekTitle = (TextView)findViewById(R.id.lblSeekTitle);
        seekValue = (TextView)findViewById(R.id.lblSeekValue);

        // The six fixed swatches map to Color.BLACK, RED, BLUE, GREEN, MAGENTA and YELLOW in
        // onColorsClicked and applyColor. The seventh button reuses or picks a custom colour.
        blackButton = (ImageButton)findViewById(R.id.btnNero);
        redButton = (ImageButton)findViewById(R.id.btnRosso);
        blueButton = (ImageButton)findViewById(R.id.btnBlu);
        greenButton = (ImageButton)findViewById(R.id.btnVerde);
        violetButton = (ImageButton)findViewById(R.id.btnViola);
        yellowButton = (ImageButton)findViewById(R.id.btnGiallo);
        colorPickerButton = (ImageButton)findViewById(R.id.btnColorPicker);

            // Shared handler for all seven swatches. It only stops the timer. onColorsClicked
            // restarts it at its own end, and when the picker dialog opens instead, onColorChanged
            // restarts it after a colour is chosen.
            View.OnClickListener colorsClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onColorsClicked(view);
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            };
            // One listener instance serves every swatch, so onColorsClicked tells them apart by
            // view id.
            redButton.setOnClickListener(colorsClick);
            blackButton.setOnClickListener(colorsClick);
            blueButton.setOnClickListener(colorsClick);
            greenButton.setOnClickListener(colorsClick);
            violetButton.setOnClickListener(colorsClick);
            yellowButton.setOnClickListener(colorsClick);
            colorPickerButton.setOnClickListener(colorsClick);

        // Shape buttons. Each listener below stops the MainActivity timer, runs its handler and
        // restarts the timer, and any exception is logged at level 0.
        lineButton = (ImageButton)findViewById(R.id.btnLine);
        rectangleButton = (ImageButton)findViewById(R.id.btnRectangle);
        circleButton = (ImageButton)findViewById(R.id.btnCircle);
        squareButton = (ImageButton)findViewById(R.id.btnSquare);
        triangleButton = (ImageButton)findViewById(R.id.btnTriangle);
        ellipseButton = (ImageButton)findViewById(R.id.btnEllipse);
            // Choosing line also unchecks and disables the fill switch inside onLineClicked.
            lineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onLineClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            rectangleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onRectangleClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            circleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onCircleClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            squareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onSquareClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            triangleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onTriangleClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            // The ellipse button still gets its listener even when it is hidden on older API
            // levels further down.
            ellipseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onEllipseClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        // Text style toggles. Each one flips one entry of styleFlags: 0 for bold, 1 for italic, 2
        // for underline.
        boldButton = (ImageButton)findViewById(R.id.btnBold);
        italicButton = (ImageButton)findViewById(R.id.btnItalic);
        underlineButton = (ImageButton)findViewById(R.id.btnUnderline);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity.getInstance().stopTimer();
                    onBoldClicked(view);
                    MainActivity.getInstance().startTimer();
                } catch (Exception ex) {
                    Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                }
            }
        });
            italicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onItalicClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            underlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onUnderlineClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        // Stroke buttons for the drawing operation. The keys they set (pen, highlighter, chalk)
        // are the instrument keys passed to adjustUi and stored by applyUpdate.
        pencilButton = (ImageButton)findViewById(R.id.btnPencil);
        highlighterButton = (ImageButton)findViewById(R.id.btnHighlighter);
        chalkButton = (ImageButton)findViewById(R.id.btnChalk);
            pencilButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onPencilClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            highlighterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onHighlighterClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            chalkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onChalkClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        // initPalette and onPinClicked tie the expander's visibility to lock_palette, and
        // initPalette also hides it while an element is selected.
        expander = (ImageView)findViewById(R.id.expander);
        // The pin button flips the lock_palette setting, and the anchor button below flips
        // anchor_palette.
        pinButton = (ImageButton)findViewById(R.id.btnPinUnPin);
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onPinClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
        anchorButton = (ImageButton)findViewById(R.id.btnAnchor);
            anchorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onAnchorClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        // Operation spinner and the four switches: frames for video, fill and apply for shapes,
        // visible for the pointer.
        operationSpinner = (Spinner)findViewById(R.id.operazione);
        framesSwitch = (SwitchCompat)findViewById(R.id.swcSwitch);
        fillSwitch = (SwitchCompat)findViewById(R.id.swcFill);
        applySwitch = (SwitchCompat) findViewById(R.id.swcApply);
        visibleSwitch = (SwitchCompat) findViewById(R.id.swcVisible);
            // Fill switch listener. When handleFreeLicense returns true, the stored fill setting
            // is forced to false and the switch unchecked, which fires this listener again if the
            // state actually changed. Otherwise the new style goes to the selected element's
            // paint. The seek bar is disabled while fill is on, the same rule initPalette applies
            // to shapes, and applyUpdate stores or writes back the result.
            fillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        if (viewHelper.handleFreeLicense(true, false)) {
                            Preferences.setSetting("fill", false);
                            fillSwitch.setChecked(false);
                        }
                        else
                        {
                            if (selectedElement != null)
                            {
                                selectedElement.getPaint().setStyle(isChecked ? Paint.Style.FILL : Paint.Style.STROKE);
                            }
                            seekBar.setEnabled(!isChecked);
                            applyUpdate();
                        }
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCheckedChanged", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            // Apply switch listener. On the gated path the switch is forced back on and stored as
            // true. applyUpdate runs on both paths, and for a shape with no selection it stores
            // the switch state under "apply".
            applySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        if (viewHelper.handleFreeLicense(true, false)) {
                            Preferences.setSetting("apply", true);
                            applySwitch.setChecked(true);
                        }
                        applyUpdate();
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCheckedChanged", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });
            // Frames switch for the video operation. It stores frames_info and shows or hides
            // MainActivity's videoLeftLayout to match, and on the gated path both are forced off.
            // Calling setChecked with the value the switch already holds fires no second callback.
            framesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        if (viewHelper.handleFreeLicense(true, false)) {
                            Preferences.setSetting("frames_info", false);
                            framesSwitch.setChecked(false);
                            MainActivity.getInstance().videoLeftLayout.setVisibility(GONE);
                        } else {
                            Preferences.setSetting("frames_info", isChecked);
                            framesSwitch.setChecked(isChecked);
                            MainActivity.getInstance().videoLeftLayout.setVisibility(isChecked ? VISIBLE : GONE);
                        }
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCheckedChanged", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        // Seek bar listener. fromUser is not checked, so it also runs for programmatic setProgress
        // calls such as the one in applyDimension. That is why applyUpdate tests initialized
        // before writing.
        SeekBar.OnSeekBarChangeListener seekValuePositionListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                try {
                    MainActivity.getInstance().stopTimer();
                    // The displayed value is offset by minValue. With minValue 2 and progress 8
                    // the label reads 10dp, or 10ms while the operation is video.
                    int value = minValue + progress;
                    seekValue.setText(value 	+
                            (operation.equalsIgnoreCase("video") ? "ms" : "dp"));
                    Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onProgressChanged", "value: " + value), logLevel);
                    if (selectedElement != null)
                    {
                        // The width is stored in pixels through dpToPx. For a text element the
                        // same value also becomes the text size, and adjustText then rebuilds the
                        // glyph outline at the new size.
                        selectedElement.getPaint().setStrokeWidth(viewHelper.dpToPx(value));
                        if (selectedElement.getShapeType().equals(BlackboardView.ShapeType.TEXT))
                        {
                            selectedElement.getPaint().setTextSize(viewHelper.dpToPx(value));
                            adjustText();
                        }
                    }
                    applyUpdate();
                    MainActivity.getInstance().startTimer();
                } catch (Exception ex) {
                    Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onProgressChanged", "Errore: " + ex.getMessage()), (short) 0);
                }
            }
            // Only progress changes matter; the start and stop of a touch are ignored.
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        // The listener object is built before the seek bar is looked up and attached right after,
        // so no seek bar event can arrive before the view is wired.
        seekBar = (SeekBar) findViewById(R.id.seekBarValue);
        seekBar.setOnSeekBarChangeListener(seekValuePositionListener);

            // The ellipse tool is shown only on API level 21 (Lollipop) and above, and is hidden
            // below it.
            ellipseButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? VISIBLE : GONE);

            // Restored from the overlay setting before the switch's own listener is attached at
            // the end of this method, so this setChecked triggers no listener.
            visibleSwitch.setChecked((boolean)Preferences.getSetting("overlay"));

        // setTransformationMethod(null) drops any text transformation the theme applies to the
        // button, such as all caps, so the label keeps the casing of its resource.
        clearAllButton = (Button)findViewById(R.id.btnClearAll);
        clearAllButton.setTransformationMethod(null);
            // Clear-all stops and restarts the timer around its handler. The clear-cache listener
            // below only stops it, and the clear-page listener touches the timer at neither end.
            clearAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onClearAllClicked(view);
                        MainActivity.getInstance().startTimer();
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        clearCacheButton = (Button)findViewById(R.id.btnClearCache);
        clearCacheButton.setTransformationMethod(null);
            clearCacheButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.getInstance().stopTimer();
                        onClearCacheClicked(view);
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

        clearPageButton = (Button)findViewById(R.id.btnClearPage);
        clearPageButton.setTransformationMethod(null);
            clearPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        btnClearPage(view);
                    } catch (Exception ex) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClick", "Errore: " + ex.getMessage()), (short) 0);
                    }
                }
            });

            // Spinner rows come from the operation store's getOperations(false), wrapped in an
            // OperationAdapter created with the "Palette" tag. findItemIndex later casts these
            // rows back to Operation.
            List<Operation> listaOperazioni = Preferences.getOperationStore().getOperations(false);
        OperationAdapter dataAdapter = new OperationAdapter(getContext(), listaOperazioni, "Palette");
        operationSpinner.setAdapter(dataAdapter);
        // One SpinnerInteractionListener instance receives both the touch events and the item
        // selections of the spinner. The visible switch gets the same pairing with a
        // SwitchVisibleListener built on viewHelper.
        spinnerListener = new SpinnerInteractionListener(getContext());
        operationSpinner.setOnTouchListener(spinnerListener);
        operationSpinner.setOnItemSelectedListener(spinnerListener);
        switchListener = new SwitchVisibleListener(getContext(), viewHelper);
        visibleSwitch.setOnTouchListener(switchListener);
        visibleSwitch.setOnCheckedChangeListener(switchListener);
    } catch (Exception ex) {
        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "initView", "Errore: " + ex.getMessage()), (short) 0);
    }
}

    /**
     * Rebuilds selectedElement from the drawing view's current selection, or clears it when
     * selectedIndex is -1 or lower. No control is updated here; initPalette is what brings the
     * palette in line with the new selection.
     */
    public void refreshSelection(){
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiornaSelect", ""), logLevel);
            if (MainActivity.getInstance().drawingView.selectedIndex > -1) {
                    selectedElement = MainActivity.getInstance().drawingView.createAction(MainActivity.getInstance().drawingView.selectedIndex);
            }
            else
                selectedElement = null;
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiornaSelect", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Section containers toggled per operation by initPalette. layoutForme holds the shape buttons
     * and is hidden while an element is selected.
     */
    private RelativeLayout layoutShapes;
    private RelativeLayout layoutPointer;
    private RelativeLayout layoutStyles;
    private RelativeLayout layoutStrokes;
    private RelativeLayout layoutDimension;
    private RelativeLayout layoutEraser;
    private RelativeLayout layoutSwitch;
    /**
     * Colour section; unlike the other sections this field is public.
     */
    public RelativeLayout layoutColours;
    private LinearLayout layoutForme;
    private LinearLayout layoutTools;

    /**
     * Labels, clear buttons and tool buttons looked up in initViews. They stay null until
     * initViews has passed their lookup.
     */
    private TextView trattiTitle = null;
    private TextView seekTitle = null;
    private TextView seekValue = null;
    private TextView shapeTitle = null;
    private TextView switchTitle = null;
    private SwitchCompat framesSwitch = null;
    private Button clearAllButton = null;
    private Button clearCacheButton = null;
    private Button clearPageButton = null;
    private ImageButton lineButton = null;
    private ImageButton rectangleButton = null;
    private ImageButton squareButton = null;
    private ImageButton circleButton = null;
    private ImageButton triangleButton = null;
    private ImageButton ellipseButton = null;
    private ImageButton boldButton = null;
    private ImageButton italicButton = null;
    private ImageButton underlineButton = null;
    private ImageButton pencilButton = null;
    private ImageButton highlighterButton = null;
    private ImageButton chalkButton = null;
    private ImageButton pinButton = null;
    private ImageButton anchorButton = null;

    /**
     * Indicator shown only while lock_palette is on and no element is selected.
     */
    private ImageView expander = null;

    /**
     * The spinner shows the operations, and operationData is the operation loaded by initPalette,
     * whose id selects the spinner row.
     */
    private Spinner operationSpinner = null;
    private Operation operationData = null;
    private SpinnerInteractionListener spinnerListener;

    /**
     * Size control. Its progress is zero-based, and the real value is progress + minValue.
     */
    public SeekBar seekBar = null;

    /**
     * Fill and apply switches are used by the shape operation; the visible switch holds the
     * pointer's overlay setting.
     */
    private SwitchCompat fillSwitch = null;
    private SwitchCompat applySwitch = null;
    public SwitchCompat visibleSwitch = null;
    private SwitchVisibleListener switchListener;

    private ImageButton blackButton = null;
    private ImageButton redButton = null;
    private ImageButton blueButton = null;
    private ImageButton greenButton = null;
    private ImageButton violetButton = null;
    private ImageButton yellowButton = null;
    private ImageButton colorPickerButton = null;

    /**
     * Last BitmapShader built by adjustText for MainActivity's inputText.
     */
    private Shader textShader;
    /**
     * Text style flags by index: 0 bold, 1 italic, 2 underline. The array always holds three
     * entries and is read as plain booleans through unboxing.
     */
    private Boolean[] styleFlags = {false, false, false};

    /**
     * True while the picker swatch holds the current colour. onColorsClicked uses it to decide
     * whether a tap on the picker swatch reopens the dialog or first reuses the stored custom
     * colour.
     */
    private boolean colorPicked = false;

    /**
     * Callback from ColorPickerDialog. Any int except Integer.MAX_VALUE is accepted, and opaque
     * ARGB colours are negative ints, so the check lets them through. The colour becomes
     * selectedColor and the stored color_picker setting. The picker swatch ends up as the only
     * highlighted one, and the colour reaches the selected element before applyUpdate stores or
     * writes it back.
     */
    @Override
    public void onColorChanged(int color) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "colorChanged", ""), logLevel);
            if (color < Integer.MAX_VALUE) {
                selectedColor = color;
                Preferences.setSetting("color_picker", color);
                viewHelper.setPaletteColor(blackButton, false, Color.BLACK);
                viewHelper.setPaletteColor(redButton, false, Color.RED);
                viewHelper.setPaletteColor(blueButton, false, Color.BLUE);
                viewHelper.setPaletteColor(greenButton, false, Color.GREEN);
                viewHelper.setPaletteColor(violetButton, false, Color.MAGENTA);
                viewHelper.setPaletteColor(yellowButton, false, Color.YELLOW);
                viewHelper.setPaletteColor(colorPickerButton, true, color);
                colorPicked = true;
                if (selectedElement != null) {
                    selectedElement.getPaint().setColor(selectedColor);
                }
                applyUpdate();
                // Restarts the timer that the swatch listener stopped before the dialog was shown,
                // since onColorsClicked returns early on both dialog paths without restarting it.
                MainActivity.getInstance().startTimer();
            }
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "colorChanged", "color: " + color), logLevel);
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "colorChanged", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Does nothing when handleFreeLicense returns true. Otherwise it flips the bold flag and tints
     * the button picture_selected when on or background_scuro when off. adjustText rebuilds the
     * selected text first, so the path applyUpdate writes back already uses the new typeface.
     */
    public void onBoldClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnBold", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                styleFlags[0] = !styleFlags[0];
                boldButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[0] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                adjustText();
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnBold", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Loads limits and defaults, either from the instrument named by key when blackBoard is
     * "strumenti", or from the operation returned for an empty key, the same lookup initPalette
     * uses for the current operation. It resets the seek bar range, reads colour and size from the
     * selected element when one exists, and passes both to applyColor and applyDimension. It has
     * no try of its own, so its exceptions reach the caller's catch.
     */
    public void adjustUi(String blackBoard, String key) {
        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiustaUI", ""), logLevel);
        Operation op = blackBoard.equalsIgnoreCase("strumenti") ? Preferences.getOperationStore().getInstrument(key) : Preferences.getOperationStore().getOperation("");
        minValue = op.getMin();
        // The range is zero-based and offset by minValue: with min 2 and max 50 the bar gets max
        // 48, and progress 0 stands for 2. Setting the max before applyDimension calls setProgress
        // keeps the new progress from being clamped to the previous tool's range.
        seekBar.setMax(op.getMax() - minValue);
        int color = op.getColor();
        int val = op.getSize();
        if (selectedElement != null) {
            if (selectedElement.getShapeType().equals(BlackboardView.ShapeType.TEXT)) {
                // For a selected text element the style flags are rebuilt from the paint's
                // typeface. With a null typeface, bold and italic keep whatever values they had
                // before.
                if (selectedElement.getPaint().getTypeface() != null) {
                    styleFlags[0] = false; //bold
                    styleFlags[1] = false; //italic
                    styleFlags[2] = false; //underline
                    // Typeface.NORMAL matches no case and leaves bold and italic at the false set
                    // just above.
                    switch (selectedElement.getPaint().getTypeface().getStyle()) {
                        case Typeface.BOLD:
                            styleFlags[0] = true;
                            styleFlags[1] = false;
                            break;
                        case Typeface.ITALIC:
                            styleFlags[0] = false;
                            styleFlags[1] = true;
                            break;
                        case Typeface.BOLD_ITALIC:
                            styleFlags[0] = true;
                            styleFlags[1] = true;
                            break;
                    }
                }
                // Underline leaves no trace in the typeface, so it is read back from the path.
                // adjustText adds a rectangle under each line when underlining, and an addRect
                // entry among the recorded commands sets the flag. This check only ever sets the
                // flag, never clears it.
                if (selectedElement.getPath().getCommands().contains("addRect"))
                    styleFlags[2] = true;
            }
            // The element's own colour and width replace the stored defaults. The width is cast to
            // int before the pixel-to-dp conversion, so 10.7px is passed as 10.
            color = selectedElement.getPaint().getColor();
            val = viewHelper.pxToDp((int) selectedElement.getPaint().getStrokeWidth());
        }
        applyColor(color);
        applyDimension(val);
    }

    /**
     * Rebuilds the whole palette for the current operation, restoring every control from stored
     * settings or from the selected element. Call it after the operation or the selection changes.
     * initialized stays false while it works, so the seek bar, switch and swatch listeners fired
     * by the restore do not write anything back.
     */
    public void initPalette() {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "initPalette", ""), logLevel);

            // The pin and anchor icons mirror the lock_palette and anchor_palette settings that
            // onPinClicked and onAnchorClicked flip.
            if ((boolean) Preferences.getSetting("lock_palette"))
                pinButton.setImageResource(R.drawable.hide);
            else pinButton.setImageResource(R.drawable.show);

            if ((boolean) Preferences.getSetting("anchor_palette"))
                anchorButton.setImageResource(R.drawable.unlock);
            else anchorButton.setImageResource(R.drawable.lock);

            initialized = false;
            // The operation returned for an empty key is treated as the current one. Its string
            // key drives the section switch below and its id picks the spinner row.
            operationData = Preferences.getOperationStore().getOperation("");
            operation = operationData.getStringKey();
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCreate", "oper: " + operation), logLevel);
            // Instruments of the current operation. The first entry is the active stroke for
            // drawing and the active shape for shape, and for text every entry named bold, italic
            // or underline turns its flag on.
            List<Operation> listaTratti = Preferences.getOperationStore().getOperationInstruments();
            // An element is edited when one is selected or the picture view is visible. The
            // operation spinner is then disabled and the expander hidden. Otherwise the spinner is
            // enabled and the expander shown only while lock_palette is on.
            if (MainActivity.getInstance().drawingView.selectedIndex > -1 || (MainActivity.getInstance().pictureView.getVisibility() == VISIBLE)) {
                selectedElement = MainActivity.getInstance().drawingView.createAction(MainActivity.getInstance().drawingView.selectedIndex);
                operationSpinner.setEnabled(false);
                expander.setVisibility(INVISIBLE);
            } else {
                operationSpinner.setEnabled((boolean) Preferences.getSetting("lock_palette"));
                selectedElement = null;
                expander.setVisibility((boolean) Preferences.getSetting("lock_palette") ? VISIBLE : INVISIBLE);
            }
            layoutTools.setVisibility(VISIBLE);

            // When getOperationInstruments returns null, the spinner, titles and sections keep
            // whatever state they had before this call.
            if (listaTratti != null) {
                seekTitle.setText(getContext().getString(R.string.dim));
                // Moves the spinner to the row whose operation id matches, or to row 5 when
                // findItemIndex finds none.
                operationSpinner.setSelection(findItemIndex(operationSpinner, operationData.getOperationId()));
                seekBar.setEnabled(true);

                // Each case shows the sections its operation uses and hides the rest. adjustUi
                // runs inside the case so the seek bar range and the swatches follow the operation
                // or instrument just chosen.
                switch (operation) {
                    case "drawing":
                        getContext().getString(R.string.drawing);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutSwitch.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutColours.setVisibility(VISIBLE);
                        layoutStrokes.setVisibility(VISIBLE);
                        layoutDimension.setVisibility(VISIBLE);
                        // The first instrument is the active stroke. An empty list makes get(0)
                        // throw, and the rest of the restore is skipped.
                        selectedStroke = listaTratti.get(0).getStringKey();
                        // Highlights the chosen stroke button and names it in bold in the stroke
                        // title. An unknown key leaves the buttons and the title as they were.
                        switch (selectedStroke) {
                            case "pen":
                                trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.pencil) + "</b>"));
                                pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                                highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                break;
                            case "highlighter":
                                trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.highlighter) + "</b>"));
                                pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                                chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                break;
                            case "chalk":
                                trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.chalk) + "</b>"));
                                pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                                break;
                        }
                        // adjustUi comes after selectedStroke is set because it looks up that
                        // instrument's limits, colour and size.
                        adjustUi("strumenti", selectedStroke);
                        break;
                    // The eraser shows only the size bar, its own section and the clear-all and
                    // clear-cache buttons; the clear-page button stays hidden here as in every
                    // other case.
                    case "eraser":
                        getContext().getString(R.string.eraser);
                        adjustUi("operazione", operation);
                        layoutEraser.setVisibility(VISIBLE);
                        layoutDimension.setVisibility(VISIBLE);
                        clearAllButton.setVisibility(VISIBLE);
                        clearCacheButton.setVisibility(VISIBLE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutSwitch.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutColours.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        break;
                    // Video reuses the size bar as a control titled with R.string.speed and
                    // labelled in ms, and shows the frames switch. Restoring framesSwitch can fire
                    // its listener, which stores frames_info and sets videoLeftLayout's
                    // visibility.
                    case "video":
                        getContext().getString(R.string.video);
                        adjustUi("operazione", operation);
                        seekTitle.setText(getContext().getString(R.string.speed));
                        layoutSwitch.setVisibility(VISIBLE);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutDimension.setVisibility(VISIBLE);
                        layoutColours.setVisibility(GONE);
                        switchTitle.setText(getContext().getString(R.string.frames));
                        framesSwitch.setChecked((boolean) Preferences.getSetting("frames_info"));
                        break;
                    // With a selection, the apply switch is hidden and fill reflects the element's
                    // paint style. Without one, both switches come from the stored "apply" and
                    // "fill" settings. Fill is disabled for the line shape, and the size bar is
                    // disabled while fill is on.
                    case "shape":
                        getContext().getString(R.string.shape);
                        selectedShape = listaTratti.get(0).getStringKey();
                        adjustUi("strumenti", selectedShape);
                        fillSwitch.setEnabled(!selectedShape.equalsIgnoreCase("line"));
                        if (selectedElement != null) {
                            applySwitch.setVisibility(GONE);
                            fillSwitch.setChecked((selectedElement.getPaint().getStyle() == Paint.Style.FILL));
                        } else {
                            applySwitch.setVisibility(VISIBLE);
                            applySwitch.setChecked((boolean) Preferences.getSetting("apply"));
                            fillSwitch.setChecked((boolean) Preferences.getSetting("fill"));
                        }
                        seekBar.setEnabled(!fillSwitch.isChecked());
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCreate", "selectedShape: " + selectedShape), logLevel);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(VISIBLE);
                        layoutEraser.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutSwitch.setVisibility(GONE);
                        layoutDimension.setVisibility(VISIBLE);
                        layoutColours.setVisibility(VISIBLE);
                        // All six shape buttons are dimmed first, so only the button matched below
                        // ends up highlighted. An unknown shape key leaves every button dimmed and
                        // the title as an empty bold string.
                        lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                        // The shape buttons are shown only when nothing is selected, so a selected
                        // element's shape type cannot be switched from here.
                        layoutForme.setVisibility(((MainActivity.getInstance().drawingView.selectedIndex == -1) ? VISIBLE : GONE));
                        switch (selectedShape) {
                            case "line":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_line) + "</b>"));
                                lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            case "circle":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_circle) + "</b>"));
                                circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            case "square":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_square) + "</b>"));
                                squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            case "triangle":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_triangle) + "</b>"));
                                triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            case "ellipse":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_ellipse) + "</b>"));
                                ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            case "rectangle":
                                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_rectangle) + "</b>"));
                                rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                                break;
                            default:
                                shapeTitle.setText(Html.fromHtml("<b></b>"));
                                break;
                        }
                        break;
                    // The flags are cleared first, then adjustUi takes them from a selected text
                    // element. The stored instruments supply them only when nothing is selected,
                    // and the three buttons are tinted from the final result.
                    case "text":
                        getContext().getString(R.string.text);
                        styleFlags[0] = false;
                        styleFlags[1] = false;
                        styleFlags[2] = false;
                        adjustUi("operazione", operation);
                        layoutSwitch.setVisibility(GONE);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutStyles.setVisibility(VISIBLE);
                        layoutColours.setVisibility(VISIBLE);
                        layoutDimension.setVisibility(VISIBLE);
                        if (MainActivity.getInstance().drawingView.selectedIndex == -1) {
                            for (int i = 0; i < listaTratti.size(); i++) {
                                switch (listaTratti.get(i).getStringKey()) {
                                    case "bold":
                                        styleFlags[0] = true;
                                        break;
                                    case "italic":
                                        styleFlags[1] = true;
                                        break;
                                    case "underline":
                                        styleFlags[2] = true;
                                        break;
                                }
                            }
                        }
                        boldButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[0] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                        italicButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[1] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                        underlineButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[2] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                        break;
                    // Filler uses colour only; the size section stays hidden.
                    case "filler":
                        getContext().getString(R.string.filler);
                        adjustUi("operazione", operation);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutSwitch.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutDimension.setVisibility(GONE);
                        layoutColours.setVisibility(VISIBLE);
                        break;
                    // Pointer shows its own section, restores the visible switch from the overlay
                    // setting, and disables the size bar while overlay is on.
                    case "pointer":
                        getContext().getString(R.string.pointer);
                        adjustUi("operazione", operation);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutPointer.setVisibility(VISIBLE);
                        layoutSwitch.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutColours.setVisibility(VISIBLE);
                        layoutDimension.setVisibility(VISIBLE);
                        visibleSwitch.setChecked((boolean) Preferences.getSetting("overlay"));
                        seekBar.setEnabled(!((boolean) Preferences.getSetting("overlay")));
                        break;
                    // An operation key matching no case hides every section.
                    default:
                        layoutSwitch.setVisibility(GONE);
                        clearAllButton.setVisibility(GONE);
                        clearCacheButton.setVisibility(GONE);
                        clearPageButton.setVisibility(GONE);
                        layoutShapes.setVisibility(GONE);
                        layoutPointer.setVisibility(GONE);
                        layoutStyles.setVisibility(GONE);
                        layoutEraser.setVisibility(GONE);
                        layoutStrokes.setVisibility(GONE);
                        layoutDimension.setVisibility(GONE);
                        layoutColours.setVisibility(GONE);
                        break;
                }
            }
            // Reached only when no step above threw. An exception skips it and leaves initialized
            // false, so later applyUpdate calls only refresh the drawing view until initPalette
            // completes.
            initialized = true;
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "initPalette", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Sets selectedColor and highlights the matching swatch, without touching the selected element
     * or calling applyUpdate. Every swatch is first drawn unselected, the picker swatch with the
     * stored color_picker value. A colour equal to one of the six fixed colours lights that
     * swatch. Otherwise the picker swatch is lit only when the colour equals color_picker, and
     * colorPicked records whether it was. Example: Color.RED lights the red swatch, while a custom
     * colour that differs from color_picker lights none and clears colorPicked.
     */
    public void applyColor(int color)
    {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaColore", ""), logLevel);
            selectedColor = color;
            int c_picker_color = (int)Preferences.getSetting("color_picker");
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onCreate", "selectedColor: " + selectedColor), logLevel);
            viewHelper.setPaletteColor(blackButton, false, Color.BLACK);
            viewHelper.setPaletteColor(redButton, false, Color.RED);
            viewHelper.setPaletteColor(blueButton, false, Color.BLUE);
            viewHelper.setPaletteColor(greenButton, false, Color.GREEN);
            viewHelper.setPaletteColor(violetButton, false, Color.MAGENTA);
            viewHelper.setPaletteColor(yellowButton, false, Color.YELLOW);
            viewHelper.setPaletteColor(colorPickerButton, false, c_picker_color);
            // Matching is exact on the full ARGB int, so a red with a different alpha falls
            // through to the default case. The fixed-colour cases leave colorPicked unchanged.
            switch (selectedColor) {
                case Color.BLACK:
                    viewHelper.setPaletteColor(blackButton, true, Color.BLACK);
                    break;
                case Color.RED:
                    viewHelper.setPaletteColor(redButton, true, Color.RED);
                    break;
                case Color.BLUE:
                    viewHelper.setPaletteColor(blueButton, true, Color.BLUE);
                    break;
                case Color.GREEN:
                    viewHelper.setPaletteColor(greenButton, true, Color.GREEN);
                    break;
                case Color.MAGENTA:
                    viewHelper.setPaletteColor(violetButton, true, Color.MAGENTA);
                    break;
                case Color.YELLOW:
                    viewHelper.setPaletteColor(yellowButton, true, Color.YELLOW);
                    break;
                default:
                    if (selectedColor == c_picker_color) {
                        viewHelper.setPaletteColor(colorPickerButton, true, c_picker_color);
                        colorPicked = true;
                    } else
                        colorPicked = false;
                    break;
            }
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaColore", "color: " +color),logLevel);
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaColore", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Same flow as the bold toggle, applied to styleFlags[1] and the italic button.
     */
    public void onItalicClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnItalic", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                styleFlags[1] = !styleFlags[1];
                italicButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[1] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                adjustText();
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnItalic", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Forwards to MainActivity.btnClearPage. The cast gives the null argument the static type View
     * for overload resolution.
     */
    public void btnClearPage(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearPage", ""), logLevel);
            MainActivity.getInstance().btnClearPage((View) null);
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearPage", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Rebuilds the selected element's path from its text, one glyph outline per line, and styles
     * MainActivity's inputText to match while it is visible. The typeface comes from styleFlags:
     * bold and italic together give BOLD_ITALIC, either alone gives its own style, and neither
     * gives NORMAL, all in the "Arial" family. Nothing happens without a selected element.
     */
    public void adjustText() {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiustaTesto", ""), logLevel);
            if (selectedElement != null) {
                RectF rect = new RectF();
                selectedElement.getPaint().setTypeface(styleFlags[0] ? (styleFlags[1] ? Typeface.create("Arial", Typeface.BOLD_ITALIC) : Typeface.create("Arial", Typeface.BOLD)) : (styleFlags[1] ? Typeface.create("Arial", Typeface.ITALIC) : Typeface.create("Arial", Typeface.NORMAL)));
                // The path is reset before the lines are added, so each call replaces the outline
                // instead of stacking a second copy on top.
                selectedElement.getPath().reset();
                // While the input box is visible its text replaces the element's text. An empty
                // box falls back to the segnaposto string, so the element still has an outline to
                // draw.
                if (MainActivity.getInstance().inputText.getVisibility() == VISIBLE)
                    selectedElement.setText(MainActivity.getInstance().inputText.getText().toString().equalsIgnoreCase("") ? getContext().getString(R.string.segnaposto) : MainActivity.getInstance().inputText.getText().toString());
                //android do not split text by line so I do the job
                String[] lines = selectedElement.getText().split("\n");
                // The density is only written to the log.
                float density = getResources().getDisplayMetrics().density;
                // Each line is laid out at the element's position and moved down by the font
                // spacing per line: with y 100 and spacing 40, lines start at 100, 140 and 180.
                for (int q = 0; q < lines.length; q++) {
                    DrawPath textPath = new DrawPath();
                    selectedElement.getPaint().getTextPath(lines[q].toString(), 0, lines[q].toString().length(), selectedElement.getPosition().x, ((selectedElement.getPosition().y + (q * selectedElement.getPaint().getFontSpacing()))), textPath);
                    // Underline adds a thin rectangle per line, from the line start to the right
                    // edge of its glyph bounds, shifted by drawingView.drawType on both axes and
                    // drawingView.hairline tall. With drawType 3 and hairline 2, a line at y 140
                    // gets a rectangle from y 143 to 145.
                    if (styleFlags[2])
                    {
                        textPath.computeBounds(rect, true);
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiustaTesto", "Density: "+density),logLevel);
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiustaTesto", "RectF ("+rect.left+","+rect.bottom+":"+rect.right+","+rect.bottom+")"),logLevel);
                        textPath.addRect(selectedElement.getPosition().x + MainActivity.getInstance().drawingView.drawType, (selectedElement.getPosition().y + (q * selectedElement.getPaint().getFontSpacing()) + MainActivity.getInstance().drawingView.drawType), rect.right + MainActivity.getInstance().drawingView.drawType, ((selectedElement.getPosition().y + (q * selectedElement.getPaint().getFontSpacing()) + MainActivity.getInstance().drawingView.drawType) + MainActivity.getInstance().drawingView.hairline), Path.Direction.CW);
                    }
                    selectedElement.getPath().addPath(textPath);
                }
                // The full text is stored on the path as well. adjustUi reads the commands of this
                // same path to tell whether underline was on.
                selectedElement.getPath().setText(selectedElement.getText());
                if (MainActivity.getInstance().inputText.getVisibility() == VISIBLE) {
                    MainActivity.getInstance().inputText.setTextColor(selectedElement.getPaint().getColor());
                    MainActivity.getInstance().inputText.setTypeface(styleFlags[0] ? (styleFlags[1] ? Typeface.create("Arial", Typeface.BOLD_ITALIC) : Typeface.create("Arial", Typeface.BOLD)) : (styleFlags[1] ? Typeface.create("Arial", Typeface.ITALIC) : Typeface.create("Arial", Typeface.NORMAL)));
                    // The input text is painted with a repeating shader made from
                    // R.drawable.selected. For non-neutral colours the bitmap is requested tinted
                    // with the element colour; for neutral ones it is requested untinted.
                    textShader = (viewHelper.isNeutralColor(selectedElement.getPaint().getColor()) ? new BitmapShader(viewHelper.getBitmapFromDrawable(R.drawable.selected, false, 0), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) : new BitmapShader(viewHelper.getBitmapFromDrawable(R.drawable.selected, true, selectedElement.getPaint().getColor()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    MainActivity.getInstance().inputText.getPaint().setShader(textShader);
                    // The text size is given in pixels, the unit the paint already holds, so the
                    // input box matches the drawn text.
                    MainActivity.getInstance().inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedElement.getPaint().getTextSize());
                    boolean lightBackground = viewHelper.hasLightBackground();
                    // Retrieve background Drawable and cast it to GradientDrawable
                    GradientDrawable gradientDrawable = (GradientDrawable) MainActivity.getInstance().inputText.getBackground().getCurrent();
                    if (gradientDrawable != null) {
                        // Dashed border using drawingView.strokeWidth, with dash and gap both
                        // drawingView.dashLength. It is coloured background_chiaro on light
                        // backgrounds and background_scuro otherwise.
                        gradientDrawable.setStroke(MainActivity.getInstance().drawingView.strokeWidth, (lightBackground ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro)), MainActivity.getInstance().drawingView.dashLength, MainActivity.getInstance().drawingView.dashLength);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "aggiustaTesto", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Records val, writes the label with the ms or dp suffix of the current operation, and moves
     * the seek bar to val - minValue: val 12 with minValue 2 gives progress 10. It relies on
     * adjustUi having set minValue and the bar's max first. When the progress changes, the seek
     * bar listener writes the width to a selected element and calls applyUpdate.
     */
    public void applyDimension(int val)
    {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaDimensione", ""), logLevel);
            dimension = val;
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaDimensione", "dimValue: " + dimension), logLevel);
            seekValue.setText(String.valueOf(dimension) + (operation.equalsIgnoreCase("video") ? "ms" : "dp"));
            seekBar.setProgress(dimension - minValue);
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "impostaDimensione", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Same flow as the bold toggle, applied to styleFlags[2]. The underline itself is drawn by the
     * rectangles adjustText adds under each line.
     */
    public void onUnderlineClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnItalic", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                styleFlags[2] = !styleFlags[2];
                underlineButton.setColorFilter(ContextCompat.getColor(getContext(), styleFlags[2] ? R.color.picture_selected : R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                adjustText();
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnUnderline", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Writes the palette state back. With no element selected it stores size, colour and key in
     * the operation store for the current operation and restarts the matching drawing-view mode.
     * With a selected element it replaces that element in the page's action list with
     * selectedElement. While initialized is false it returns before any write.
     */
    public void applyUpdate() {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", ""), logLevel);
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "oper: " + operation), logLevel);
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "selectedColor: " + selectedColor), logLevel);
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "selectedTratto: " + selectedStroke), logLevel);
            // progress + minValue is the displayed value, the same formula the seek bar listener
            // uses.
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "seekBarValue: " + String.valueOf(seekBar.getProgress() + minValue)), logLevel);
            if (!initialized) return;
            // A fresh Operation is built per call and carries only the fields the current mode
            // uses, keyed by stroke, shape or operation key.
            Operation selectedData = new Operation();
            switch (operation) {
                // Drawing stores the stroke's size and colour under the stroke key, then calls
                // applyBrush on the drawing view.
                case "drawing":
                    selectedData.setSize(seekBar.getProgress() + minValue);
                    selectedData.setColor(selectedColor);
                    selectedData.setStringKey(selectedStroke);
                    Preferences.getOperationStore().updateInstrument(selectedData);
                    MainActivity.getInstance().drawingView.applyBrush();
                    break;
                // The eraser stores size and colour under its operation key and also hands the
                // size straight to the drawing view with setSpessore.
                case "eraser":
                    selectedData.setSize(seekBar.getProgress()+minValue);
                    selectedData.setColor(selectedColor);
                    selectedData.setStringKey(operation);
                    if (initialized) {
                        Preferences.getOperationStore().updateOperation(selectedData);
                        MainActivity.getInstance().drawingView.setSpessore(selectedData.getSize());
                    }
                    break;
                // With a selection, shapes store nothing here; the selected-element block below
                // handles them. Without one, the fill and apply switch states go to settings
                // together with the shape instrument, and shape mode is restarted.
                case "shape":
                    if (selectedElement == null) {
                        Preferences.setSetting("fill", fillSwitch.isChecked());
                        Preferences.setSetting("apply", applySwitch.isChecked());
                        selectedData.setSize(seekBar.getProgress() + minValue);
                        selectedData.setColor(selectedColor);
                        selectedData.setStringKey(selectedShape);
                        Preferences.getOperationStore().updateInstrument(selectedData);
                        MainActivity.getInstance().drawingView.startShapeMode();
                    }
                    break;
                // Video stores only the size, shown on the bar in ms; no colour is kept for it.
                case "video":
                    selectedData.setSize(seekBar.getProgress() + minValue);
                    selectedData.setStringKey(operation);
                    Preferences.getOperationStore().updateOperation(selectedData);
                    break;
                // The filler stores only the colour, and only when no element is selected, before
                // restarting filler mode.
                case "filler":
                    if (selectedElement == null) {
                        selectedData.setColor(selectedColor);
                        selectedData.setStringKey(operation);
                        Preferences.getOperationStore().updateOperation(selectedData);
                        MainActivity.getInstance().drawingView.startFiller();
                    }
                    break;
                // Pointer always stores the visible switch state, size and colour, and applies the
                // size with setSpessore. When the helper reports a pending hint, the hint is
                // marked as shown. A failure there is logged by its own catch, so the
                // selected-element block below still runs.
                case "pointer":
                    Preferences.setSetting("overlay", visibleSwitch.isChecked());
                    selectedData.setSize(seekBar.getProgress()+minValue);
                    selectedData.setColor(selectedColor);
                    selectedData.setStringKey(operation);
                    Preferences.getOperationStore().updateOperation(selectedData);
                    MainActivity.getInstance().drawingView.setSpessore(selectedData.getSize());
                    if (viewHelper.isHintPending()) {
                        try {
                            // salvo il suggerimento visto
                            if (Preferences.getSettings() != null)
                                Preferences.getSettings().setHintShown(true);
                        } catch (Exception ex2) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "Errore: " + ex2.getMessage()), (short) 0);
                        }
                    }
                    break;
                // Runs when nothing is selected or the selection is still the placeholder text.
                // Size, colour and the three style flags then become the stored text defaults,
                // written as bold, italic and underline instruments whose highlighted value comes
                // from styleFlags 0, 1 and 2, before text mode restarts.
                case "text":
                    if ((selectedElement == null) || (selectedElement.getText().equalsIgnoreCase(getContext().getString(R.string.segnaposto)))) {
                        selectedData.setSize(seekBar.getProgress() + minValue);
                        selectedData.setColor(selectedColor);
                        selectedData.setStringKey(operation);
                        Preferences.getOperationStore().updateOperation(selectedData);
                        List<Operation> textStyle = new ArrayList<Operation>();
                        Operation textOperation = new Operation();
                        textOperation.setHighlighted(styleFlags[0]);
                        textOperation.setStringKey("bold");
                        textStyle.add(textOperation);
                        textOperation = new Operation();
                        textOperation.setHighlighted(styleFlags[1]);
                        textOperation.setStringKey("italic");
                        textStyle.add(textOperation);
                        textOperation = new Operation();
                        textOperation.setHighlighted(styleFlags[2]);
                        textOperation.setStringKey("underline");
                        textStyle.add(textOperation);
                        Preferences.getOperationStore().updateInstruments(textStyle);
                        MainActivity.getInstance().drawingView.startTextMode();
                    }
                    break;
            }
            // Write-back of an edited element. On the first edit of a selection (groupDepth 0 or
            // below) the original action stays in the list, flagged deleted and unselected, and
            // becomes the new element's parent, unless the element is placeholder text. Inside a
            // group, or for placeholder text, the current action is removed and the element
            // inherits its parent and child indexes. Either way selectedIndex then moves to the
            // page's last action and groupDepth grows by one.
            if (selectedElement != null) {
                if ((MainActivity.getInstance().drawingView.groupDepth <= 0) && ((!selectedElement.getShapeType().equals(BlackboardView.ShapeType.TEXT)) || (!selectedElement.getText().equalsIgnoreCase(getContext().getString(R.string.segnaposto))))) {
                    selectedElement.setParentIndex(MainActivity.getInstance().drawingView.selectedIndex);
                    Preferences.getAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex).setDeleted(true);
                    Preferences.getAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex).setSelected(false);
                } else {
                    selectedElement.setParentIndex(Preferences.getAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex).getParentIndex());
                    selectedElement.setChildIndex(Preferences.getAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex).getChildIndex());
                    Preferences.removeAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex);
                }
                MainActivity.getInstance().drawingView.adjustUndoRedo(selectedElement);
                // Runs before selectedIndex is reassigned, so it still addresses the original
                // action. Trace: with groupDepth 0 and selectedIndex 3, action 3 is flagged
                // deleted, adjustUndoRedo runs, and action 3's childIndex and selectedIndex both
                // become actionCount - 1, while groupDepth turns 1. The next edit takes the else
                // branch and removes that last action instead of flagging action 3 again.
                if (MainActivity.getInstance().drawingView.groupDepth == 0)
                    Preferences.getAction(Preferences.getCurrentPage(), MainActivity.getInstance().drawingView.selectedIndex).setChildIndex(Preferences.getActionCount(Preferences.getCurrentPage()) - 1);
                MainActivity.getInstance().drawingView.groupDepth++;
                MainActivity.getInstance().drawingView.selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                MainActivity.getInstance().drawingView.refreshUI();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "applyUpdate", "Errore: " + ex.getMessage()), (short) 0);
        }
        // Runs after the try even when the early return was taken, so controls restored by
        // initPalette still lead to a redraw.
        if (!initialized) MainActivity.getInstance().drawingView.refreshUI();
    }

    /**
     * Selects the line shape, loads its limits and defaults through adjustUi, then unchecks and
     * disables fill, the same rule the line case in initPalette applies. Unchecking fill can fire
     * the fill listener, which calls applyUpdate on its own. The line, rectangle and square
     * handlers are not behind handleFreeLicense; circle, triangle and ellipse are.
     */
    public void onLineClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnLine", ""), logLevel);
            selectedShape = "line";
            shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_line) + "</b>"));
            // adjustUi runs after selectedShape is set, because it looks up that shape's
            // instrument.
            adjustUi("strumenti", selectedShape);
            fillSwitch.setChecked(false);
            fillSwitch.setEnabled(false);
            lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
            circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            applyUpdate();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnLine", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Selects the rectangle shape. Fill is enabled but its checked state is kept, so an earlier
     * fill choice carries over to the new shape.
     */
    public void onRectangleClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnRectangle", ""), logLevel);
            selectedShape = "rectangle";
            shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_rectangle) + "</b>"));
            adjustUi("strumenti", selectedShape);
            fillSwitch.setEnabled(true);
            lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
            squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            applyUpdate();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnRectangle", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Circle selection, skipped entirely when handleFreeLicense returns true; otherwise the same
     * steps as the rectangle with the circle button highlighted.
     */
    public void onCircleClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnCircle", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                selectedShape = "circle";
                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_circle) + "</b>"));
                adjustUi("strumenti", selectedShape);
                fillSwitch.setEnabled(true);
                lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnCircle", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Square selection, ungated, with the same steps as the rectangle.
     */
    public void onSquareClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnSquare", ""), logLevel);
            selectedShape = "square";
            shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_square) + "</b>"));
            adjustUi("strumenti", selectedShape);
            fillSwitch.setEnabled(true);
            lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
            triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            applyUpdate();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnSquare", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Triangle selection, skipped entirely when handleFreeLicense returns true.
     */
    public void onTriangleClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnTriangle", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                selectedShape = "triangle";
                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_triangle) + "</b>"));
                adjustUi("strumenti", selectedShape);
                fillSwitch.setEnabled(true);
                lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnTriangle", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Ellipse selection, skipped entirely when handleFreeLicense returns true. Its button is
     * hidden below API level 21, so on those devices the handler cannot be reached by a tap.
     */
    public void onEllipseClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnEllipse", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                selectedShape = "ellipse";
                shapeTitle.setText(Html.fromHtml("<b>" + getContext().getString(R.string.radio_ellipse) + "</b>"));
                adjustUi("strumenti", selectedShape);
                fillSwitch.setEnabled(true);
                lineButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                circleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                rectangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                squareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                triangleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                ellipseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnEllipse", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Selects the pen stroke and loads its instrument defaults. Unlike the highlighter and chalk
     * handlers, it is not behind handleFreeLicense.
     */
    public void onPencilClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnPencil", ""), logLevel);
            selectedStroke = "pen";
            trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.pencil) + "</b>"));
            adjustUi("strumenti", selectedStroke);
            pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
            highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
            applyUpdate();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnPencil", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Highlighter stroke, skipped entirely when handleFreeLicense returns true.
     */
    public void onHighlighterClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnHighlighter", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                selectedStroke = "highlighter";
                trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.highlighter) + "</b>"));
                adjustUi("strumenti", selectedStroke);
                highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnHighlighter", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Chalk stroke, skipped entirely when handleFreeLicense returns true.
     */
    public void onChalkClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnChalk", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                selectedStroke = "chalk";
                trattiTitle.setText(Html.fromHtml(getContext().getString(R.string.tratto) + ": <b>" + getContext().getString(R.string.chalk) + "</b>"));
                adjustUi("strumenti", selectedStroke);
                chalkButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.picture_selected), android.graphics.PorterDuff.Mode.SRC_IN);
                pencilButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                highlighterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_scuro), android.graphics.PorterDuff.Mode.SRC_IN);
                applyUpdate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnChalk", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Maps the clicked swatch to selectedColor by view id; a null view selects red through the
     * default id. Fixed swatches set their colour and clear colorPicked. The picker swatch has
     * three paths: if it already holds the colour, the dialog reopens on the stored colour; if a
     * custom colour is stored but not active, that colour is reused without a dialog; if the
     * stored colour still equals the colorPicker resource, the dialog opens on that default. Both
     * dialog paths return early and finish in onColorChanged.
     */
    public void onColorsClicked(View view) {
        int selectedId = R.id.btnRosso;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColors", ""), logLevel);
            int c_picker_color = (int)Preferences.getSetting("color_picker");
            if (view != null) {
                // A view whose tag is missing or not an integer string throws here, and the click
                // ends in the catch with no colour change.
                Integer.parseInt(view.getTag().toString());
                selectedId = view.getId();
            }
            // Every swatch is drawn unselected first, so only the one chosen below is highlighted.
            viewHelper.setPaletteColor(blackButton, false, Color.BLACK);
            viewHelper.setPaletteColor(redButton, false, Color.RED);
            viewHelper.setPaletteColor(blueButton, false, Color.BLUE);
            viewHelper.setPaletteColor(greenButton, false, Color.GREEN);
            viewHelper.setPaletteColor(violetButton, false, Color.MAGENTA);
            viewHelper.setPaletteColor(yellowButton, false, Color.YELLOW);
            viewHelper.setPaletteColor(colorPickerButton, false, c_picker_color);
            // In shape mode, startShapeMode runs before the new colour is chosen, including on the
            // picker paths that return early.
            if (operation.equals("shape")) MainActivity.getInstance().drawingView.startShapeMode();
            switch (selectedId) {
                case R.id.btnNero:
                    selectedColor = Color.BLACK;
                    colorPicked = false;
                    viewHelper.setPaletteColor(blackButton, true, Color.BLACK);
                    break;
                case R.id.btnRosso:
                    selectedColor = Color.RED;
                    colorPicked = false;
                    viewHelper.setPaletteColor(redButton, true, Color.RED);
                    break;
                case R.id.btnBlu:
                    selectedColor = Color.BLUE;
                    colorPicked = false;
                    viewHelper.setPaletteColor(blueButton, true, Color.BLUE);
                    break;
                case R.id.btnVerde:
                    selectedColor = Color.GREEN;
                    colorPicked = false;
                    viewHelper.setPaletteColor(greenButton, true, Color.GREEN);
                    break;
                case R.id.btnViola:
                    selectedColor = Color.MAGENTA;
                    colorPicked = false;
                    viewHelper.setPaletteColor(violetButton, true, Color.MAGENTA);
                    break;
                case R.id.btnGiallo:
                    selectedColor = Color.YELLOW;
                    colorPicked = false;
                    viewHelper.setPaletteColor(yellowButton, true, Color.YELLOW);
                    break;
                case R.id.btnColorPicker:
                    if (colorPicked) {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColorPicker", "già selezionato"), logLevel);
                        viewHelper.setPaletteColor(colorPickerButton, true, c_picker_color);
                        new ColorPickerDialog(getContext(), this, c_picker_color).show();
                        return;
                    } else {
                        Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColorPicker", "non  selezionato"), logLevel);
                        // Worked flow: after a fixed colour, the first tap on the picker swatch
                        // reuses the stored custom colour, and a second tap, now with colorPicked
                        // true, opens the dialog.
                        if (c_picker_color != getResources().getColor(R.color.colorPicker)) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColorPicker", "avevo già scelto un colore"), logLevel);
                            colorPicked = true;
                            selectedColor = c_picker_color;
                            viewHelper.setPaletteColor(colorPickerButton, true, c_picker_color);
                        } else {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColorPicker", "non avevo mai scelto un colore"), logLevel);
                            new ColorPickerDialog(getContext(), this, getResources().getColor(R.color.colorPicker)).show();
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            // A filler element becomes a plain 2px stroke in the new colour, with its shader
            // cleared and its style set to STROKE. Text elements are rebuilt by adjustText so the
            // input box takes the new colour too.
            if (selectedElement != null) {
                selectedElement.getPaint().setColor(selectedColor);
                if (selectedElement.getShapeType().equals(BlackboardView.ShapeType.FILLER)) {
                    selectedElement.getPaint().setShader(null);
                    selectedElement.getPaint().setStyle(Paint.Style.STROKE);
                    selectedElement.getPaint().setStrokeWidth(2f);
                }
                if (selectedElement.getShapeType().equals(BlackboardView.ShapeType.TEXT)) {
                    adjustText();
                }
            }
            applyUpdate();
            // Restarts the timer that the shared swatch listener stopped.
            MainActivity.getInstance().startTimer();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnColors", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Delegates to MainActivity.clearAllAndRefresh; the palette keeps no state of its own about
     * the cleared content.
     */
    public void onClearAllClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearAll", ""), logLevel);
            MainActivity.getInstance().clearAllAndRefresh();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearAll", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Delegates to MainActivity.clearCache.
     */
    public void onClearCacheClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearCache", ""), logLevel);
            MainActivity.getInstance().clearCache();
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnClearCache", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Flips lock_palette, unless handleFreeLicense returns true. Locked shows the hide icon and
     * the expander; unlocked shows the show icon and hides the expander. The spinner is enabled
     * only while locked and with no element selected, the same rule initPalette applies.
     */
    public void onPinClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnPinUnPin", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                boolean lockedStatus = !(boolean) Preferences.getSetting("lock_palette");
                Preferences.setSetting("lock_palette", lockedStatus);
                if (lockedStatus) {
                    pinButton.setImageResource(R.drawable.hide);
                    expander.setVisibility(VISIBLE);
                } else {
                    pinButton.setImageResource(R.drawable.show);
                    expander.setVisibility(INVISIBLE);
                }
                if (MainActivity.getInstance().drawingView.selectedIndex > -1) {
                    operationSpinner.setEnabled(false);
                } else {
                    operationSpinner.setEnabled(lockedStatus);
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "btnPinUnPin", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Flips anchor_palette, unless handleFreeLicense returns true, and shows the unlock icon when
     * it becomes true or the lock icon when false. No other palette state changes here.
     */
    public void onAnchorClicked(View view) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnAnchor", ""), logLevel);
            if (!viewHelper.handleFreeLicense(true, false)) {
                boolean lockedStatus = !(boolean) Preferences.getSetting("anchor_palette");
                Preferences.setSetting("anchor_palette", lockedStatus);
                if (lockedStatus)
                    anchorButton.setImageResource(R.drawable.unlock);
                else
                    anchorButton.setImageResource(R.drawable.lock);
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("PaletteView", "onClickBtnAnchor", "Errore: " + ex.getMessage()), (short) 0);
        }
    }
}
