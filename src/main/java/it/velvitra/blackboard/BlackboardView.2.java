package it.velvitra.blackboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.util.HashMap;

public class BlackboardView extends View {

    private float dragX;
    private float dragY;
    private float anchorX;
    private float anchorY;
    public int hairline;
    public int selectedIndex;
    public int groupDepth;
    public boolean drawEnabled = true;
    float[] dashIntervals = null;
    private String currentMode = "";
    public int lastSelected = -1;
    private boolean enlargeLeft = false;
    private boolean enlargeRight = false;
    private boolean enlargeCenter = false;
    private int touchCounter = 0;
    private boolean drawing = false;
    private boolean isMirrored = false;
    private short logLevel = 9;
    private Activity activity;
    private BitmapHelper bitmapHelper;
    private DrawPaint paint;
    private DrawPath currentPath;
    public int handleRadius;
    public int cornerRadius;
    public int canvasHeight;
    public int pointerLength;
    public int lastError;
    public int margin;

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

    private void drawCurrent(Canvas canvas) {
        if (!isMirrored) {
            drawLine(canvas, paint);
        }
    }

    private void findPath(Point point) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", ""), logLevel);
            int tempIndex = -1;
            enlargeCenter = false;
            enlargeLeft = false;
            enlargeRight = false;

            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE) {
                selectedIndex = -1;
                return;
            }
            int[] orientation = bitmapHelper.getScreenOrientation();

            if (selectedIndex > -1) {
                if (lastSelected == -1) {
                    lastSelected = selectedIndex;
                }
                tempIndex = selectedIndex;
                selectedIndex = -1;
            }

            final int currentIndex = BoardState.getCurrentIndex(BoardState.getHistory());
            for (int i = currentIndex + 1; i < BoardState.getSize(BoardState.getHistory()); i++) {
                BoardAction action = createAction(i);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "removed: " + action.isHidden()), logLevel);
                RectF boundsRect = new RectF();
                if ((action.getPath().isEmpty() && action.getType() != ShapeType.PICTURE) ||
                        action.isHidden() ||
                        action.getType() == ShapeType.DRAWING) {
                    continue;
                }

                // Calcola il rettangolo per verificare se il punto è all'interno
                adjustRotation(orientation[1], action);
                boundsRect = drawAction(orientation[1], null, action);
                if (boundsRect == null) continue;
                boundsRect.inset(-(margin / 2), -(margin / 2));
                // Verifica se il punto di tocco è all'interno del rettangolo
                boolean isSelected = false;
                if (point != null) {
                    isSelected = boundsRect.contains(point.x, point.y);
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "contiene: " + isSelected), logLevel);
                action = createAction(i);
                action.setSelected(isSelected);
                BoardState.setAction(BoardState.getHistory(), i, action);

                // Salta se l'elemento non è stato toccato, o se è un'immagine mentre la selezione corrente non lo è
                if (!isSelected || action.getType().equals(ShapeType.PICTURE) && selectedIndex != -1 &&
                        (!action.getType().equals(ShapeType.PICTURE) ||
                                selectedIndex <= -1 ||
                                !BoardState.getAction(BoardState.getHistory(), selectedIndex).getType().equals(ShapeType.PICTURE))) {
                    continue;
                }
                if (selectedIndex > -1) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected valorizzato (" + selectedIndex + ")"), logLevel);
                    action = createAction(selectedIndex);
                    action.setSelected(false);
                    BoardState.getAction(BoardState.getHistory(), selectedIndex).setSelected(false);
                }
                selectedIndex = i;
                // Se si è toccata la stessa forma precedentemente, esci dal ciclo
                if (selectedIndex == tempIndex && selectedIndex > -1) {
                    break;
                }
            }

            if (selectedIndex > -1) {
                int size = 0;
                size = findRootIndex(BoardState.getAction(BoardState.getHistory(), selectedIndex));
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "Indice radice : " + size), logLevel);
                BoardAction rootAction = size != -1 ?
                        BoardState.getAction(BoardState.getHistory(), size) :
                        BoardState.getAction(BoardState.getHistory(), selectedIndex);
                int rotation = 0;
                rotation = rootAction.getRotation();
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "rot_radice : " + rotation), logLevel);
                if (orientation[1] != rotation &&
                        (BoardState.getAction(BoardState.getHistory(), selectedIndex).getType().equals(ShapeType.TEXT))) {
                    selectedIndex = -1;

                    Logger.showCustomToast(activity, activity.getString(R.string.noModifyObject), Logger.ToastType.WARNING);
                    return;
                }
            }

            // Se è stata selezionata una nuova forma diversa dalla precedente, verifica richieste aggiuntive
            if (selectedIndex > -1 && tempIndex > -1 && tempIndex != selectedIndex) {
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected diverso da oldSelected  (" + selectedIndex + "," + tempIndex + ")"), logLevel);
                if (!verifyClick(tempIndex, point)) {
                    BoardAction action = createAction(selectedIndex);
                    action.setSelected(false);
                    BoardState.getAction(BoardState.getHistory(), selectedIndex).setSelected(false);
                    selectedIndex = -1;
                }
            } else {
                // Se si tocca la stessa forma, verifica "click" ripetuto
                if (tempIndex > -1 && point != null) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected uguale a oldSelected  (" + selectedIndex + "," + tempIndex + ")"), logLevel);
                    verifyClick(tempIndex, point);
                }
            }
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "oldSelected  (" + tempIndex + ")"), logLevel);
            if (tempIndex != selectedIndex) {
                drawEnabled = true;
            } else {
                drawEnabled = false;
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "Errore: " + e.getMessage()), (short) 0);
        }
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected  (" + selectedIndex + ")"), logLevel);
    }

    // Utility per calcolare il punto medio tra due punti di contatto.

    private void computeMidpoint(PointF midpoint, MotionEvent event) {
        midpoint.set((event.getX(0) + event.getX(1)) / 2.0f,
                (event.getY(0) + event.getY(1)) / 2.0f);
    }

    // Gestisce il tocco su elementi di tipo Picture.

    private void handlePictureTouch(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPicture", ""), logLevel);
        drawing = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPicture", "ACTION_DOWN"), logLevel);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPicture", "ACTION_MOVE"), logLevel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPicture", "ACTION_UP"), logLevel);
                drawing = false;
                break;
            default:
        }
    }

    // Aggiorna la pila undo/redo in base al tipo di azione.

    private void recordAction(ShapeType drawingType, boolean fillShape) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), logLevel);

            if (!isMirrored) {
                BoardAction action = new BoardAction(currentPath, paint);

                action.setType(drawingType);
                action.setFilled(fillShape);
                int[] orientation = bitmapHelper.getScreenOrientation();
                action.setFrame(orientation[0]);
                action.setRotation(orientation[1]);
                if (drawingType.ordinal() <= ShapeType.ARC.ordinal()) {
                    action.setSelected(!getApply());
                }
                if (drawingType.equals(ShapeType.TEXT)) {
                    action.setText(activity.getString(R.string.segnaposto));
                    action.setAnchorPoint(new Point((int) dragX, (int) dragY));
                }

                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path da salvare: " +
                        (action.getPath().isEmpty() ? "Vuoto" : "Pieno")), logLevel);
                if (action.getPath().isEmpty()) {
                    BoardState.truncateFrom(BoardState.getHistory(), BoardState.getSize(BoardState.getHistory()));
                    BoardState.setCurrentIndex(BoardState.getHistory(), BoardState.getCurrentIndex(BoardState.getHistory()));
                }
                BoardState.addAction(BoardState.getHistory(), action);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "testo salvato: " + action.getText()), logLevel);

                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: " + BoardState.getSize(BoardState.getHistory())), logLevel);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " +
                        (BoardState.getAction(BoardState.getHistory(), BoardState.getSize(BoardState.getHistory()) - 1).getPath().isEmpty() ? "Vuoto" : "Pieno")), logLevel);
                BoardState.persistHistory(activity, BoardState.getHistory());
                if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                    ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                } else {
                    ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);

                }
                ((MainActivity) activity).undoButton.setEnabled(true);
                ((MainActivity) activity).redoButton.setEnabled(false);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    // Verifica se il tap ricade sui controlli di chiusura, modifica testo o ridimensionamento.
    private boolean verifyClick(int tempIndex, Point point) {
        boolean result = false;

        // Percorso usato per le maniglie degli angoli
        Path completePath;

        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath (" + tempIndex + ")", ""), logLevel);
            BoardAction action = createAction(tempIndex);
            action.setSelected(false);

            int[] orientation = bitmapHelper.getScreenOrientation();

            adjustRotation(orientation[1], action);
            RectF boundingBox = drawAction(orientation[1], null, action);
            if (boundingBox != null) {
                boundingBox.inset(-margin, -margin);
                completePath = new Path();
                completePath.addCircle(boundingBox.left, boundingBox.top, handleRadius, Path.Direction.CW);
                completePath.computeBounds(boundingBox, true);
                if (boundingBox.contains(point.x, point.y)) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath - riconosco close", ""), logLevel);
                    if (action.getType().equals(ShapeType.TEXT) && action.getText().equalsIgnoreCase(activity.getString(R.string.segnaposto))) {
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath", "Path di tipo Text: " + action.getText()), logLevel);
                        BoardState.removeAction(BoardState.getHistory(), tempIndex);
                        ((MainActivity) activity).undoButton.setEnabled(BoardState.getSize(BoardState.getHistory()) > 0);
                        if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                            ((MainActivity) activity).undoButton.setColorFilter(BoardState.getSize(BoardState.getHistory()) == 0 ?
                                    ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                        } else {
                            ((MainActivity) activity).undoButton.setColorFilter(BoardState.getSize(BoardState.getHistory()) == 0 ?
                                    ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);

                        }
                    } else {
                        if (!currentMode.equalsIgnoreCase("shape") || getApply()) {
                            if (groupDepth == 0) {
                                action.setGroupHead(true);
                                action.setParentIndex(tempIndex);
                                adjustUndoRedo(action);
                                BoardState.getAction(BoardState.getHistory(), tempIndex).setLastChildIndex(BoardState.getSize(BoardState.getHistory()) - 1);
                            }
                            BoardState.getAction(BoardState.getHistory(), tempIndex).setGroupHead(true);
                            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "padre: " + tempIndex), logLevel);
                        } else {
                            BoardState.removeAction(BoardState.getHistory(), tempIndex);
                            ((MainActivity) activity).undoButton.setEnabled(BoardState.getSize(BoardState.getHistory()) > 0);
                            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                ((MainActivity) activity).undoButton.setColorFilter(BoardState.getSize(BoardState.getHistory()) == 0 ?
                                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                            } else {
                                ((MainActivity) activity).undoButton.setColorFilter(BoardState.getSize(BoardState.getHistory()) == 0 ?
                                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                    selectedIndex = -1;
                    return true;
                }

                // Modalità di modifica testo
                if (action.getType().equals(ShapeType.TEXT)) {
                    action.getPath().computeBounds(boundingBox, true);
                    boundingBox.inset(-margin, -margin);
                    if (boundingBox.contains(point.x, point.y)) {
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath - riconosco Text Edit", ""), logLevel);
                        selectedIndex = tempIndex;
                        result = true;
                    }
                    return result;
                }

                // Angolo inferiore destro
                boundingBox = drawAction(orientation[1], null, action);
                boundingBox.inset(-margin, -margin);
                completePath = new Path();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    completePath.addArc(boundingBox.right - cornerRadius,
                            boundingBox.bottom - cornerRadius,
                            boundingBox.right + cornerRadius,
                            boundingBox.bottom + cornerRadius,
                            180, 90);
                } else {
                    completePath.addCircle(boundingBox.right, boundingBox.bottom, cornerRadius, Path.Direction.CW);
                }
                completePath.computeBounds(boundingBox, true);
                if (boundingBox.contains(point.x, point.y) && action.getType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeLeft && !enlargeCenter) {
                    enlargeRight = true;
                    selectedIndex = tempIndex;
                    return true;
                }

                // Angolo inferiore sinistro
                action.getPath().computeBounds(boundingBox, true);
                boundingBox.inset(-margin, -margin);
                completePath = new Path();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    completePath.addArc(boundingBox.left - cornerRadius,
                            boundingBox.bottom - cornerRadius,
                            boundingBox.left + cornerRadius,
                            boundingBox.bottom + cornerRadius,
                            270, 90);
                } else {
                    completePath.addCircle(boundingBox.left, boundingBox.bottom, cornerRadius, Path.Direction.CW);
                }
                completePath.computeBounds(boundingBox, true);
                if (boundingBox.contains(point.x, point.y) && action.getType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeRight && !enlargeCenter) {
                    enlargeLeft = true;
                    selectedIndex = tempIndex;
                    return true;
                }

                // Angolo superiore destro
                action.getPath().computeBounds(boundingBox, true);
                boundingBox.inset(-margin, -margin);
                completePath = new Path();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    completePath.addArc(boundingBox.right - cornerRadius,
                            boundingBox.top - cornerRadius,
                            boundingBox.right + cornerRadius,
                            boundingBox.top + cornerRadius,
                            90, 90);
                } else {
                    completePath.addCircle(boundingBox.right, boundingBox.top, cornerRadius, Path.Direction.CW);
                }
                completePath.computeBounds(boundingBox, true);
                if (boundingBox.contains(point.x, point.y) && action.getType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeLeft && !enlargeRight) {
                    enlargeCenter = true;
                    selectedIndex = tempIndex;
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath", "Errore: " + e.getMessage()), (short) 0);
        }
        return false;
    }

    // Disegna una linea basata sui due punti di interesse.
    private boolean drawLine(Canvas canvas, Paint colorPen) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawLine", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null) {
            float dx = Math.abs(dragX - anchorX);
            float dy = Math.abs(dragY - anchorY);
            if (dx > canvasHeight || dy > canvasHeight) {
                currentPath.reset();
                currentPath.moveTo(anchorX, anchorY);
                currentPath.lineTo(dragX, dragY);
                canvas.drawLine(anchorX, anchorY, dragX, dragY, colorPen);
                return true;
            }
        }
        return false;
    }
    // Verifica se la variazione di ampiezza del gesto supera la soglia.

    private boolean isBeyondTolerance(ScaleGestureDetector detector) {
        float actionDistance = detector.getCurrentSpan();
        float previousDistance = detector.getPreviousSpan();
        float delta = Math.abs(previousDistance - actionDistance);
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "gestureTolerance", "actionDistance: " + actionDistance), logLevel);
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "gestureTolerance", "previousDistance: " + previousDistance), logLevel);
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "gestureTolerance", "distanceDelta: " + delta), logLevel);
        return delta > 10f;
    }

    // Genera un puntatore triangolare sopra il punto indicato.
    private Path createPointer(float x, float y) {
        Path result = new Path();
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "drawPointer", ""), logLevel);
            result.setFillType(Path.FillType.EVEN_ODD);
            result.moveTo(x, y - (pointerLength + cornerRadius));
            result.lineTo(x - cornerRadius, y - pointerLength);
            result.lineTo(x + cornerRadius, y - pointerLength);
            result.close();
        } catch (Exception e) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "drawPointer", "Errore: " + e.getMessage()), (short) 0);
        }
        return result;
    }

    // Ricerca l'immagine sorgente associata a un'azione.
    private HashMap<Integer, Bitmap> findImageMap(BoardAction action) {

        int foundIndex = -1;

        Bitmap resultImage = null;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaImmagine", ""), logLevel);
            if (action != null) {
                resultImage = action.getBitmap();
                foundIndex = action.getParentIndex();
                if (foundIndex != -1) {
                    while (BoardState.getAction(BoardState.getHistory(), foundIndex).getParentIndex() != -1) {
                        foundIndex = BoardState.getAction(BoardState.getHistory(), foundIndex).getParentIndex();
                    }
                    resultImage = BoardState.getAction(BoardState.getHistory(), foundIndex).getBitmap();
                }
            }
        } catch (Exception e) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaImmagine", "Errore: " + e.getMessage()), (short) 0);
        }
        HashMap<Integer, Bitmap> imageMap = new HashMap<>();
        imageMap.put(foundIndex, resultImage);
        return imageMap;
    }

    private void onDrawTriangle(Canvas canvas) {

        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onDrawTriangle", "touchCounter: " + touchCounter), logLevel);
        if (!isMirrored) {
            drawTriangle(canvas, paint);
        }
    }

}
