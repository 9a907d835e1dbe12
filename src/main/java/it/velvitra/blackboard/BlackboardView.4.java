package it.velvitra.blackboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class BlackboardView extends View {

    public boolean drawEnabled = true;

    /**
     * Tools/modes the user can select from the toolbar.
     */
    public enum ShapeType {
        LINE,
        SQUARE,
        RECTANGLE,
        CIRCLE,
        TRIANGLE,
        ELLIPSE,
        POLYGON,
        ARC,
        PICTURE,
        TEXT,
        DRAWING,
        ERASER,
        FILLER,
        UNDEFINED
    }
    float[] dashIntervals = null;
    private boolean isMirrored = false;
    int countTouch = 0;
    private float x0;
    private float dragX;
    private float dragY;
    private float y0;
    float scale = 1.0F;
    float deltaX = 0.0F;
    float deltaY = 0.0F;
    public int strokeWidth;
    public int frameCount, selectedIndex, boardHeight, displayWidth, canvasHeight;
    public int handleRadius;
    public int frameCount2, margin, borderWidth, cornerRadius;
    public int currentPage;

    private String currentMode = "";
    private Activity activity;
    private boolean isDrawing = false;
    public AsyncTask<Integer, Void, Integer> numberTask;
    public AsyncTask<Uri, Void, Bitmap> loadTask;
    public boolean needsRedraw = false;
    private int touchCounter = 0;
    public float zoom = 1.0F;
    private boolean drawing = false;                     // whether a shape is being drawn (touch DOWN pressed, UP not yet)
    private DrawPaint paint;
    private DrawPath currentPath;
    private FillHelper fillHelper;
    private Point downPoint;
    private Canvas drawCanvas;                             // canvas the finished shapes are drawn on
    private boolean clearingMode = false; // erase mode
    private short logLevel = 9;
    private AsyncTask<Void, Void, Boolean> fillTask;
    private AsyncTask<String, Void, Boolean> saveTask;
    private AsyncTask<String, Void, Boolean> loadTask2;

    private void onTouchFiller(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventFiller", ""), logLevel);
        drawing = false;
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventFiller", "ACTION_DOWN"), logLevel);
                downPoint = new Point((int) dragX, (int) dragY);
                startFiller();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Point point = new Point((int) dragX, (int) dragY);
                // Only a tap (not a drag) fills the touched region
                if (Math.abs(downPoint.x - point.x) >= borderWidth || Math.abs(downPoint.y - point.y) >= borderWidth) {
                    break;
                }
                Operation current = Preferences.getOperationStore().getOperation("");
                fillRegion(Preferences.getBoardBitmap(), point,
                        Preferences.getBoardBitmap().getPixel((int) this.dragX, (int) this.dragY), current.getPosition());
                break;
            default:
                break;
        }
    }

    private boolean drawEllipse(Canvas canvas, Paint linePaint) {
        float maxX = x0 > dragX ? x0 : dragX;
        float minX = x0 > dragX ? dragX : x0;
        float maxY = y0 > dragY ? y0 : dragY;
        float minY = y0 > dragY ? dragY : y0;
        boolean drawn = false;
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawEllipse", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null && (Math.abs(minX - maxX) > this.canvasHeight || Math.abs(minY - maxY) > this.canvasHeight)) {
            currentPath.reset();
            if (Build.VERSION.SDK_INT >= 21) {
                currentPath.addOval(minX, minY, maxX, maxY, Path.Direction.CW);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawEllipse", "isDrawing: " + drawing), logLevel);
                canvas.drawOval(minX, minY, maxX, maxY, linePaint);
                drawn = true;
            }
        }
        return drawn;
    }

    private void previewRectangle(Canvas canvas) {
        if (!isMirrored) {
            drawRectangle(canvas, paint);
        }
    }

    private void onTouchPointer(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPointer", ""), logLevel);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPointer", "ACTION_DOWN"), logLevel);
                startPointerMode();
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                return;
        }
        invalidate();
    }

    private boolean drawRectangle(Canvas canvas, Paint linePaint) {
        float maxX = x0 > dragX ? x0 : dragX;
        float minX = x0 > dragX ? dragX : x0;
        float maxY = y0 > dragY ? y0 : dragY;
        float minY = y0 > dragY ? dragY : y0;
        boolean drawn = false;
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawRectangle", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null && (Math.abs(minX - maxX) > this.canvasHeight || Math.abs(minY - maxY) > this.canvasHeight)) {
            currentPath.reset();
            currentPath.addRect(minX, minY, maxX, maxY, Path.Direction.CW);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawRectangle", "isDrawing: " + drawing), logLevel);
            canvas.drawRect(minX, minY, maxX, maxY, linePaint);
            drawn = true;
        }
        return drawn;
    }

    private void drawPreview(Canvas canvas) {
        previewRectangle(canvas);
    }

    private void onTouchSmoothLine(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventSmoothLine", ""), logLevel);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventSmoothLine", "ACTION_DOWN"), logLevel);
                if (clearingMode) {
                    startEraserTool();
                } else {
                    applyBrush();
                }
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                currentPath = new DrawPath();
                currentPath.moveTo(dragX, dragY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(dragX - x0);
                float dy = Math.abs(dragY - y0);
                // Smooth the stroke with a quadratic curve through the midpoint
                if (dx >= borderWidth || dy >= borderWidth) {
                    currentPath.quadTo(x0, y0, (dragX + x0) / 2.0F, (dragY + y0) / 2.0F);
                    x0 = dragX;
                    y0 = dragY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                currentPath.lineTo(x0, y0);
                if (!isMirrored) {
                    drawCanvas.drawPath(currentPath, paint);
                    recordShape(ShapeType.DRAWING, true);
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchLine(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventLine", "ACTION_DOWN"), logLevel);
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getPosition());
                if (!isMirrored) {
                    paint.setStyle(Paint.Style.STROKE);
                    if (drawLine(drawCanvas, paint)) {
                        recordShape(ShapeType.LINE, true);
                        boolean isDown = getApply();
                        if (!isDown) {
                            selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                            currentMode = "shape";
                            MainActivity.getInstance().refreshPalette();
                            setTool("select_provvisoria", true);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                    }
                    paint.setStyle(((Boolean) Preferences.getSetting("fill")).booleanValue() ? Paint.Style.FILL : Paint.Style.STROKE);
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchTriangle(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "ACTION_DOWN"), logLevel);
                countTouch++;
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                if (countTouch == 1) {
                    drawing = true;
                    x0 = dragX;
                    y0 = dragY;
                } else if (countTouch == 3) {
                    drawing = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "ACTION_UP"), logLevel);
                countTouch++;
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                if (countTouch < 3) {
                    // First side done: remember its end point as the second vertex
                    drawing = false;
                    deltaX = dragX;
                    deltaY = dragY;
                    paint.setColor(op1.getPosition());
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "touchCounter: " + touchCounter), logLevel);
                    if (!isMirrored) {
                        paint.setStyle(Paint.Style.STROKE);
                        if (drawTriangle(drawCanvas, paint)) {
                            recordShape(ShapeType.TRIANGLE, false);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                        paint.setStyle(((Boolean) Preferences.getSetting("fill")).booleanValue() ? Paint.Style.FILL : Paint.Style.STROKE);
                    } else {
                        countTouch = 0;
                    }
                } else if (countTouch >= 3) {
                    drawing = false;
                    paint.setColor(op1.getPosition());
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "touchCounter: " + touchCounter), logLevel);
                    if (!isMirrored && drawTriangle(drawCanvas, paint)) {
                        Preferences.updatePage(Preferences.getCurrentPage());
                        recordShape(ShapeType.TRIANGLE, true);
                        clearScreen(false, true);
                        needsRedraw = true;
                        boolean isDown = getApply();
                        if (!isDown) {
                            selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                            currentMode = "shape";

                            MainActivity.getInstance().refreshPalette();
                            setTool("select_provvisoria", true);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                    }
                    countTouch = 0;
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchCircle(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getPosition());
                if (!isMirrored && drawCircle(drawCanvas, paint)) {
                    recordShape(ShapeType.CIRCLE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchEllipse(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getPosition());
                if (!isMirrored && drawEllipse(drawCanvas, paint)) {
                    recordShape(ShapeType.ELLIPSE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchRectangle(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getPosition());
                if (!isMirrored && drawRectangle(drawCanvas, paint)) {
                    recordShape(ShapeType.RECTANGLE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private void onTouchSquare(MotionEvent event) {
        Operation op1 = (Operation) Preferences.getOperationStore().getOperations().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                x0 = dragX;
                y0 = dragY;
                paint.setColor(android.support.v4.a.d.b(op1.getPosition(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                updateDragOffset(dragX, dragY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                updateDragOffset(dragX, dragY);
                paint.setColor(op1.getPosition());
                if (!drawRectangle(drawCanvas, paint)) {
                    break;
                }
                recordShape(ShapeType.SQUARE, true);
                boolean isDown = getApply();
                if (!isDown) {
                    selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                    currentMode = "shape";

                    MainActivity.getInstance().refreshPalette();
                    setTool("select_provvisoria", true);
                    clearScreen(false, true);
                    needsRedraw = true;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    private float rotationAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    private String zoomLabel() {
        int percent = (int) (zoom * 100.0F);
        return percent + "%";
    }

    /**
     * Handler that cancels the background task matching the message code when its timeout fires.
     */
    @SuppressLint("HandlerLeak")
    private Handler createTimeoutHandler() {
        Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", ""), logLevel);
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AsyncTask<?, ?, ?> task;
                switch (msg.what) {
                    case 7:
                        if (fillTask == null || fillTask.isCancelled()) {
                            return;
                        }
                        Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                        task = fillTask;
                        break;
                    case 6:
                        if (numberTask != null && !numberTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            numberTask.cancel(true);
                        }
                        return;
                    case 5:
                        if (loadTask != null && !loadTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = loadTask;
                            break;
                        } else {
                            return;
                        }
                    case 4:
                        if (loadTask2 != null && !loadTask2.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = loadTask2;
                            break;
                        } else {
                            return;
                        }
                    case 3:
                        if (saveTask != null && !saveTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = saveTask;
                            break;
                        } else {
                            return;
                        }
                    case 2:
                        if (fillHelper != null && !fillHelper.task.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = fillHelper.task;
                            break;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
                task.cancel(true);
            }
        };
    }

    protected float distance(float p1x, float p1y, float p2x, float p2y) {
        return (float) Math.sqrt(Math.pow(p1x - p2x, 2.0) + Math.pow(p1y - p2y, 2.0));
    }

    /**
     * Builds a copy of the action at the given index of the current page, or null if there is none.
     */
    public BoardAction createAction(int index) {
        BoardAction action = null;
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "creaAction", ""), logLevel);
            if (Preferences.getPage(Preferences.getCurrentPage()) != null &&
                    Preferences.getAction(Preferences.getCurrentPage(), index) != null) {
                action = new BoardAction(Preferences.getAction(Preferences.getCurrentPage(), index).getShapeType(),
                        Preferences.getAction(Preferences.getCurrentPage(), index).getPoints());
                action.setStrokeWidth(Preferences.getAction(Preferences.getCurrentPage(), index).getStrokeWidth());
                action.setColor(Preferences.getAction(Preferences.getCurrentPage(), index).getColor());
                action.setRotation(Preferences.getAction(Preferences.getCurrentPage(), index).getRotation());
                action.setScale(Preferences.getAction(Preferences.getCurrentPage(), index).getScale());
                action.setFillMode(Preferences.getAction(Preferences.getCurrentPage(), index).getFillMode());
                action.setBounds(Preferences.getAction(Preferences.getCurrentPage(), index).getBounds());
                action.setResourceId(Preferences.getAction(Preferences.getCurrentPage(), index).getResourceId());
                action.setText(Preferences.getAction(Preferences.getCurrentPage(), index).getText());
                action.setOrigin(Preferences.getAction(Preferences.getCurrentPage(), index).getOrigin());
                action.setStyle(Preferences.getAction(Preferences.getCurrentPage(), index).getStyle());
                if (Preferences.getAction(Preferences.getCurrentPage(), index).getResourceId() == -1) {
                    action.setResource(Preferences.getAction(Preferences.getCurrentPage(), index).getResource());
                }
                action.setMatrix(Preferences.getAction(Preferences.getCurrentPage(), index).getMatrix());
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "creaAction", "Errore: " + e.getMessage()), (short) 0);
        }
        return action;
    }

    /** Reset all interaction state back to default. */
    public void reset() {
        isMirrored = false;
        countTouch = 0;
        drawing = false;
        isDrawing = false;
        drawEnabled = true;
        currentMode = "";
        clearSelection();
        refreshUI();
    }

    /** Insert a bitmap as a picture shape. */
    public void drawBitmap(Bitmap bitmap) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawBitmap", ""), logLevel);
        managePicture(false, true, null, 1.0F, bitmap);
        applyOperation("picture");
    }
}
