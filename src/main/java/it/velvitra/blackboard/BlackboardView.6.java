package it.velvitra.blackboard;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackboardView extends View {
    public AsyncTask<Integer, Void, Integer> numberTask;
    private AsyncTask<String, Void, Boolean> saveTask;
    public int canvasHeight;
    public int canvasWidth;
    public int selectedIndex;
    public int groupDepth;
    public int frameCount;
    float[] dashIntervals = null;
    private PointF touchPoint = new PointF();
    float scale = 1.0f;
    public int lastSelected = -1;
    private short logLevel = 9;
    private Activity activity;
    private BlackboardSettings bitmapHelper;
    private BoardPaint canvasPaint;
    private Handler handler;
    private ProgressDialog progressDialog;
    public int boardHeight;
    public int currentPage;
    public int cornerRadius;
    public int margin;
    public int borderWidth;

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

    public void saveImage(final String format, final String path) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", ""), logLevel);

        saveTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (progressDialog != null) {
                    progressDialog.setMessage(getContext().getString(R.string.wait_please));
                    progressDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean success = false;
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", "doInBackground"), logLevel);
                    handler.sendEmptyMessageDelayed(3, (Integer) Preferences.getValue("timeout") * 1000);

                    if (params.length == 1) {
                        String[] fileDet = params[0].split(";");
                        if (fileDet[1] != null) {
                            switch (fileDet[0]) {
                                case "pdf":
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        File file = new File(fileDet[1]);
                                        if (!file.exists())
                                            file.createNewFile();
                                        final FileOutputStream target = new FileOutputStream(file);

                                        PdfDocument document = new PdfDocument();
                                        for (int i = 0; i < Preferences.getPageCount(); i++) {
                                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.
                                                    Builder(Preferences.getBoardWidth(), Preferences.getBoardHeight(), i + 1).create();

                                            Canvas drawCanvas;
                                            Bitmap b = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                    Bitmap.Config.ARGB_8888);
                                            drawCanvas = new Canvas(b);

                                            Bitmap bmpRight = null;
                                            if ((boolean) Preferences.getValue("save_background")) {
                                                bmpRight = bitmapHelper.getBitmapFromView(MainActivity.
                                                        getInstance().containerLayout);
                                                if (bmpRight != null)
                                                    bmpRight = bmpRight.createBitmap(bmpRight);
                                            } else
                                                bmpRight = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                        Bitmap.Config.ARGB_8888);

                                            Canvas cvRight = new Canvas(bmpRight);
                                            for (int j = Preferences.getPageStartIndex(i) + 1; j < Preferences.getPathCount(i); j++) {
                                                DrawPaint currentPaint = null;

                                                if (Preferences.getPathList(i) != null && Preferences.getItem(i, j) != null) {
                                                    currentPaint = new DrawPaint(Preferences.getItem(i, j).getPath(), Preferences.getItem(i, j).getPaint());

                                                    currentPaint.setLayer(Preferences.getItem(i, j).getLayer());

                                                    currentPaint.setOrientation(Preferences.getItem(i, j).getOrientation());

                                                    currentPaint.setColor(Preferences.getItem(i, j).getColor());

                                                    currentPaint.setStrokeWidth(Preferences.getItem(i, j).getStrokeWidth());

                                                    currentPaint.setDeleted(Preferences.getItem(i, j).isDeleted());

                                                    currentPaint.setShape(Preferences.getItem(i, j).getShape());

                                                    currentPaint.setParentIndex(Preferences.getItem(i, j).getParentIndex());

                                                    currentPaint.setText(Preferences.getItem(i, j).getText());

                                                    currentPaint.setBounds(Preferences.getItem(i, j).getBounds());

                                                    currentPaint.setPosition(Preferences.getItem(i, j).getPosition());

                                                    if (Preferences.getItem(i, j).getParentIndex() == -1)
                                                        currentPaint.setBitmap(Preferences.getItem(i, j).getBitmap());

                                                    currentPaint.setScale(Preferences.getItem(i, j).getScale());

                                                    if (!currentPaint.isDeleted()) {
                                                        if (!currentPaint.getPath().isEmpty() || currentPaint.getShape().equals(ShapeType.PICTURE)) {
                                                            int[] profile = bitmapHelper.getDisplayInfo();

                                                            if (profile[1] != currentPaint.getOrientation()) {
                                                                RectF bounds = new RectF();
                                                                RectF rfResize = new RectF();
                                                                Matrix matrix = new Matrix();
                                                                currentPaint.getPath().computeBounds(bounds, true);

                                                                //Rotazione
                                                                matrix.postRotate((profile[1]
                                                                        - currentPaint.getOrientation()) * -90, bounds.centerX(), bounds.centerY());
                                                                currentPaint.getPath().transform(matrix);
                                                                currentPaint.getPath().computeBounds(rfResize, true);
                                                                matrix.reset();

                                                                //Centratura nella viewport
                                                                int rotationAngle = (profile[1] - currentPaint.getOrientation()) * -90;
                                                                float dxA, dyA;
                                                                switch (rotationAngle) {
                                                                    case 0:
                                                                        break;
                                                                    case -90:
                                                                        dxA = -rfResize.right + bounds.bottom;
                                                                        dyA = -rfResize.bottom + Preferences.getBoardHeight() - bounds.left;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    case -270:
                                                                        dxA = -rfResize.right + Preferences.getBoardWidth() - bounds.bottom + rfResize.width();
                                                                        dyA = -rfResize.bottom + bounds.right;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    case -180:
                                                                        dxA = -rfResize.right + bounds.width() + Preferences.getBoardWidth() - bounds.right;
                                                                        dyA = -rfResize.bottom + bounds.height() +
                                                                                Preferences.getBoardHeight() - bounds.bottom;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    case 90:
                                                                        dxA = -rfResize.right + Preferences.getBoardWidth()
                                                                                - bounds.bottom + rfResize.width();
                                                                        dyA = -rfResize.bottom + bounds.right;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    case 180:
                                                                        dxA = -rfResize.right + bounds.width() + Preferences.getBoardWidth() - bounds.right;
                                                                        dyA = -rfResize.bottom + bounds.height() +
                                                                                Preferences.getBoardHeight() - bounds.bottom;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    case 270:
                                                                        dxA = -rfResize.right + bounds.bottom;
                                                                        dyA = -rfResize.bottom + Preferences.getBoardHeight() - bounds.left;
                                                                        matrix.postTranslate(dxA, dyA);
                                                                        currentPaint.getPath().transform(matrix);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }

                                                            if (currentPaint.getShape().equals(ShapeType.PICTURE)) {
                                                                HashMap<Integer, Bitmap> bmps = new HashMap<>();
                                                                int groupIndex;
                                                                Bitmap bmpCb = null;

                                                                bmpCb = currentPaint.getBitmap();

                                                                groupIndex = currentPaint.getParentIndex();

                                                                // follow the parent chain up to the item that owns the bitmap
                                                                if (groupIndex != -1) {
                                                                    while (Preferences.getItem(i, groupIndex).getParentIndex() != -1)
                                                                        groupIndex = Preferences.getItem(i, groupIndex).getParentIndex();
                                                                    bmpCb = Preferences.getItem(i, groupIndex).getBitmap();
                                                                }
                                                                bmps.put(groupIndex, bmpCb);
                                                                Bitmap bmp = bmps.get(bmps.keySet().iterator().next());
                                                                if (bmp != null) {
                                                                    if (profile[1] != currentPaint.getOrientation()) {
                                                                        if (currentPaint.getScale() != 1.0f)
                                                                            bmp = bitmapHelper.scaleBitmap(bmp, currentPaint.getScale());
                                                                        bmp = bitmapHelper.rotateBitmap(bmp, (profile[1]
                                                                                - currentPaint.getOrientation()) * -90);
                                                                        cvRight.drawBitmap(bmp, currentPaint.getPosition().x,
                                                                                currentPaint.getPosition().y, currentPaint.getPaint());
                                                                    } else {
                                                                        if (currentPaint.getScale() != 1.0f)
                                                                            bmp = bitmapHelper.scaleBitmap(bmp, currentPaint.getScale());
                                                                        cvRight.drawBitmap(bmp, currentPaint.getPosition().x,
                                                                                currentPaint.getPosition().y, currentPaint.getPaint());
                                                                    }
                                                                }
                                                            } else {
                                                                drawCanvas.drawPath(currentPaint.getPath(), currentPaint.getPaint());
                                                            }
                                                        } else {
                                                            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                        }
                                                    }
                                                }
                                            }

                                            cvRight.drawBitmap(b, 0, 0, canvasPaint);

                                            // this will finally create elements on the page with the drawing
                                            PdfDocument.Page page = document.startPage(pageInfo);

                                            Canvas pageCanvas = page.getCanvas();
                                            // by using the scaling values to draw to the page
                                            float scaleWidth = 1;
                                            float scaleHeight = 1;
                                            pageCanvas.scale(scaleWidth, scaleHeight);
                                            pageCanvas.drawBitmap(bmpRight, 0, 0, new Paint());

                                            // add the completed page to the doc
                                            document.finishPage(page);
                                        }

                                        document.writeTo(target);
                                        target.close();
                                        document.close();
                                    }
                                    break;
                                case "png":
                                    File file = new File(fileDet[1]);
                                    int pagIndex = Preferences.getCurrentPage();
                                    if (!file.exists())
                                        file.createNewFile();
                                    FileOutputStream target = new FileOutputStream(file);

                                    Canvas drawCanvas;
                                    Bitmap b = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                            Bitmap.Config.ARGB_8888);
                                    drawCanvas = new Canvas(b);

                                    Bitmap bmpRight2 = null;
                                    if ((boolean) Preferences.getValue("save_background")) {
                                        bmpRight2 = bitmapHelper.getBitmapFromView(MainActivity.getInstance().containerLayout);
                                        if (bmpRight2 != null)
                                            bmpRight2 = bmpRight2.createBitmap(bmpRight2);
                                    } else
                                        bmpRight2 = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                Bitmap.Config.ARGB_8888);

                                    Canvas cvRight = new Canvas(bmpRight2);
                                    cvRight.drawBitmap(Preferences.getBaseBitmap(), 0, 0, canvasPaint);
                                    for (int j = Preferences.getPageStartIndex(pagIndex) + 1; j < Preferences.getPathCount(pagIndex); j++) {
                                        DrawPaint currentPaint = null;

                                        if (Preferences.getPathList(pagIndex) != null && Preferences.getItem(pagIndex, j) != null) {
                                            currentPaint = new DrawPaint(Preferences.getItem(pagIndex, j).getPath(), Preferences.getItem(pagIndex, j).getPaint());

                                            currentPaint.setLayer(Preferences.getItem(pagIndex, j).getLayer());

                                            currentPaint.setOrientation(Preferences.getItem(pagIndex, j).getOrientation());

                                            currentPaint.setColor(Preferences.getItem(pagIndex, j).getColor());

                                            currentPaint.setStrokeWidth(Preferences.getItem(pagIndex, j).getStrokeWidth());

                                            currentPaint.setDeleted(Preferences.getItem(pagIndex, j).isDeleted());

                                            currentPaint.setShape(Preferences.getItem(pagIndex, j).getShape());

                                            currentPaint.setParentIndex(Preferences.getItem(pagIndex, j).getParentIndex());

                                            currentPaint.setText(Preferences.getItem(pagIndex, j).getText());

                                            currentPaint.setBounds(Preferences.getItem(pagIndex, j).getBounds());

                                            currentPaint.setPosition(Preferences.getItem(pagIndex, j).getPosition());

                                            if (Preferences.getItem(pagIndex, j).getParentIndex() == -1)
                                                currentPaint.setBitmap(Preferences.getItem(pagIndex, j).getBitmap());

                                            currentPaint.setScale(Preferences.getItem(pagIndex, j).getScale());

                                            if (!currentPaint.isDeleted()) {
                                                if (currentPaint.getPath().isEmpty() && !currentPaint.getShape().equals(ShapeType.PICTURE))
                                                    drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                else {
                                                    int[] profile = bitmapHelper.getDisplayInfo();

                                                    if (profile[1] != currentPaint.getOrientation()) {
                                                        RectF bounds = new RectF();
                                                        RectF rfResize = new RectF();
                                                        Matrix matrix = new Matrix();
                                                        currentPaint.getPath().computeBounds(bounds, true);
                                                        //Rotazione
                                                        matrix.postRotate((profile[1]
                                                                        - currentPaint.getOrientation()) * -90, bounds.centerX(),
                                                                bounds.centerY());
                                                        currentPaint.getPath().transform(matrix);
                                                        currentPaint.getPath().computeBounds(rfResize, true);
                                                        matrix.reset();

                                                        //Centratura nella viewport
                                                        int rotationAngle = (profile[1] - currentPaint.getOrientation()) * -90;
                                                        float dxA, dyA;
                                                        switch (rotationAngle) {
                                                            case 0:
                                                                break;
                                                            case -90:
                                                                dxA = -rfResize.right + bounds.bottom;
                                                                dyA = -rfResize.bottom + Preferences.getBoardHeight() - bounds.left;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            case -270:
                                                                dxA = -rfResize.right + Preferences.getBoardWidth()
                                                                        - bounds.bottom + rfResize.width();
                                                                dyA = -rfResize.bottom + bounds.right;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            case -180:
                                                                dxA = -rfResize.right + bounds.width() +
                                                                        Preferences.getBoardWidth() - bounds.right;
                                                                dyA = -rfResize.bottom + bounds.height() +
                                                                        Preferences.getBoardHeight() - bounds.bottom;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            case 90:
                                                                dxA = -rfResize.right + Preferences.getBoardWidth()
                                                                        - bounds.bottom + rfResize.width();
                                                                dyA = -rfResize.bottom + bounds.right;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            case 180:
                                                                dxA = -rfResize.right + bounds.width() + Preferences.getBoardWidth() - bounds.right;
                                                                dyA = -rfResize.bottom + bounds.height() +
                                                                        Preferences.getBoardHeight() - bounds.bottom;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            case 270:
                                                                dxA = -rfResize.right + bounds.bottom;
                                                                dyA = -rfResize.bottom + Preferences.getBoardHeight() - bounds.left;
                                                                matrix.postTranslate(dxA, dyA);
                                                                currentPaint.getPath().transform(matrix);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }

                                                    if (!currentPaint.getShape().equals(ShapeType.PICTURE))
                                                        drawCanvas.drawPath(currentPaint.getPath(), currentPaint.getPaint());
                                                }
                                            }
                                        }
                                    }
                                    cvRight.drawBitmap(b, 0, 0, canvasPaint);
                                    bmpRight2.compress(Bitmap.CompressFormat.PNG, 10, target);
                                    target.close();
                                    break;
                                case "path":
                                    List<String> pathEntries;
                                    List<String> storedEntries;
                                    List<String> indexEntries;
                                    List<String> startIndexes;

                                    pathEntries = new ArrayList<>();
                                    storedEntries = new ArrayList<>();
                                    indexEntries = new ArrayList<>();
                                    startIndexes = new ArrayList<>();

                                    File file2 = new File(fileDet[1]);
                                    if (!file2.exists()) {
                                        file2.createNewFile();
                                    }

                                    //write it
                                    FileOutputStream stream = new FileOutputStream(file2);

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        List<Object> items = new ArrayList<>();
                                        for (int j = 0; j < Preferences.getPathCount(i); j++) {
                                            items.add(Preferences.getItem(i, j).serialize());
                                        }
                                        pathEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String pathsText = pathEntries.size() > 0 ? TextUtils.join("!", pathEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        List<Object> items = new ArrayList<>();
                                        for (int j = 0; j < Preferences.getStoredItemCount(i); j++) {
                                            items.add(Preferences.getStoredItem(i, j).serialize());
                                        }
                                        storedEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String storedText = storedEntries.size() > 0 ? TextUtils.join("!", storedEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        List<Object> items = new ArrayList<>();
                                        for (int j = 0; j < Preferences.getIndexCount(i); j++) {
                                            items.add(String.valueOf(Preferences.getIndexAt(i, j)));
                                        }
                                        indexEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String indexesText = indexEntries.size() > 0 ? TextUtils.join("!", indexEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        startIndexes.add(String.valueOf(Preferences.getPageStartIndex(i)));
                                    }

                                    stream.write((pathsText + "|\n" + storedText + "|\n" + indexesText + "|\n"
                                            + (startIndexes.size() > 0 ? TextUtils.join("!", startIndexes) : "")).getBytes());
                                    stream.close();
                                    break;
                                default:
                                    break;
                            }

                            success = true;
                        }
                    } else {
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage - doInBackground", "Parametri errati"), logLevel);
                    }
                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", "Errore: " + ex.getMessage()), (short) 0);
                } finally {
                    handler.removeMessages(3);
                }

                return success;
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", "onCancelled"), logLevel);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Logger.showCustomToast(activity, activity.getString(R.string.errore), Logger.ToastType.WARNING);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", "onPostExecute"), logLevel);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (aBoolean)
                        Logger.showCustomToast(activity, activity.
                                getString(R.string.OK), Logger.ToastType.ACCEPT);
                    else
                        Logger.showCustomToast(activity, activity.getString(R.string.errore), Logger.ToastType.WARNING);

                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "saveImage", "onCancelled - Errore: " + ex.getMessage()), (short) 0);
                }
            }
        }.execute(format + ";" + path);
    }

}
