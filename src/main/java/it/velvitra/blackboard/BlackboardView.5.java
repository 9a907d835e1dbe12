package it.velvitra.blackboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.BitmapCompat;
import android.view.MotionEvent;
import android.view.View;
import java.util.HashMap;

// Board view: touch handling, undo/redo adjustment, image loading and opening.
public class BlackboardView extends View {

    public enum ShapeType {LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED}


    private boolean dragging;
    float startX;
    float startY;
    float[] dashIntervals = null;
    float pointerAngle = 0;
    public AsyncTask<Uri, Void, Bitmap> loadTask;
    private AsyncTask<String, Void, Boolean> loadTask2;
    private int touchMode = 0;
    private PointF touchPoint = new PointF();
    private PointF lastPoint = new PointF();
    float scale = 1.0f;
    private boolean isScaling;
    public boolean needsRedraw = false;
    public float zoom = 1f;
    public int boardHeight;
    public int currentPage;
    public int cornerRadius;
    public int canvasHeight;
    public int hairline;
    public int frameCount;
    public int borderWidth;
    public int groupDepth;
    public int margin;
    public int drawType;
    private Activity mainActivityRef;
    private BlackboardUtility bitmapHelper;
    private float dragOffsetX, dragOffsetY;
    private short logLevel = 9;
    private float maxImageWidth;
    private float maxImageHeight;
    private ProgressDialog waitop;
    private Handler handleTimeOut;

    /**
     * Handles touch events on a view: one finger drags it, two fingers scale it.
     * Touch modes: 1 = drag, 2 = pinch scaling, 0 = none.
     *
     * @param v     - the view
     * @param event - the motion event
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void handleTouch(View v, MotionEvent event) {
        final float x;
        final float y;
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // started the spread of the fingers
            case MotionEvent.ACTION_POINTER_DOWN:
                // initiate scaling routine
                scale = pinchDistance(event);
                if (scale > 10f) {
                    computeMidpoint(lastPoint, event);
                    touchMode = 2;
                }
                //init the distance and multiTouchAngle value
                dashIntervals = new float[4];
                dashIntervals[0] = event.getX(0);
                dashIntervals[1] = event.getX(1);
                dashIntervals[2] = event.getY(0);
                dashIntervals[3] = event.getY(1);
                pointerAngle = rotationAngle(event);

                return;
            //First finger down on the screen
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = v.getX() - event.getRawX();
                dragOffsetY = v.getY() - event.getRawY();
                touchPoint.set(event.getX(), event.getY());
                isScaling = false;
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (touchMode == 1) {
                    x = event.getX();
                    y = event.getY();
                }
                // falls through
            case MotionEvent.ACTION_OUTSIDE:
                isScaling = true;
                touchMode = 0;
                // reset the points
                dashIntervals = null;
                groupDepth++;
                // falls through
            //Finger up from the screen
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScaling) {
                    return;
                } else {


                    if (touchMode == 1) {
                        dragging = false;
                        v.setX(event.getRawX() + dragOffsetX);
                        v.setY(event.getRawY() + dragOffsetY);
                    }
                    if (touchMode == 2) {
                        if (event.getPointerCount() == 2) {
                            float newDist = pinchDistance(event);
                            if (newDist > 10f) {
                                float tempScale = v.getScaleX();
                                float scaleFactor = newDist / scale;
                                scaleFactor *= tempScale;
                                if (scaleFactor < 2f && scaleFactor > 0.2f) {
                                    v.setScaleX(scaleFactor);
                                    v.setScaleY(scaleFactor);
                                }
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
        // reset the points
        dashIntervals = null;
    }

    public void adjustUndoRedo(BoardAction action) {
        try {
            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), logLevel);
            final int[] dims = bitmapHelper.getScreenOrientation();

            if (action.getType() == ShapeType.PICTURE) {

                HashMap<Integer, Bitmap> imageMap = findImageMap(action);

                if (imageMap != null) {
                    Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                    int key = imageMap.keySet().iterator().next();

                    if (bm != null) {
                        Bitmap rotatedBitmap;
                        rotatedBitmap = bitmapHelper.rotateBitmap(bm, -90 * (dims[1] - action.getRotation()));
                        PageInfo pagina = BoardState.getPage(BoardState.getPages(), key);
                        pagina.setBitmap(rotatedBitmap);
                    }
                }
            }

            action.setWidth(dims[0]);
            action.setHeight(dims[1]);
            //scrivoAzioneUndoRedo
            BoardState.addAction(BoardState.getPages(), action);
            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: "+BoardState.getSize(BoardState.getPages())), logLevel);
            final int lista = BoardState.getSize(BoardState.getPages()) - 1;
            PageInfo currentPageInfo = BoardState.getPage(BoardState.getPages(), lista);
            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " + (currentPageInfo.getPath().isEmpty()?"Vuoto":"Pieno")), logLevel);
            BoardState.saveState(mainActivityRef, BoardState.getPages());

            ((MainActivity) mainActivityRef).undoButton.setEnabled(true);
            ((MainActivity) mainActivityRef).redoButton.setEnabled(false);
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) mainActivityRef).undoButton.setColorFilter(ContextCompat.getColor(mainActivityRef, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) mainActivityRef).redoButton.setColorFilter(ContextCompat.getColor(mainActivityRef, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) mainActivityRef).undoButton.setColorFilter(ContextCompat.getColor(mainActivityRef, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) mainActivityRef).redoButton.setColorFilter(ContextCompat.getColor(mainActivityRef, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception ex) {
            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "Errore: " +
                    ex.getMessage()), (short) 0);
        }
    }

    public void addImage2(Uri imageUri) {
        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", ""), logLevel);
        final boolean lowMemory = bitmapHelper.isMemoryLow();
        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "lowMemory: "+lowMemory), logLevel);
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING || lowMemory) {
            Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.riprovare), Logger.ToastType.WARNING);
            // If we are currently processing a request, cancel it.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
                return;
            } else
                return;
        }
        // Create new AsyncTask each time user selects new image.
        loadTask = new AsyncTask<Uri, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                if (waitop != null) {
                    waitop.setMessage(getContext().getString(R.string.wait_please));
                    waitop.show();
                }
            }

            // Decode image in background.
            @Override
            protected Bitmap doInBackground(Uri... params) {
                Bitmap bm = null;
                try {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "doInBackground"), logLevel);
                    handleTimeOut.sendEmptyMessageDelayed(5, 1000 * 10);

                    if (params.length == 1) {
                        Uri selectedImage = params[0];
                        if (selectedImage != null && isCancelled() != true) {
                            long dimRaw = bitmapHelper.getFileSize(selectedImage);
                            String dimFormatted = bitmapHelper.formatFileSize(dimRaw);
                            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "imageUri recuperata. dimRaw: "+dimRaw), logLevel);
                            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione: "+dimFormatted), logLevel);
                            PictureSettings pictureSettings = BoardState.getSettings().getSetting("picture");

                            maxImageWidth = Float.valueOf(pictureSettings.getPercent())/100 * ((float) BoardState.getBoardWidth() - margin*2);
                            maxImageHeight = Float.valueOf(pictureSettings.getPercent())/100 * ((float) BoardState.getBoardHeight() - margin*2);
                            boolean rotated = bitmapHelper.isRotated(selectedImage);
                            float sizeX = rotated ? maxImageHeight : maxImageWidth;
                            float sizeY = rotated ? maxImageWidth : maxImageHeight;
                            bm = bitmapHelper.decodeSampledBitmap(selectedImage, sizeX, sizeY);
                            if (bm != null && isCancelled() != true) {
                                int orientation = bitmapHelper.getOrientation(selectedImage);
                                bm = bitmapHelper.applyOrientation(bm, orientation);
                                if (bm != null && (bm.getWidth() > maxImageWidth || bm.getHeight() > maxImageHeight)) {
                                    // Resize bitmap to fit frame.
                                    float scaleWidth = maxImageWidth;
                                    float scaleHeight = maxImageHeight;
                                    if (bm.getWidth() > maxImageWidth) {
                                        scaleWidth = maxImageWidth;
                                    } else {
                                        scaleWidth = bm.getWidth();
                                    }
                                    if (bm.getHeight() > maxImageHeight) {
                                        scaleHeight = maxImageHeight;
                                    } else {
                                        scaleHeight = bm.getHeight();
                                    }
                                    scaleWidth = (float) scaleWidth / bm.getWidth();
                                    scaleHeight = (float) scaleHeight / bm.getHeight();
                                    float finalScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(finalScale, finalScale);
                                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                                                matrix, true);
                                }
                                if (bm != null && isCancelled() != true) {
                                    int dimInBytes = BitmapCompat.getAllocationByteCount(bm);
                                    long dimRaw2 = bitmapHelper.getBitmapSize(bm);
                                    float dimMega = dimRaw2/1024/1024f;
                                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "bitmap valorizzata"), logLevel);
                                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione in bytes: "+dimInBytes), logLevel);
                                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione in bytes: "+dimRaw2), logLevel);
                                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione: "+bitmapHelper.formatFileSize(dimRaw2)), logLevel);
                                    float sub = dimMega;
                                    if (sub > Float.valueOf(pictureSettings.getMaxSize())) {
                                        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "image too big"), logLevel);
                                    } else
                                        return bm;
                                } else
                                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "imageUri == null"), logLevel);
                            } else
                                Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "bm == null"), logLevel);
                        } else
                            Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "selectedImage == null"), logLevel);
                    } else
                        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage - doInBackground", "Parametri errati"), logLevel);
                }
                catch (Exception ex) {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "Errore: "+ex.getMessage()), (short) 0);
                } finally {
                    handleTimeOut.removeMessages(5);
                }
                return null;
            }

            // Once complete, add the bitmap to the board.
            @Override
            protected void onPostExecute(Bitmap bm) {
                try {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "onPostExecute"), logLevel);
                    if (bm != null) {
                        drawBitmap(bm);
                    }
                    if (waitop != null && waitop.isShowing())
                        waitop.dismiss();
                    if (bm == null) {
                        Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.saveImg_KO), Logger.ToastType.WARNING);
                    }
                } catch (Exception ex) {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "onPostExecute - Errore: "+ex.getMessage()), (short) 0);
                }
            }

            @Override
            protected void onCancelled(Bitmap result) {
                Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "addImage", "onCancelled"), logLevel);
                if (waitop != null && waitop.isShowing()) {
                    waitop.dismiss();
                    Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.saveImg_KO), Logger.ToastType.WARNING);
                }
            }
        }.execute(imageUri);
    }

    public void openImage(String imageUri) {
        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", ""), logLevel);
        loadTask2 = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                if (waitop != null) {
                    waitop.setMessage(getContext().getString(R.string.wait_please));
                    waitop.show();
                }
            }

            // Read the saved file in background.
            @Override
            protected Boolean doInBackground(String... params) {
                boolean output = false;
                try {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "doInBackground"), logLevel);
                    Integer timeOut = (Integer) BoardState.getSetting("timeout");
                    handleTimeOut.sendEmptyMessageDelayed(4, 1000 * timeOut);

                    if (params.length == 1) {
                        final String imageUri = params[0];
                        if (imageUri != null) {
                            bitmapHelper.readFile(imageUri);
                            bitmapHelper.clearPageList();
                            bitmapHelper.restoreState();
                            output = true;
                        }
                    } else
                        Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage - doInBackground", "Parametri errati"), logLevel);
                }
                catch (Exception ex) {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "Errore: "+ex.getMessage()), (short) 0);
                } finally {
                    handleTimeOut.removeMessages(4);
                }
                return output;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "onPostExecute"), logLevel);
                    if (waitop != null && waitop.isShowing())
                        waitop.dismiss();
                    if (mainActivityRef == null || bitmapHelper == null)
                        return;
                    if (result != null && !result) {
                        // Se il caricamento non va a buon fine ripulisco la ListaAzioni e ListaBitmap
                        bitmapHelper.clearPageList();
                        bitmapHelper.clearDrawMemo();
                    }
                    BoardState.setCurrentPage(0);
                    zoom = 1.0f;
                    refreshUI();
                    if (result != null && result)
                        Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.OK), Logger.ToastType.ACCEPT);
                    else
                        Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.errore), Logger.ToastType.WARNING);
                } catch (Exception ex) {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "onPostExecute - Errore: "+ex.getMessage()), (short) 0);
                }
            }

            @Override
            protected void onCancelled(Boolean result) {
                try {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "onCancelled"), logLevel);
                    bitmapHelper.clearPageList();
                    bitmapHelper.clearDrawMemo();
                    BoardState.setCurrentPage(0);
                    refreshUI();
                    if (waitop != null && waitop.isShowing()) {
                        waitop.dismiss();
                        Logger.showCustomToast(mainActivityRef, mainActivityRef.getString(R.string.errore), Logger.ToastType.WARNING);
                    }
                } catch (Exception ex) {
                    Logger.logDebug(mainActivityRef, Logger.formatLogEntry("CustomView", "openImage", "onCancelled - Errore: "+ex.getMessage()), (short) 0);
                }
            }
        }.execute(imageUri);
    }

}
