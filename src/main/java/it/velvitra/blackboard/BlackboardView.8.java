package it.velvitra.blackboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import java.util.List;

public class BlackboardView extends View {

    private Activity activity;
    public int selectedIndex;
    private DrawPaint paint;
    public int cornerRadius;
    public int drawType;

    Boolean[] textStyleFlags = {false, false, false};
    float[] dashIntervals = null;
    float scale = 1f;

    public int canvasHeight;
    public int margin;

    private BlackboardUtility bitmapHelper;
    public int drawLimit = -1;

    // region variabili frame
    public int frameCount, frameIndex, frameCount2, boardHeight;
    // endregion

    public boolean needsRedraw = false;

    public int hairline;
    public float zoom = 1.0f;
    public int currentPage;

    private SharedPreferences.Editor prefsEditor;

    // region variabili logging
    private short logLevel = 9;
    // endregion

    // region Attivazione modalità puntatore
    public void startPointerMode() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startPointer", ""), this.logLevel);

        Operation subCommand = BoardState.getState().getOperation("");
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(subCommand.getPosition());
        this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommand.getGroupId()));

        bitmapHelper.manageService();
    }
    // endregion

    // region Attivazione modalità forme
    public void startShapeMode() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startShape", ""), this.logLevel);

        List<Operation> subCommandList = BoardState.getState().getOperationList();
        if (subCommandList != null && subCommandList.size() > 0) {
            this.paint.setShader(null);
            updateFillStyle();
            this.paint.setColor(subCommandList.get(0).getPosition());
            this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommandList.get(0).getGroupId()));
        }
    }
    // endregion

    // region Attivazione modalità testo
    public void startTextMode() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startText", ""), this.logLevel);

        Operation subCommand = BoardState.getState().getOperation("");
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(subCommand.getPosition());
        this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommand.getGroupId()));
        this.paint.setTextSize(this.bitmapHelper.dpToPx(subCommand.getGroupId()));

        List<Operation> subCommandList = BoardState.getState().getOperationList();
        this.textStyleFlags[0] = false;
        this.textStyleFlags[1] = false;
        this.textStyleFlags[2] = false;
        if (subCommandList != null) {
            for (int k = 0; k < subCommandList.size(); k++) {
                switch (subCommandList.get(k).getStringKey()) {
                    case "bold":
                        this.textStyleFlags[0] = true;
                        break;
                    case "italic":
                        this.textStyleFlags[1] = true;
                        break;
                    case "underline":
                        this.textStyleFlags[2] = true;
                        break;
                }
            }
        }

        if (this.textStyleFlags[0]) {
            if (!this.textStyleFlags[1]) {
                this.paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
            } else {
                this.paint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
            }
        } else {
            if (this.textStyleFlags[1]) {
                this.paint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
            } else {
                this.paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
            }
        }
    }
    // endregion

    // region Aggiornamento lavagna
    // Metodo utilizzato per ridisegnare la lavagna
    public void refreshBlackBoard() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshBlackBoard", ""), this.logLevel);

            this.bitmapHelper.restoreState();
            clearScreen(true, true);
            zoom = 1.0f;
            invalidate(); //immediato repaint() della lavagna

            ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setEnabled(BoardState.getUndoCount(BoardState.getCurrentIndex()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setEnabled(BoardState.getRedoCount(BoardState.getCurrentIndex()) > 0);

            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (BoardState.getUndoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (BoardState.getRedoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            } else {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (BoardState.getUndoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (BoardState.getRedoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshBlackBoard", "Errore: " + e.getMessage()), (short) 0);
        }
    }
    // endregion

    // region Refresh interfaccia utente
    public void refreshUI() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshUI", ""), this.logLevel);

            this.needsRedraw = true;
            initFrames();
            clearScreen(true, true);
            invalidate();

            ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setEnabled(BoardState.getUndoCount(BoardState.getCurrentIndex()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setEnabled(BoardState.getRedoCount(BoardState.getCurrentIndex()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setEnabled(BoardState.getCurrentIndex() > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setEnabled(BoardState.getCurrentIndex() < BoardState.getPageCount() - 1);
            ((it.velvitra.blackboard.MainActivity)this.activity).addPageButton.setText(String.valueOf(BoardState.getCurrentIndex() + 1) + "/" + String.valueOf(BoardState.getPageCount()));

            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (BoardState.getUndoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (BoardState.getRedoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setColorFilter(
                        (BoardState.getCurrentIndex() == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setColorFilter(
                        (BoardState.getCurrentIndex() == BoardState.getPageCount() - 1) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            } else {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (BoardState.getUndoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (BoardState.getRedoCount(BoardState.getCurrentIndex()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setColorFilter(
                        (BoardState.getCurrentIndex() == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setColorFilter(
                        (BoardState.getCurrentIndex() == BoardState.getPageCount() - 1) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);

            }

            ((it.velvitra.blackboard.MainActivity)this.activity).updateVideoButtons();
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshUI", "Errore: " + e.getMessage()), (short) 0);
        }
    }
    // endregion

    // region Inizializzazione frame
    public void initFrames() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "initFrames", ""), this.logLevel);

        this.boardHeight = BoardState.getUndoCount(BoardState.getCurrentIndex()) - (BoardState.getFrameOffset(BoardState.getCurrentIndex()) + 1);
        this.frameIndex = BoardState.getFrameOffset(BoardState.getCurrentIndex()) + 1;
        this.frameCount2 = BoardState.getUndoCount(BoardState.getCurrentIndex());
        this.drawLimit = frameCount2;
        this.frameCount = this.boardHeight;
        ((it.velvitra.blackboard.MainActivity)this.activity).frameCurrentLabel.setText(String.valueOf(this.frameCount));
        ((it.velvitra.blackboard.MainActivity)this.activity).frameTotalLabel.setText(String.valueOf(this.frameCount));

        this.prefsEditor.remove("play_video").apply();
    }
    // endregion

}
