package it.velvitra.blackboard;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Accesso statico allo stato dell'applicazione (BlackBoard): impostazioni, database delle operazioni, pagine
 * della lavagna con le loro azioni, dimensioni e bitmap della lavagna, video premio.
 * <p>
 * Ogni pagina (BlackboardHistory) tiene la lista delle azioni, quella delle azioni annullate da rifare, la pila
 * delle pulizie della pagina e l'indice dell'ultima pulizia (-1 se non ce ne sono): si disegna da lì in poi.
 */
public final class Preferences {

    /**
     * The application context must be a BlackBoard; any other type throws ClassCastException.
     */
    private static BlackBoard app() {
        return (BlackBoard) BlackBoard.getAppContext();
    }

    /* ---------- impostazioni ---------- */

    public static Object getSetting(String key) {
        return app().getSetting(key);
    }

    public static int setSetting(String key, Object value) {
        return app().setSetting(key, value);
    }

    public static void applySettings(Hashtable<String, Object> settings) {
        app().setSettingsMap(settings);
    }

    /**
     * Minimo del numero di pagine: non meno delle pagine già presenti.
     */
    public static int getMinPages() {
        // At least 1 and never below the current page count: 3 pages give 3, none give 1.
        return Math.max(1, getPageCount());
    }

    public static DatabaseHandler getOperationStore() {
        return app().getSettingsStore();
    }

    /**
     * Utility dell'applicazione che conserva lo stato dei suggerimenti.
     */
    public static BlackboardUtility getSettings() {
        return app().getDataStore();
    }

    /* ---------- video premio ---------- */

    public static RewardedVideoAd getRewardedVideoAd() {
        return app().getRewardedVideoAd();
    }

    public static void initRewardedVideoAd() {
        app().initRewardedVideoAd();
    }

    public static void clearRewardedVideoAd() {
        app().clearRewardedVideoAd();
    }

    /* ---------- dimensioni e bitmap della lavagna ---------- */

    public static int getBoardWidth() {
        return app().getWidth();
    }

    public static int getBoardHeight() {
        return app().getHeight();
    }

    public static void setWidth(int width) {
        app().setWidth(width);
    }

    public static void setHeight(int height) {
        app().setHeight(height);
    }

    /**
     * Bitmap su cui si disegnano i percorsi.
     */
    public static Bitmap getDrawBitmap() {
        return app().getScreenBitmap();
    }

    public static void setDrawBitmap(Bitmap bitmap) {
        app().setScreenBitmap(bitmap);
    }

    /**
     * Bitmap su cui si disegnano le immagini, sotto la lavagna.
     */
    public static Bitmap getBitmapLayer() {
        return app().getCursorBitmap();
    }

    public static void setBitmapLayer(Bitmap bitmap) {
        app().setCursorBitmap(bitmap);
    }

    /* ---------- pagine ---------- */

    public static int getPageCount() {
        return app().getTabs().size();
    }

    /**
     * Aggiunge una pagina vuota.
     */
    public static void initPages() {
        // push appends, so the new page takes the index getPageCount() - 1.
        app().getTabs().push(new BlackboardHistory());
    }

    public static int getCurrentPage() {
        return app().getPageIndex();
    }

    public static void setCurrentPage(int page) {
        app().setPageIndex(page);
    }

    /**
     * La pagina indicata, o null se non esiste.
     */
    public static BlackboardHistory getPage(int page) {
        Stack<BlackboardHistory> tabs = app().getTabs();
        // Returns null for any index outside 0..size-1.
        return page >= 0 && page < tabs.size() ? tabs.get(page) : null;
    }

    /* ---------- azioni di una pagina (una pagina che non esiste ancora è vuota) ---------- */

    private static Stack<BoardAction> actions(int page) {
        // For a missing page every call returns a new empty stack, so writes are discarded and pop
        // or peek throw EmptyStackException.
        return getPage(page) == null ? new Stack<BoardAction>() : app().getUndoStack(page);
    }

    private static Stack<BoardAction> redoList(int page) {
        return getPage(page) == null ? new Stack<BoardAction>() : app().getRedoStack(page);
    }

    private static Stack<Integer> cleanings(int page) {
        return getPage(page) == null ? new Stack<Integer>() : app().getSelectionStack(page);
    }

    /**
     * L'azione salvata (non una copia), o null se non esiste.
     */
    public static BoardAction getAction(int page, int index) {
        Stack<BoardAction> actions = actions(page);
        return index >= 0 && index < actions.size() ? actions.get(index) : null;
    }

    public static void setAction(int page, int index, BoardAction action) {
        // Throws ArrayIndexOutOfBoundsException when the index is out of range.
        actions(page).set(index, action);
    }

    public static void addAction(int page, BoardAction action) {
        actions(page).push(action);
    }

    public static void removeAction(int page, int index) {
        // Later actions shift down one index.
        actions(page).remove(index);
    }

    public static int getActionCount(int page) {
        return actions(page).size();
    }

    public static boolean isUndoEmpty(int page) {
        return actions(page).isEmpty();
    }

    /**
     * Dopo una nuova azione non c'è più niente da rifare.
     */
    public static void savePage(Context context, int page) {
        // Clearing the redo list makes actions undone before the new action impossible to redo.
        redoList(page).clear();
        Logger.logDebug(context, Logger.formatLogEntry("Preferences", "savePage", "pagina " + page + ": " + getActionCount(page)), (short) 9);
    }

    /**
     * Toglie l'ultima azione della pagina: il primo lato provvisorio del triangolo appena completato.
     */
    public static void updatePage(int page) {
        if (!isUndoEmpty(page)) {
            actions(page).pop();
        }
    }

    /* ---------- annulla e rifai ---------- */

    public static BoardAction getLastAction(int page) {
        // Throws EmptyStackException when there is nothing to undo; check isUndoEmpty first.
        return actions(page).pop();
    }

    public static void restoreAction(int page, BoardAction action) {
        redoList(page).push(action);
    }

    public static BoardAction getNextAction(int page) {
        // Throws EmptyStackException when there is nothing to redo; check isRedoEmpty first.
        return redoList(page).pop();
    }

    public static boolean isRedoEmpty(int page) {
        return redoList(page).isEmpty();
    }

    public static int getRedoCount(int page) {
        return redoList(page).size();
    }

    public static BoardAction getRedoPath(int page, int index) {
        return redoList(page).get(index);
    }

    /* ---------- pulizie della pagina ---------- */

    /**
     * Indice dell'ultima pulizia della pagina (-1 se non ce ne sono): si disegna dall'azione successiva.
     */
    public static int getPageStartIndex(int page) {
        return getPage(page) == null ? -1 : getPage(page).getCurrentIndex();
    }

    public static void setPageStartIndex(int page, int index) {
        // Unlike the getter, throws for a page that does not exist.
        app().getTabs().get(page).setCurrentIndex(index);
    }

    /**
     * Memorizza l'indice di una pulizia nella pila delle pulizie.
     */
    public static void addCleaning(int page, int index) {
        cleanings(page).push(index);
    }

    /**
     * Toglie l'ultima pulizia dalla pila (annullata).
     */
    public static void removeLastCleaning(int page) {
        // Throws EmptyStackException when empty; check hasNoCleanings first.
        cleanings(page).pop();
    }

    /**
     * La pulizia precedente ancora valida.
     */
    public static int getLastCleaning(int page) {
        // Reads without removing; throws EmptyStackException when there are no cleanings.
        return cleanings(page).peek();
    }

    /**
     * Indica se la pila delle pulizie della pagina è vuota.
     */
    public static boolean hasNoCleanings(int page) {
        return cleanings(page).isEmpty();
    }

    public static int getCleaningCount(int page) {
        return cleanings(page).size();
    }

    public static int getCleaningAt(int page, int index) {
        return cleanings(page).get(index);
    }

    /**
     * Fotogrammi della pagina: le azioni dopo l'ultima pulizia.
     */
    public static int getFrameCount(int page) {
        // Example: 10 actions with the last cleaning at 3 give 10 - 4 = 6 frames; with no cleaning
        // (-1) all 10 are frames.
        return getActionCount(page) - (getPageStartIndex(page) + 1);
    }
}
