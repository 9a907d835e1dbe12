package it.velvitra.blackboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.util.HashMap;
import java.util.List;

public class BlackboardView extends View {

    static final String TAG = "CustomView";
    public AsyncTask<Uri, Void, Bitmap> loadTask;
    private boolean isPointing;
    private int playDelay;
    // Area visibile della lavagna
    private Rect clipRect;
    // Area intera della canvas
    private Rect boardRect;
    // Posizione del tocco in coordinate della canvas
    private float mTouchX;
    private float mHoldX;
    private float mTouchY;
    private float mHoldY;
    // Drag Zoom Parameters
    private float mOffsetX;
    private float mPosX2;
    private float mPosX;
    private float mOffsetY;
    private float mPosY2;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private long startTime;
    private Canvas mCanvas;
    private Canvas canvasLayer;
    public int frameCount;
    public int frameCount2;
    public int groupDepth;
    public int selectedIndex;
    public int currentPage;
    // Length of dash interval
    float[] dashIntervals = null;
    // Gestori modalita di azione
    private int mode = 0;
    float scale = 1f;
    // Puntatore attivo sullo schermo
    private int index = -1;
    private String savedTool = "";
    private long touchDuration = 0L;
    public int lastSelected = -1;
    private boolean isDrawing = false;
    private boolean isFilling = false;
    public boolean needsRedraw = false;
    private int touchCounter = 0;
    private boolean stopDraw = false;
    private boolean drawingHold = false;
    public float scaleFactorMiddle = 1;
    private boolean drawing = false;
    private boolean scale2Fingers = false;
    private boolean clearingMode = false;
    // Livello di debug
    private short debug = 9;
    // Activity
    private Activity activity;
    // Il controllatore delle bitmap
    private BlackboardUtility bitmapHelper;
    // Le preferenze
    private SharedPreferences prefs;
    private SharedPreferences.Editor mEditor;
    private ScaleGestureDetector mScaleDetector;
    public int strokeWidth;
    public int borderWidth;
    public int hairline;
    public int pointerLength;
    public int drawType;
    public int cornerRadius;
    public int canvasHeight;
    public int boardHeight;
    // Margine dai bordi dello schermo in cui il tocco viene ignorato
    public int margin;

    public enum ShapeType {LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onSizeChanged", ""), (short) Math.min(debug, 2));
            BoardState.setWidth(w);
            BoardState.setHeight(h);
            boardRect = new Rect(0, 0, BoardState.getWidth(), BoardState.getHeight());
            if (BoardState.getWidth() > 0 && BoardState.getHeight() > 0) {
                BoardState.setBitmap(Bitmap.createBitmap(BoardState.getWidth(), BoardState.getHeight(), Bitmap.Config.ARGB_8888));
                BoardState.setBitmapLayer(Bitmap.createBitmap(BoardState.getWidth(), BoardState.getHeight(), Bitmap.Config.ARGB_8888));
                needsRedraw = true;
                mCanvas = new Canvas(BoardState.getBitmap());
                canvasLayer = new Canvas(BoardState.getBitmapLayer());
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onSizeChanged", "Errore: " + e.getMessage()), (short) 0);
        }

        super.onSizeChanged(BoardState.getWidth(), BoardState.getHeight(), oldw, oldh);
    }

    // Ricevo callback di touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Ignoro il tocco se la picture o l'header del video sono visibili
            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE || ((MainActivity) activity).videoHeaderLayout.getVisibility() == View.VISIBLE) {
            } else {
                if (!(boolean) BoardState.getSetting("lock_palette"))
                    ((MainActivity) activity).paletteView.setVisibility(View.GONE);//chiudo lo splash della palette
                boolean exit = false;
                // Gestisco lo scalo dello scala detector
                mScaleDetector.onTouchEvent(event);
                // Operazione corrente
                String operation = BoardState.getOperationSet().findOperation("").getStringKey();
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "operazione:" + operation), debug);
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "selected:" + this.selectedIndex), debug);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Tocco schermo
                    case MotionEvent.ACTION_DOWN:
                        // Controllo se sono uscito dallo schermo
                        if (Math.abs(event.getY()) < margin || Math.abs(event.getY() - BoardState.getHeight()) < margin) {
                            mEditor.putBoolean("offScreen", true).apply();
                            // In questo modo mi esco
                            return true;
                        }
                        // Prendo il tempo iniziale
                        startTime = System.currentTimeMillis();
                        // Se il selezionato non c'è
                        if (this.selectedIndex == -1) {
                            if (operation.equalsIgnoreCase("select_provvisoria")) {
                                // Setto lo strumento corrente
                                setTool(savedTool, true);
                                // Rileggo l'operazione
                                operation = BoardState.getOperationSet().findOperation("").getStringKey();
                            }
                        }
                        // Setto le posizioni
                        final float x = event.getX();
                        final float y = event.getY();
                        mLastTouchX = x;
                        mLastTouchY = y;
                        // Setto il riempimento
                        isFilling = this.selectedIndex > -1;
                        // Salvo l'indice del puntatore
                        index = event.getPointerId(0);
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_DOWN:" + touchCounter), debug);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_DOWN - mActivePointerId: " + index), debug);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            // In questo modo mi esco
                            return true;
                        }
                        // Prendo il tempo trascorso
                        touchDuration = System.currentTimeMillis() - startTime;
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_DOWN - duration: " + touchDuration), debug);
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_DOWN - touchCounter: " + touchCounter), debug);
                        // Gestisco i tocchi
                        if (!isFilling) {
                            if (touchDuration < 200) {
                                scale2Fingers = true;
                                drawing = false;
                                if (selectedIndex > -1) {
                                    // Resetto il selezionato
                                    selectedIndex = -1;
                                    // Applico l'operazione
                                    applyOperation("select");
                                }
                            } else {
                                if (!isDrawing) {
                                    // Inizio disegno
                                    isDrawing = true;
                                    // Posizione
                                    mHoldX = event.getX() / scaleFactorMiddle + clipRect.left;
                                    mHoldY = event.getY() / scaleFactorMiddle + clipRect.top;
                                }
                            }
                        }
                        exit = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) return true;
                        touchCounter = event.getPointerCount();
                        int pointerIndex = event.findPointerIndex(index);
                        final float x3 = event.getX(pointerIndex);
                        final float y3 = event.getY(pointerIndex);
                        final float dx = x3 - mLastTouchX;
                        final float dy = y3 - mLastTouchY;
                        if (scale2Fingers && !stopDraw) {
                            // Sistemo l'offset dx
                            drawingHold = true;
                            mOffsetX += dx;
                            mOffsetY += dy;
                            invalidate();
                        }
                        if (this.selectedIndex > -1) {
                            // Storicizzo le vecchie posizioni
                            mPosX = mPosX2;
                            mPosY = mPosY2;
                            // Vado in drag and zoom
                            mPosX2 += dx;
                            mPosY2 += dy;
                        }
                        // Aggiornamento posizione
                        mLastTouchX = x3;
                        mLastTouchY = y3;
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_MOVE:" + touchCounter), debug);
                        // Gestisco il disegno
                        if (scale2Fingers || isDrawing) {
                            exit = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            mEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_UP - touchCounter: " + touchCounter), debug);
                        // Blocco il tutto
                        if (scale2Fingers) {
                            // Resetto i valori
                            reset();
                            // Segnalo l'uscita
                            exit = true;
                        } else {
                            // Fine disegno
                            if (isDrawing) {
                                // Reset posizione
                                mTouchX = mHoldX;
                                mTouchY = mHoldY;
                            }
                        }
                        index = -1;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) return true;
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - touchCounter: " + touchCounter), debug);
                        int pointerUpIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerUpIndex);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - index: " + index), debug);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - pointerId: " + pointerId), debug);
                        if (pointerId == index) {
                            // This was our active pointer going up. Choose a new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = pointerUpIndex == 0 ? 1 : 0;
                            mLastTouchX = event.getX(newPointerIndex);
                            mLastTouchY = event.getY(newPointerIndex);
                            index = event.getPointerId(newPointerIndex);
                        }
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - index: " + index), debug);
                        // Finisco il disegno
                        drawing = false;
                        exit = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            mEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_CANCEL - touchCounter: " + touchCounter), debug);
                        // Blocco il tutto
                        if (scale2Fingers) {
                            // Resetto i valori
                            reset();
                            // Segnalo l'uscita
                            exit = true;
                        } else {
                            // Fine disegno
                            if (isDrawing) {
                                // Reset posizione
                                mTouchX = mHoldX;
                                mTouchY = mHoldY;
                            }
                        }
                        index = -1;
                        break;
                    default:
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Default"), debug);
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            mEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        exit = true;
                        break;
                }
                // Imposto la label
                ((MainActivity) activity).zoomLabel.setText(zoomLabel());
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Scale: " + scale2Fingers), debug);
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Exit: " + exit), debug);
                if ((!exit) && (!prefs.getBoolean("congela", false)) && (!prefs.contains("noDraw"))) {
                    // Finalizzo i dati posizione
                    if (isDrawing) {
                        mTouchX = mHoldX;
                        mTouchY = mHoldY;
                        // Fine disegno
                        isDrawing = false;
                    } else {
                        mTouchX = event.getX() / scaleFactorMiddle + clipRect.left;
                        mTouchY = event.getY() / scaleFactorMiddle + clipRect.top;
                    }
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "mPathX: " + mPosX2), debug);
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "mPathY: " + mPosY2), debug);
                    // Normalizzo lo strumento in uso
                    switch (operation) {
                        case "drawing":
                        case "eraser":
                        case "pointer":
                        case "filler":
                        case "select":
                        case "select_provvisoria":
                        case "text":
                            break;
                        case "picture":
                            operation = "select";
                            break;
                        case "shape": {
                            // Setto la figura selezionata nell'operation
                            List<Operation> shapes = BoardState.getOperationSet().getOperations();
                            if (shapes != null && shapes.size() > 0) {
                                operation = shapes.get(0).getStringKey();
                                break;
                            }
                            // Senza figure si ricade sul disegno
                        }
                        default:
                            operation = "drawing";
                            break;
                    }
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "op: " + operation), debug);
                    // Forzo il select se necessario
                    operation = this.selectedIndex > -1 ? "select" : operation;
                    switch (operation) {
                        case "drawing":
                        default:
                            onTouchSmoothLine(event);
                            break;
                        case "line":
                            onTouchLine(event);
                            break;
                        case "square":
                            onTouchSquare(event);
                            break;
                        case "rectangle":
                            onTouchRectangle(event);
                            break;
                        case "circle":
                            onTouchCircle(event);
                            break;
                        case "ellipse":
                            onTouchEllipse(event);
                            break;
                        case "select":
                        case "select_provvisoria":
                            onTouchDragZoom(event);
                            break;
                        case "text":
                            onTouchText(event);
                            break;
                        case "triangle":
                            onTouchTriangle(event);
                            break;
                        case "picture":
                            handlePictureTouch(event);
                            break;
                        case "filler":
                            onTouchFiller(event);
                            break;
                        case "pointer":
                            onTouchPointer(event);
                            break;
                    }
                } else {
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Non eseguo il Draw"), debug);
                }
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Errore: " + e.getMessage()), (short) 0);
        }
        return true;
    }

    public void refreshFrame() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "setFrame", ""), debug);
            // Preparo il delay
            playDelay = BoardState.getOperationSet().findOperation("video").getGroupId();
            // Avvio il frame
            playRunnable.run();
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "setFrame", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    public void undo() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", ""), debug);
            // Controllo la lista
            if (!BoardState.isUndoEmpty(BoardState.getCurrentPage())) {
                // Reset della selezione
                clearSelection();
                // Richiesta il ridisegno
                needsRedraw = true;
                // Reset della cancellazione selettiva
                boolean resetClearingMode = false;
                if (clearingMode) {
                    // Ripristino i command
                    restorePaint(true);
                    // Segno di riattivare la cancellazione
                    resetClearingMode = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "size: " + BoardState.getUndoCount(BoardState.getCurrentPage())), debug);
                // Prendo l'ultimo elemento
                BoardAction action = BoardState.getLastAction(BoardState.getCurrentPage());
                // Controllo se è una scrittura o se è stata cancellata
                if (action.getItems().isEmpty() && !action.getShape().equals(ShapeType.PICTURE)) {
                    // Controllo se c'è il picture slot
                    if (!BoardState.hasPendingSlot(BoardState.getCurrentPage())) {
                        // Aggiungo un pending slot
                        BoardState.addPendingSlot(BoardState.getCurrentPage());
                    }
                    // Resetto la selezione
                    BoardState.setSelectedIndex(BoardState.getCurrentPage(), !BoardState.hasPendingSlot(BoardState.getCurrentPage()) ? BoardState.getPendingSlot(BoardState.getCurrentPage()) : -1);
                }
                if (action.isDeleted() || action.getLinkedIndex() > -1) {
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "Riattivo: " + action.getLinkedIndex()), debug);
                    // Controllo la presenza del collegamento
                    if (action.getLinkedIndex() > -1) {
                        // Riattivo l'oggetto
                        BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).setDeleted(false);
                        // Resetto il link
                        BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).setLinkedIndex(-1);
                    }
                }
                // Controllo se era una figura
                if (action.getShape() == ShapeType.PICTURE) {
                    // Prelevo l'immagine corrispondente
                    HashMap<Integer, Bitmap> imageMap = findImageMap(action);
                    if (imageMap != null) {
                        // Prendo la bitmap
                        Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                        // Prendo l'indice
                        int index = imageMap.keySet().iterator().next();
                        // Controllo la bitmap
                        if (bm != null && index > -1) {
                            BoardState.getActionAt(BoardState.getCurrentPage(), index).setImage(bitmapHelper.rotateBitmapBy(bm, 90 * (action.getRotation() - BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).getRotation())));
                        }
                    }
                }
                // Ripristino l'eliminazione dalla lista
                BoardState.restoreAction(BoardState.getCurrentPage(), action);
                // Pulisco lo schermo e ridisegno gli altri path
                clearScreen(true, true);
                // Ridisegno
                invalidate();
                // riattivo la cancellazione
                if (resetClearingMode) {
                    startEraser(true);
                }
            }

            //Se la lista è vuota
            ((MainActivity) activity).undoButton.setEnabled(BoardState.getUndoCount(BoardState.getCurrentPage()) > 0);
            ((MainActivity) activity).redoButton.setEnabled(BoardState.getRedoCount(BoardState.getCurrentPage()) > 0);

            //Setta il colore dei bottoni sulla base dello sfondo
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter((BoardState.getUndoCount(BoardState.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((BoardState.getRedoCount(BoardState.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter((BoardState.getUndoCount(BoardState.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((BoardState.getRedoCount(BoardState.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    public void redo() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", ""), debug);
            // Controllo la lista
            if (!BoardState.isRedoEmpty(BoardState.getCurrentPage())) {
                // Reset della selezione
                clearSelection();
                // Richiesta il ridisegno
                needsRedraw = true;
                // Reset della cancellazione selettiva
                boolean resetClearingMode = false;
                if (clearingMode) {
                    // Ripristino i command
                    restorePaint(true);
                    // Segno di riattivare la cancellazione
                    resetClearingMode = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "size: " + BoardState.getRedoCount(BoardState.getCurrentPage())), debug);
                // Prendo l'ultimo elemento
                BoardAction action = BoardState.getNextAction(BoardState.getCurrentPage());
                // Pulisco lo schermo e ridisegno gli altri path
                clearScreen(true, true);
                boolean restoreId = false;
                if (action.getItems().isEmpty() && !action.getShape().equals(ShapeType.PICTURE)) {
                    // Controllo la selezione
                    BoardState.setSelectedIndex(BoardState.getCurrentPage(), BoardState.getUndoCount(BoardState.getCurrentPage()));
                    BoardState.setCursor(BoardState.getCurrentPage(), BoardState.getCursor(BoardState.getCurrentPage()));
                } else {
                    if (action.isDeleted() || action.getLinkedIndex() > -1) {
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "era un cancellato"), debug);
                        // Cancello l'oggetto
                        if (action.getLinkedIndex() > -1) {
                            // Marco l'oggetto come cancellato
                            BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).setDeleted(true);
                            // Setto l'id
                            restoreId = true;
                        }
                    }
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "da: " + !action.getItems().isEmpty()), debug);
                // Controllo se era una figura
                if (action.getShape() == ShapeType.PICTURE) {
                    // Prelevo l'immagine corrispondente
                    HashMap<Integer, Bitmap> imageMap = findImageMap(action);
                    if (imageMap != null) {
                        // Prendo la bitmap
                        Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                        // Prendo l'indice
                        int index = imageMap.keySet().iterator().next();
                        // Controllo la bitmap
                        if (bm != null && index > -1) {
                            BoardState.getActionAt(BoardState.getCurrentPage(), index).setImage(bitmapHelper.rotateBitmapBy(bm, -90 * (action.getRotation() - BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).getRotation())));
                        }
                    }
                }
                // Rimetto l'azione nella lista
                BoardState.putAction(BoardState.getCurrentPage(), action);
                // Controllo se era un eliminato
                if (restoreId) {
                    // Setto i link
                    BoardState.getActionAt(BoardState.getCurrentPage(), action.getLinkedIndex()).setLinkedIndex(BoardState.getUndoCount(BoardState.getCurrentPage()) - 1);
                }
                // Ridisegno
                invalidate();
                // riattivo la cancellazione
                if (resetClearingMode) {
                    startEraser(true);
                }
            }
            //Se la lista è vuota
            ((MainActivity) activity).undoButton.setEnabled(BoardState.getUndoCount(BoardState.getCurrentPage()) > 0);
            ((MainActivity) activity).redoButton.setEnabled(BoardState.getRedoCount(BoardState.getCurrentPage()) > 0);

            //Setta il colore dei bottoni sulla base dello sfondo
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter((BoardState.getUndoCount(BoardState.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((BoardState.getRedoCount(BoardState.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter((BoardState.getUndoCount(BoardState.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((BoardState.getRedoCount(BoardState.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "Errore: " + e.getMessage()), (short) 0);
        }
    }
}
