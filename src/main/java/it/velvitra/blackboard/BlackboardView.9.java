package it.velvitra.blackboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import java.util.HashMap;
import java.util.List;

public class BlackboardView extends View {
    private final static String TAG = "CustomView";

    private final static String SELECT_TOOL = "select";
    private final static String ELLIPSES_TOOL = "ellipse";
    private final static String TRIANGLE_TOOL = "triangle";
    private final static String CIRCLE_TOOL = "circle";
    private final static String SQUARE_TOOL = "square";
    private final static String RECTANGLE_TOOL = "rectangle";
    private final static String LINE_TOOL = "line";
    private final static String FILL_TOOL = "filler";
    private final static String POINTER_TOOL = "pointer";
    private final static String ERASER_TOOL = "eraser";
    private final static String SHAPE_TOOL = "shape";
    private final static String PICTURE_TOOL = "picture";
    private final static String DRAWING_TOOL = "drawing";
    private final static String TEXT_TOOL = "text";
    private final static String SCREEN_VIDEO_TOOL = "video";
    private final static String TEMP_SELECT_TOOL = "select_provvisoria";

    private final static String CACHE_ICON = "cache_icon";
    private final static String OVERLAY = "overlay";
    private final static String PLAY_VIDEO_KEY = "play_video";

    //punto di zoom
    float startX;
    float startY;

    public AsyncTask<Uri, Void, Bitmap> imageTask;

    private Rect clipBounds;
    private Rect canvasBounds;

    private float sumX;
    private float sumY;
    private float panX;
    private float mX2;
    private float tmpMoveX;
    private float offsetY;
    private float mY2;
    private float tmpMoveY;
    private float scaleX;
    private float scaleY;
    private Shader shader;
    private Canvas currentCanvas;
    private Canvas bitmapCanvas; //utilizzato per disegnare le immagini

    public int frameCount;
    public int canvasHeight;
    public int drawType;
    public int selectedIndex;
    public int drawingMode;

    //numero di path, a partire dal quale durante il disegno si usa la cache
    private int cacheLevel = 30;

    float[] dashIntervals = null;

    private PointF startPoint = new PointF();
    private PointF lastPoint = new PointF();

    float scale = 1.0f;

    public int drawLimit = -1;

    private boolean autoPlay = true;
    private int frameTick = 0;

    private String currentMode = "";

    public int lastSelected = -1;

    private boolean enlargeLeft = false;
    private boolean enlargeRight = false;
    private boolean enlargeCenter = false;
    public boolean needsRedraw = false; // valore utilizzato all'interno dell'onDraw per fissare il disegno sulla canvas
    private boolean drawingPaused = false;
    private boolean drawingHold = false;

    //zoom value
    public float zoom = 1.0f;
    private boolean drawing = false; //serve nell'onDraw
    private boolean isMirrored = false;
    private boolean clearingMode = false;

    private short logLevel = 9;

    private Activity activity;
    private BlackboardUtility utility;
    private SharedPreferences prefs;

    private DrawPaint paint; // i colori delle linee, riempimento, ...
    private DrawPaint bitmapPaint;
    private DrawPath path; // la traccia grafica che si sta disegnando
    private DrawPaint borderPaint;
    private DrawPaint selectedPaint;
    private Matrix matrix;

    public int strokeWidth;
    public int displayWidth;
    public int handleRadius;
    public int cornerRadius2;
    public int cornerRadius;
    public int borderWidth;
    public int backgroundColor;
    public int pointerLength;
    public int margin;
    public int designColor;
    public int canvasWidth;

    public enum ShapeType {LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON,
        ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", ""), (short) Math.min(logLevel, 2));

            boolean lightBackground = utility.hasLightBackground();

            if(selectedIndex > -1 && !drawing) {
                if (!BoardState.getAction(BoardState.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.PICTURE)) {
                    needsRedraw = true;
                }
            }


            canvas.save();
            // Translate the mouse coords to 0,0 corner of the screen
            canvas.translate(panX, offsetY);
            //effettuo lo zoom attorno al punto startX, startY
            canvas.scale(zoom, zoom, startX, startY);
            //ottengo le dimensioni della schermata visibile
            clipBounds = canvas.getClipBounds();

            if(!canvasBounds.contains(clipBounds)) {
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Sono fuori la prima volta"), logLevel);
                if(clipBounds.left < canvasBounds.left) panX += (-canvasBounds.left + clipBounds.left);
                if(clipBounds.top < canvasBounds.top) offsetY += (-canvasBounds.top + clipBounds.top);
                if(clipBounds.right > canvasBounds.right) panX += (-canvasBounds.right + clipBounds.right);
                if(clipBounds.bottom > canvasBounds.bottom) offsetY += (-canvasBounds.bottom +
                        clipBounds.bottom);

                canvas.restore();

                canvas.save();
                // Translate the mouse coords to 0,0 corner of the screen
                canvas.translate(panX, offsetY);
                //effettuo lo zoom attorno al punto startX, startY
                canvas.scale(zoom, zoom, startX, startY);
                //ottengo le dimensioni della schermata visibile
                clipBounds = canvas.getClipBounds();
            }


            if (Build.VERSION.SDK_INT >= 16 ) {
                if (zoom > 1) {
                    ((MainActivity) activity).blackboardBackground.setScaleX(zoom);
                    ((MainActivity) activity).blackboardBackground.setScaleY(zoom);

                    ((MainActivity) activity).blackboardBackground.setPivotX(startX);
                    ((MainActivity) activity).blackboardBackground.setPivotY(startY);

                    ((MainActivity) activity).blackboardBackground.setTranslationX(panX);
                    ((MainActivity) activity).blackboardBackground.setTranslationY(offsetY);
                } else {
                    ((MainActivity) activity).blackboardBackground.setScaleX(1);
                    ((MainActivity) activity).blackboardBackground.setScaleY(1);

                    ((MainActivity) activity).blackboardBackground.setPivotX(0);
                    ((MainActivity) activity).blackboardBackground.setPivotY(0);

                    ((MainActivity) activity).blackboardBackground.setTranslationX(0);
                    ((MainActivity) activity).blackboardBackground.setTranslationY(0);
                }
            }


            String oper = BoardState.getToolState().getOperation("").getName();


            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "undoList - size: " + BoardState.getUndoCount(BoardState.getCurrentPage())), logLevel);
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "parto da: "
                    + BoardState.getStartIndex(BoardState.getCurrentPage())), logLevel);

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "isDrawing: "
                    + drawing), logLevel);

            if(prefs.contains("noDraw")) return;

            int[] resolution = utility.getDisplayInfo();

            if(BoardState.getPageCount() == 0) {
                BoardState.initPages();
                BoardState.setCurrentPage(0);
                if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                    ((MainActivity) activity).previousPageButton.setColorFilter(ContextCompat
                            .getColor(activity, R.color.background_chiaro),
                            PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).nextPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_chiaro),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    ((MainActivity) activity).previousPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_scuro),
                            PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).nextPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_scuro),
                            PorterDuff.Mode.SRC_IN);
                }
                ((MainActivity) activity).addPageButton.setText("1/1");
                ((MainActivity) activity).previousPageButton.setEnabled(BoardState.getCurrentPage() > 0);
                ((MainActivity) activity).nextPageButton.setEnabled(BoardState.getCurrentPage() < BoardState.getPageCount() - 1);
            }
            if((drawing && BoardState.getUndoCount(BoardState.getCurrentPage()) - (BoardState.getStartIndex(BoardState.getCurrentPage()) + 1) >= cacheLevel) || isMirrored) {
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "uso la cache"), logLevel);
                if ((boolean) BoardState.getSetting(CACHE_ICON)) {
                    ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.bulb_on));
                    ((MainActivity) activity).cacheButton.setText(String.valueOf(BoardState.getUndoCount(BoardState.getCurrentPage()) -
                            (BoardState.getStartIndex(BoardState.getCurrentPage()) + 1)));
                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    } else {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    }
                }
                if (BoardState.getCacheBitmap() != null)
                    canvas.drawBitmap(BoardState.getCacheBitmap(), 0, 0, bitmapPaint);
            } else {
                if ((boolean) BoardState.getSetting(CACHE_ICON)) {
                    ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.bulb_off));
                    ((MainActivity) activity).cacheButton.setText(String.valueOf(BoardState.getUndoCount(BoardState.getCurrentPage()) -
                            (BoardState.getStartIndex(BoardState.getCurrentPage()) + 1)));
                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    } else {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    }
                }

                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "non uso la cache"), logLevel);
                //fuori dal video si disegna l'intera lista di path
                if(!oper.equalsIgnoreCase(SCREEN_VIDEO_TOOL)) drawLimit = -1;
                int limitDraw = (drawLimit == -1 ? BoardState.getUndoCount(BoardState.getCurrentPage()) : drawLimit);
                //ciclo i path dal punto di partenza fino al limite, e poi li disegno
                for (int i = BoardState.getStartIndex(BoardState.getCurrentPage()) + 1; i < limitDraw; i++) {
                    BoardAction currentUndoAction = createAction(i);
                    if (currentUndoAction.getShapeType().equals(ShapeType.TEXT)) {
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Text: " + currentUndoAction.getText()), logLevel);
                    }
                    //un path cancellato si disegna solo nel video, finché la sua cancellazione non è stata raggiunta
                    if (!currentUndoAction.isErased() || (oper.equalsIgnoreCase(SCREEN_VIDEO_TOOL) &&
                            !((i + 1 < limitDraw && (currentUndoAction.getEraseIndex() == -1 || (currentUndoAction.getEraseIndex() > -1 && currentUndoAction.getEraseIndex() < limitDraw))) ||
                            (i + 1 == limitDraw && currentUndoAction.getEraseIndex() == -1)))) {
                        if (!currentUndoAction.getPath().isEmpty() ||
                                currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                            //evito di disegnare il path preso in modalità select perche lo disegnerò sopra con una tonalità
                            if (i != selectedIndex) {

                                if (currentUndoAction.getShapeType().equals(ShapeType.TEXT) && currentUndoAction.getText().equalsIgnoreCase(activity.getString(R.string.segnaposto))) {
                                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Path di tipo Text: "
                                            + currentUndoAction.getText()), logLevel);
                                    BoardState.markPlaceholder(BoardState.getCurrentPage(), i);
                                    ((MainActivity) activity).undoButton.setEnabled(BoardState.getUndoCount(BoardState.getCurrentPage()) > 0);
                                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                        ((MainActivity) activity).undoButton.setColorFilter(BoardState.getUndoCount(BoardState.getCurrentPage()) == 0 ?
                                                ContextCompat
                                                        .getColor(activity, R.color.background_chiaro) :
                                                ContextCompat
                                                        .getColor(activity, R.color.picture_selected),
                                                PorterDuff.Mode.SRC_IN);
                                    } else {
                                        ((MainActivity) activity).undoButton.setColorFilter(BoardState.getUndoCount(BoardState.getCurrentPage()) == 0 ?
                                                ContextCompat
                                                        .getColor(activity, R.color.background_scuro) :
                                                ContextCompat
                                                        .getColor(activity, R.color.picture_selected),
                                                PorterDuff.Mode.SRC_IN);
                                    }

                                    if ((boolean) BoardState.getSetting(CACHE_ICON)) {
                                        ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds
                                                (null, null, null,
                                                getResources().getDrawable(R.drawable.bulb_off));
                                        ((MainActivity) activity).cacheButton.setText(String.valueOf(BoardState.getUndoCount(BoardState.getCurrentPage()) -
                                                (BoardState.getStartIndex(BoardState.getCurrentPage()) + 1)));
                                        if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                            ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                                    .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                                        } else {
                                            ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                                    .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                        }
                                    }
                                } else {
                                    adjustRotation(resolution[1], currentUndoAction);

                                    if (!currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                        canvas.drawPath(currentUndoAction.getPath(), currentUndoAction.getPaint());
                                    }

                                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw",
                                            "colore da disegnare dopo: " + currentUndoAction.getPaint().getColor()), logLevel);

                                    if (needsRedraw) {
                                        if (currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                            //disegno il bitmap in memoria
                                            if (zoom == 1.0f) {
                                                HashMap<Integer, Bitmap> imageMap = findImageMap(currentUndoAction);
                                                if (imageMap != null) {
                                                    Bitmap tmp = imageMap.get(imageMap.keySet().iterator()
                                                            .next());
                                                    if (tmp != null) {
                                                        if (resolution[1] != currentUndoAction.getRotation()) {
                                                            bitmapCanvas.drawBitmap(
                                                                    utility.rotateBitmap(currentUndoAction.getScale() != 1.0f ?
                                                                                    utility.scaleBitmap(tmp, currentUndoAction.getScale()) :
                                                                                    tmp,
                                                                            -90 * (resolution[1] -
                                                                                    currentUndoAction.getRotation())),
                                                                    currentUndoAction.getPosition().x,
                                                                    currentUndoAction.getPosition().y,
                                                                    currentUndoAction.getPaint());
                                                        } else {
                                                            bitmapCanvas.drawBitmap(
                                                                    currentUndoAction.getScale() != 1.0f ?
                                                                            utility.scaleBitmap(tmp, currentUndoAction.getScale()) :
                                                                            tmp,
                                                                    currentUndoAction.getPosition().x,
                                                                    currentUndoAction.getPosition().y, currentUndoAction.getPaint());
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            currentCanvas.drawPath(currentUndoAction.getPath(), currentUndoAction.getPaint());
                                        }
                                    }

                                }

                            }
                        } else {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (needsRedraw) clearScreen(true, true);
                        }

                    }


                }


                if(Build.VERSION.SDK_INT >= 16 && BoardState.getBackgroundBitmap() != null && zoom == 1.0f && needsRedraw) {
                    BitmapDrawable frameUrl1 = new BitmapDrawable(getResources(), BoardState.getBackgroundBitmap());
                    MainActivity.getInstance().blackboardBackground.setImageDrawable(frameUrl1);
                }

                if (selectedIndex > -1 && needsRedraw) {

                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Evidenzio la select (" + selectedIndex + ")"), logLevel);
                    BoardAction selectedCurrentUndoAction = createAction(selectedIndex);

                    if(!selectedCurrentUndoAction.getShapeType().equals(ShapeType.PICTURE) &&
                            ((MainActivity) activity).pictureView.getVisibility() == View.GONE &&
                            (!selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT) ||
                                    (selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT) &&
                                            ((MainActivity) activity).inputText.getVisibility() == View.GONE))) {
                        if(selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT)) {
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Point x: " +
                                    selectedCurrentUndoAction.getPosition().x), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Point y: " +
                                    selectedCurrentUndoAction.getPosition().y), logLevel);
                        }
                        //modifico il rectangle aggiungendo prima uno shader
                        shader = utility.isNeutralColor(selectedCurrentUndoAction.getPaint().getColor()) ?
                                new BitmapShader(utility
                                        .getSelectionBitmap(R.drawable.selected,
                                                false, 0), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) :
                                new BitmapShader(utility
                                        .getSelectionBitmap(R.drawable.selected,
                                                true,
                                                selectedCurrentUndoAction.getPaint().getColor()),
                                        Shader.TileMode.REPEAT,
                                        Shader.TileMode.REPEAT);
                        selectedCurrentUndoAction.getPaint().setShader(shader);
                        adjustRotation(resolution[1], selectedCurrentUndoAction);
                        RectF drawedArea = drawAction(resolution[1], canvas, selectedCurrentUndoAction);
                        if(drawedArea != null) {
                            drawedArea.inset(-margin, -margin);
                            selectedPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));
                            selectedPaint.setPathEffect(new DashPathEffect(new float[]{cornerRadius2,
                                    cornerRadius2}, 0));
                            selectedPaint.setStrokeWidth(strokeWidth);
                            canvas.drawRect(drawedArea, selectedPaint);
                            //disegno il cerchio alto a sinistra che rappresenta la delete
                            selectedPaint.setStyle(Paint.Style.FILL);
                            selectedPaint.setPathEffect(null);
                            canvas.drawCircle(drawedArea.left, drawedArea.top, handleRadius, selectedPaint);
                            selectedPaint.setStyle(Paint.Style.STROKE);
                            selectedPaint.setColor(!lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));
                            selectedPaint.setStrokeWidth(displayWidth);

                            //disegno le due diagonali incrociate che formano il simbolo di cancella
                            canvas.drawLine(drawedArea.left - cornerRadius2, drawedArea.top - cornerRadius2,
                                    drawedArea.left + cornerRadius2, drawedArea.top + cornerRadius2, selectedPaint);
                            canvas.drawLine(drawedArea.left + cornerRadius2, drawedArea.top - cornerRadius2,
                                    drawedArea.left - cornerRadius2, drawedArea.top + cornerRadius2, selectedPaint);

                            //faccio le linee
                            selectedPaint.setStrokeWidth(strokeWidth);
                            selectedPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));

                            //disegno le linee ad angolo agli estremi, per l'immagine solo quello in basso a destra
                            if (selectedCurrentUndoAction.getShapeType().ordinal() <= 8) {
                                selectedPaint.setPathEffect(null);
                                selectedPaint.setStrokeWidth(displayWidth);
                                //bottom right
                                canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right, drawedArea.bottom - cornerRadius,
                                        selectedPaint);
                                canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right - cornerRadius, drawedArea.bottom,
                                        selectedPaint);
                                if (!selectedCurrentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                    //bottom left
                                    canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left, drawedArea.bottom - cornerRadius,
                                            selectedPaint);
                                    canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left + cornerRadius, drawedArea.bottom,
                                            selectedPaint);
                                    //top right

                                    canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right - cornerRadius, drawedArea.top,
                                            selectedPaint);
                                    canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right, drawedArea.top + cornerRadius,
                                            selectedPaint);

                                }
                            }
                        }
                    }

                }

                needsRedraw = false;

                if(prefs.getBoolean(PLAY_VIDEO_KEY, false) && autoPlay) {
                    ((MainActivity) activity).frameCurrentLabel.setText(String.valueOf(frameCount));
                    frameCount++;
                    drawLimit++;
                    frameTick = 0;
                }
            }

            clipBounds = canvas.getClipBounds();

            if(isMirrored) {
                canvas.restore();
                drawingPaused = false;
                drawingHold = false;
                return;
            }

            String op = DRAWING_TOOL;

            switch(oper) {
                case PICTURE_TOOL:
                case TEXT_TOOL:
                case FILL_TOOL:
                case SELECT_TOOL:
                case DRAWING_TOOL:
                case TEMP_SELECT_TOOL:
                case POINTER_TOOL:
                case ERASER_TOOL:
                    op = oper;
                    break;
                case SHAPE_TOOL:
                    List<Operation> list = BoardState.getToolState().getShapeOperations();
                    if(list != null && list.size() > 0) {
                        op = list.get(0).getName();
                    }
                    break;
                default:
                    break;
            }

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "op: " + op), logLevel);

            if (!drawing) {
                if (selectedIndex == -1 && oper.equalsIgnoreCase(TEMP_SELECT_TOOL)) {
                    setTool(currentMode, true);
                }
                return;
            }

            op = (selectedIndex > -1 ? SELECT_TOOL : op);
            switch (op) {

                case ELLIPSES_TOOL:
                    drawTriangleLayer(canvas);
                    break;
                case TRIANGLE_TOOL:
                    drawTriangle(canvas);
                    break;
                case CIRCLE_TOOL:
                    drawCircleLayer(canvas);
                    break;
                case SQUARE_TOOL:
                    drawPreview(canvas);
                    break;
                case LINE_TOOL:
                    drawCurrent(canvas);
                    break;
                case RECTANGLE_TOOL:
                    previewRectangle(canvas);
                    break;
                case TEMP_SELECT_TOOL:
                case SELECT_TOOL:
                    if (selectedIndex > -1) {
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Evidenzio la select (" +
                                selectedIndex + ")"), logLevel);
                        //modifico il rectangle aggiungendo prima uno shader
                        BoardAction currentAction = createAction(selectedIndex);
                        if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                            shader = utility.isNeutralColor(currentAction.getPaint().getColor()) ?
                                    new BitmapShader(utility.getSelectionBitmap(R.drawable.selected, false, 0),
                                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) :
                                    new BitmapShader(utility.getSelectionBitmap(R.drawable.selected, true,
                                            currentAction.getPaint().getColor()),
                                            Shader.TileMode.REPEAT,
                                            Shader.TileMode.REPEAT);
                            currentAction.getPaint().setShader(shader);

                            RectF posizione = new RectF();
                            adjustRotation(resolution[1], currentAction);

                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeLeft: " +
                                    enlargeLeft), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeRight: " +
                                    enlargeRight), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeTop: " +
                                    enlargeCenter), logLevel);

                            if(!enlargeLeft && !enlargeRight && !enlargeCenter) {
                                // TOUCH_MOVE
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw - Move", "mPathX: " + mX2), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw - Move", "mPathY: " + mY2), logLevel);

                                if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                                    currentAction.getPath().offset(mX2 / zoom, mY2 / zoom);
                                } else {
                                    currentAction.setPosition(new Point((int) (currentAction.getPosition().x + mX2),
                                            (int) (currentAction.getPosition().y + mY2)));
                                }
                            } else {
                                posizione = drawAction(resolution[1], null, currentAction);
                                float w = posizione.width();
                                float h = posizione.height();

                                //se il ridimensionamento renderebbe l'area troppo piccola annullo lo spostamento
                                if(enlargeCenter) {
                                    if(posizione.right + margin + mX2 / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin - mY2 / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        mX2 = tmpMoveX;
                                        mY2 = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeTop true: nessun DRAG"), logLevel);
                                    }
                                }

                                if(enlargeRight) {
                                    if(posizione.right + margin + mX2 / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin + mY2 / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        mX2 = tmpMoveX;
                                        mY2 = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeRight true: nessun DRAG"), logLevel);
                                    }
                                }

                                if(enlargeLeft) {
                                    if (posizione.right + margin - mX2 / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin + mY2 / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        mX2 = tmpMoveX;
                                        mY2 = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeLeft true: nessun DRAG"), logLevel);
                                    }
                                }

                                float leftCoord = 0, rightCoord = 0, topCoord = 0, bottomCoord = 0;
                                if(enlargeRight) {
                                    rightCoord = posizione.right + mX2 / zoom;
                                    bottomCoord = posizione.bottom + mY2 / zoom;
                                    leftCoord = posizione.left;
                                    topCoord = posizione.top;
                                }
                                if(enlargeLeft) {
                                    rightCoord = posizione.right;
                                    bottomCoord = posizione.bottom + mY2 / zoom;
                                    leftCoord = posizione.left + mX2 / zoom;
                                    topCoord = posizione.top;
                                }
                                if(enlargeCenter) {
                                    rightCoord = posizione.right + mX2 / zoom;
                                    bottomCoord = posizione.bottom;
                                    leftCoord = posizione.left;
                                    topCoord = posizione.top + mY2 / zoom;
                                }

                                RectF nuovaPosizione = new RectF(leftCoord, topCoord, rightCoord, bottomCoord);

                                scaleX = nuovaPosizione.width() / w;
                                scaleY = nuovaPosizione.height() / h;

                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "scaleX: " + scaleX), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "scaleY: " + scaleY), logLevel);

                                if(enlargeRight) matrix.setScale(scaleX, scaleY, nuovaPosizione.left, nuovaPosizione.top);
                                if(enlargeLeft) matrix.setScale(scaleX, scaleY, nuovaPosizione.right, nuovaPosizione.top);
                                if(enlargeCenter) matrix.setScale(scaleX, scaleY, nuovaPosizione.left, nuovaPosizione.bottom);

                                currentAction.getPath().transform(matrix);
                            }

                            RectF drawedArea = drawAction(resolution[1], canvas, currentAction);
                            if(drawedArea != null) {
                                //ora faccio il contorno a questa area
                                drawedArea.inset(-margin, -margin);
                                selectedPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));
                                selectedPaint.setPathEffect(new DashPathEffect(new float[]{cornerRadius2,
                                        cornerRadius2}, 0));
                                selectedPaint.setStrokeWidth(strokeWidth);
                                canvas.drawRect(drawedArea, selectedPaint);
                                //disegno il cerchio alto a sinistra che rappresenta la delete
                                selectedPaint.setStyle(Paint.Style.FILL);
                                selectedPaint.setPathEffect(null);
                                canvas.drawCircle(drawedArea.left, drawedArea.top, handleRadius, selectedPaint);
                                selectedPaint.setStyle(Paint.Style.STROKE);
                                selectedPaint.setColor(!lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));
                                selectedPaint.setStrokeWidth(displayWidth);

                                //disegno le due diagonali incrociate che formano il simbolo di cancella
                                canvas.drawLine(drawedArea.left - cornerRadius2, drawedArea.top - cornerRadius2,
                                        drawedArea.left + cornerRadius2, drawedArea.top + cornerRadius2, selectedPaint);
                                canvas.drawLine(drawedArea.left + cornerRadius2, drawedArea.top - cornerRadius2,
                                        drawedArea.left - cornerRadius2, drawedArea.top + cornerRadius2, selectedPaint);

                                //faccio le linee
                                selectedPaint.setStrokeWidth(strokeWidth);
                                selectedPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));

                                //disegno le linee ad angolo agli estremi, per l'immagine solo quello in basso a destra
                                if(currentAction.getShapeType().ordinal() <= 8) {
                                    selectedPaint.setPathEffect(null);
                                    selectedPaint.setStrokeWidth(displayWidth);
                                    //bottom right
                                    canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right, drawedArea.bottom - cornerRadius,
                                            selectedPaint);
                                    canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right - cornerRadius, drawedArea.bottom,
                                            selectedPaint);
                                    if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                                        //bottom left
                                        canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left, drawedArea.bottom - cornerRadius,
                                                selectedPaint);
                                        canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left + cornerRadius, drawedArea.bottom,
                                                selectedPaint);
                                        //top right

                                        canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right - cornerRadius, drawedArea.top,
                                                selectedPaint);
                                        canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right, drawedArea.top + cornerRadius,
                                                selectedPaint);

                                    }
                                }

                            }
                        }

                    }

                    break;
                case PICTURE_TOOL:

                    break;

                case POINTER_TOOL:


                    if (!(Boolean) BoardState.getSetting(OVERLAY)) {
                        canvas.drawLine(sumX, sumY, sumX, sumY - pointerLength, paint);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(createPointer(sumX, sumY), paint);
                        paint.setStyle(Paint.Style.STROKE);
                    }

                    break;

                case TEXT_TOOL:

                    break;
                default:
                    canvas.drawPath(path, paint);
                    //mostra il cerchio della gomma nel punto in cui si sta cancellando
                    if(clearingMode) {
                        borderPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro));
                        canvas.drawCircle(sumX, sumY, BoardState.getToolState().getOperation("").getSize() / 2, borderPaint);
                    }

                    break;

            }

        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Errore: " + e.getMessage()), (short) 0);
        }
    }



}
