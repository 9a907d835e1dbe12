package it.velvitra.blackboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class BlackboardView extends View {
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

    float startX;
    float startY;
    public int drawType;
    public int strokeWidth;
    public int cornerRadius;
    public int borderWidth;
    float[] dashIntervals = null;
    public int drawLimit = -1;
    public boolean needsRedraw = false;
    private Activity activity;
    private Handler handler;
    private SharedPreferences.Editor prefsEditor;
    private DrawPaint paint;
    private BlackboardSettings bitmapHelper;
    private AsyncTask<Void, Void, Boolean> fillTask;
    public int frameIndex;
    public int groupDepth;
    public int canvasHeight;
    public int frameCount;
    public int frameCount2;
    public int boardHeight;
    private int touchCounter = 0;
    private boolean drawingPaused = false;
    private boolean drawingHold = false;
    public float zoom = 1;
    private float previousZoom = zoom;
    private boolean isMirrored = false;
    private short logLevel = 9;
    float lastDistance = 0.0F;

    public void savePaths() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "savePaths", ""), logLevel);
        fillTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "savePaths", "doInBackground"), logLevel);
                    // Timeout watchdog message, removed once saving ends
                    handler.sendEmptyMessageDelayed(7, (int) Preferences.getSetting("timeout") * 1000);
                    List<String> listaGruppiUNDO = new ArrayList<String>();
                    List<String> listaGruppiREDO = new ArrayList<String>();
                    List<String> listaGruppiPulizia = new ArrayList<String>();
                    List<String> stringaPulizia = new ArrayList<String>();
                    prefsEditor.remove("immagineUNDO").commit();
                    prefsEditor.remove("immagineREDO").commit();
                    prefsEditor.remove("pulizia").commit();
                    prefsEditor.remove("lastClean").commit();
                    for (int i = 0; i < Preferences.getGroupCount(); i++) {
                        List<String> listaPercorsi = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getUndoPathCount(i); k++) {
                            listaPercorsi.add(Preferences.getUndoPath(i, k).serialize());
                        }
                        listaGruppiUNDO.add(listaPercorsi.size() > 0 ? TextUtils.join("_", listaPercorsi) : "");
                    }
                    String percorsiGruppiUNDO = listaGruppiUNDO.size() > 0 ? TextUtils.join("!", listaGruppiUNDO) : "";
                    for (int i = 0; i < Preferences.getGroupCount(); i++) {
                        List<String> listaPercorsi1 = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getRedoPathCount(i); k++) {
                            listaPercorsi1.add(Preferences.getRedoPath(i, k).serialize());
                        }
                        listaGruppiREDO.add(listaPercorsi1.size() > 0 ? TextUtils.join("_", listaPercorsi1) : "");
                    }
                    String percorsiGruppiREDO = listaGruppiREDO.size() > 0 ? TextUtils.join("!", listaGruppiREDO) : "";
                    for (int i = 0; i < Preferences.getGroupCount(); i++) {
                        List<String> listaBool = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getCleanCount(i); k++) {
                            listaBool.add(String.valueOf(Preferences.getCleanFlag(i, k)));
                        }
                        listaGruppiPulizia.add(listaBool.size() > 0 ? TextUtils.join("_", listaBool) : "");
                    }
                    String gruppiPulizia = listaGruppiPulizia.size() > 0 ? TextUtils.join("!", listaGruppiPulizia) : "";
                    for (int i = 0; i < Preferences.getGroupCount(); i++) {
                        stringaPulizia.add(String.valueOf(Preferences.getLastClean(i)));
                    }
                    String stringheGruppiPulizia = stringaPulizia.size() > 0 ? TextUtils.join("!", stringaPulizia) : "";
                    if (!percorsiGruppiUNDO.equalsIgnoreCase("")) {
                        prefsEditor.putString("immagineUNDO", percorsiGruppiUNDO).commit();
                    }
                    if (!percorsiGruppiREDO.equalsIgnoreCase("")) {
                        prefsEditor.putString("immagineREDO", percorsiGruppiREDO).commit();
                    }
                    if (!gruppiPulizia.equalsIgnoreCase("")) {
                        prefsEditor.putString("pulizia", gruppiPulizia).commit();
                    }
                    if (!stringheGruppiPulizia.equalsIgnoreCase("")) {
                        prefsEditor.putString("lastClean", stringheGruppiPulizia).commit();
                    }
                    prefsEditor.remove("noDraw").commit();
                    return true;
                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "savePaths", "Errore: " + ex.getMessage()), (short) 0);
                    return false;
                } finally {
                    handler.removeMessages(7);
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "savePaths", "onPostExecute"), logLevel);
            }

            @Override
            protected void onCancelled(Boolean result) {
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "savePaths", "onCancelled"), logLevel);
            }
        }.execute();
    }

    public void setFrame(int rif) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "setFrame", ""), logLevel);
            if (rif == Integer.MIN_VALUE) {
                drawLimit = frameIndex;
                frameCount = 0;
            } else if (rif == Integer.MAX_VALUE) {
                drawLimit = frameCount2;
                frameCount = boardHeight;
            } else {
                if (drawLimit + rif <= frameCount2 && drawLimit + rif >= frameIndex) {
                    if (frameCount + rif <= boardHeight) {
                        drawLimit += rif;
                        frameCount += rif;
                    }
                }
            }
            ((MainActivity) activity).frameCurrentLabel.setText(String.valueOf(frameCount));
            needsRedraw = true;
            rebuildCache(true, true);
            invalidate();
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "setFrame", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    public void setSpessore(int larghezza) {
        paint.setStrokeWidth(bitmapHelper.dpToPx(larghezza));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onScaleBegin", ""), logLevel);
            ((MainActivity) activity).zoomLayout.setVisibility(VISIBLE);
            if (zoom == 1) {
                startX = detector.getFocusX();
                startY = detector.getFocusY();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isMirrored && !drawingHold && isBeyondTolerance(detector) && touchCounter == 2) {
                drawingPaused = true;
                previousZoom = zoom;
                zoom *= detector.getScaleFactor();
                zoom = zoom < 1 ? 1 : Math.min(zoom, 4.0F);
                zoom = ((int) (zoom * 100f)) / 100f;
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onScale", "scale: " + zoom), logLevel);
                ((MainActivity) activity).zoomLabel.setText(zoomLabel());
                invalidate();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onScaleEnd", ""), logLevel);
            ((MainActivity) activity).zoomLayout.setVisibility(GONE);
            if (zoom == 1) {
                needsRedraw = true;
            }
        }
    }
}
