package it.velvitra.blackboard;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Application object that holds process-wide state: the tab histories, the settings cache, the
 * screen and pointer bitmaps, and the rewarded video ad. It is created before any activity of the
 * process.
 */
public class BlackBoard extends Application {

    private static Context appContext;
    /**
     * Elenco Dei TABS dell'applicazione
     */
    private Stack<BlackboardHistory> tabs;
    /**
     * Preferenze dell'Applicazione
     */
    private Hashtable<String, Object> settings;
    /**
     * riferimento al servizio di puntamento attivo
     */
    private PointerService pointerService;
    /**
     * Pagina attualmente selezionata
     */
    private int pageIndex;
    /**
     * Indice del TAB attivo
     */
    private int selectedIndex;
    /**
     * Livello di Log nell'Applicazione
     */
    private short logLevel;
    /**
     * Bitmap dello schermo
     */
    private Bitmap screenBitmap;

    /**
     * Bitmap del Puntatore
     */
    private Bitmap cursorBitmap;
    /**
     * Larghezza della Dimensione dello Schermo
     */
    private int width;
    /**
     * Altezza della Dimensione dello Schermo
     */
    private int height;
    /**
     * Indica se il Servizio è attivo
     */
    private boolean active;

    /**
     * Handler per gestire il Database delle Preferenze
     */
    private DatabaseHandler settingsStore;

    /**
     * Utility dell'Applicazione per Accedere ai dati
     */
    private BlackboardUtility dataStore;

    /**
     * Video Premio dell'Applicazione
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return BlackBoard.appContext;
    }

    public BlackBoard() {
        // Log level 9 applies until onCreate reads the configured level. selectedIndex -1 means no
        // tab is selected yet.
        this.logLevel = 9;
        tabs = new Stack<>();
        pageIndex = 0;
        this.selectedIndex = -1;
    }


    /**
     * Metodo che Imposta una Preferenza dell'Applicazione
     *
     * @param key   Chiave Della Preferenza
     * @param value Valore della Preferenza
     * @return Esito dell'operazione
     */
    public int setSetting(String key, Object value) {
        // Returns 0 when the settings cannot be loaded or on any exception. Hashtable rejects null
        // keys and null values, so either one ends in the catch and returns 0.
        int retVal = 0;
        try {
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "setSettings", ""), this.logLevel);
            //Recuperare Le Preferenze dal Database
            if (settings == null) {
                //Se l'handler dei settings è a null
                if (settingsStore == null) {
                    //inizializzo l'handler
                    settingsStore = new DatabaseHandler(this.getApplicationContext());
                }
                //fine handler database dei settings

                //Se handler dei settings è corretto recupero i settings
                //attuali del'applicazione
                if (settingsStore != null) {
                    // Settings are read from the database once, on first access, and then cached.
                    // setSettingsMap replaces that cache without touching the database.
                    settings = settingsStore.getSettings();
                }

            }
            // The cached map is updated before the store. If updateSetting throws, the map keeps
            // the new value while 0 is returned.
            if (settings != null) {
                settings.put(key, value);
                retVal = settingsStore.updateSetting(key, value);
            }

        } catch (Exception e) {
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "setSettings", "Errore: " + e.getMessage()),
                    (short) 0);
        }
        return retVal;
    }

    /**
     * Metodo che Restituisce una Preferenza dell'Applicazione
     *
     * @param key Chiave Della Preferenza
     * @return Valore della Preferenza
     */

    public Object getSetting(String key) {
        // Null when the key is absent, when the settings cannot be loaded, or when key is null,
        // because Hashtable.get throws on a null key and the catch swallows it.
        Object value = null;
        try {
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "getSettings", ""), this.logLevel);
            //Recuperare Le Preferenze dal Database
            if (settings == null) {
                //Se l'handler dei settings è a null
                if (settingsStore == null) {
                    //inizializzo l'handler
                    settingsStore = new DatabaseHandler(this.getApplicationContext());
                }
                //fine handler database dei settings

                //Se handler dei settings è corretto recupero i settings
                //attuali del'applicazione
                if (settingsStore != null) {
                    settings = settingsStore.getSettings();
                }
            }

            if (settings != null) {
                //Recupero il Valore
                value = settings.get(key);
            }

        } catch (Exception e) {
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "getSettings", "Errore: " + e.getMessage()),
                    (short) 0);
        }
        return value;
    }


    /**
     * Metodo che restituisce lo stack di operazioni da annullare
     *
     * @param index Indice del Tab interessato
     * @return Stack delle operazioni da annullare
     */

    public Stack<BoardAction> getUndoStack(int index) {
        // index must be a valid position in tabs, otherwise Stack.get throws
        // ArrayIndexOutOfBoundsException. This returns the tab's forward stack.
        return tabs.get(index).getForwardStack();
    }


    /**
     * Bitmap del Puntatore
     *
     * @param cursorBitmap parametro Da impostare
     */
    public void setCursorBitmap(Bitmap cursorBitmap) {
        this.cursorBitmap = cursorBitmap;
    }

    /**
     * Imposta Il servizio per il puntamento
     *
     * @param pointerService Parametro da impostare
     */
    public void setPointerService(PointerService pointerService) {
        this.pointerService = pointerService;
    }

    /**
     * Settings Dell'Utente
     *
     * @param settings parametro da impostare
     */
    public void setSettingsMap(Hashtable<String, Object> settings) {
        this.settings = settings;
    }

    /**
     * Indica Se Pointer Service è Avviato
     *
     * @param active parametro Da Impostare
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * video premio
     *
     * @return Video Premio
     */
    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Metodo che restituisce lo stack di operazioni da rifare
     *
     * @param index Indice del Tab interessato
     * @return Stack delle operazioni da rifare
     */

    public Stack<BoardAction> getRedoStack(int index) {
        // Same index rule as getUndoStack. This returns the tab's back stack.
        return tabs.get(index).getBackStack();
    }


    /**
     * bitmap dello schermo
     *
     * @param screenBitmap parametro da impostare
     */
    public void setScreenBitmap(Bitmap screenBitmap) {
        this.screenBitmap = screenBitmap;
    }

    /**
     * Restituisce lo stack delle posizioni del Tab
     *
     * @param index Indice del Tab interessato
     * @return Stack di Integer
     */

    public Stack<Integer> getSelectionStack(int index) {
        // Same index rule: index must lie within tabs.
        return tabs.get(index).getPositions();
    }

    /**
     * Inizializza il Video Premio se non è già presente
     */

    public void initRewardedVideoAd() {
        //se rewardedVideoAd è null
        if (rewardedVideoAd == null) {
            // An instance is fetched only when the field is null, so repeated calls keep the same
            // instance. After clearRewardedVideoAd, the next call fetches one again.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.getApplicationContext());
        }

    }

    public void clearRewardedVideoAd() {
        rewardedVideoAd = null;
    }

    /**
     * Larghezza della Dimensione dello Schermo
     *
     * @param width parametro da Impostare
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Stack di TABS
     *
     * @return Valore del parametro
     */
    public Stack<BlackboardHistory> getTabs() {
        return tabs;
    }

    /**
     * Altezza della Dimensione dello Schermo
     *
     * @param height parametro da impostare
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Bitmap del Puntatore
     *
     * @return Puntatore
     */
    public Bitmap getCursorBitmap() {
        return cursorBitmap;
    }

    /**
     * Index del Tab Selected
     *
     * @param selectedIndex parametro da Impostare
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * bitmap dello schermo
     *
     * @return bitmap dello schermo
     */
    public Bitmap getScreenBitmap() {
        return screenBitmap;
    }

    /**
     * Indice della Pagina Corrente
     *
     * @param pageIndex parametro da assegnare
     */

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Larghezza della Dimensione dello Schermo
     *
     * @return Larghezza dello schermo
     */
    public int getWidth() {
        return width;
    }

    /**
     * Altezza della Dimensione dello Schermo
     *
     * @return Altezza dello schermo
     */
    public int getHeight() {
        return height;
    }

    /**
     * Indice del TAB attivo
     *
     * @return Indice del TAB attivo
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Indice della Pagina Corrente
     *
     * @return Indice della pagina corrente
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Database delle Preferenze
     *
     * @return handler del database delle preferenze
     */
    public DatabaseHandler getSettingsStore() {
        return settingsStore;
    }

    /**
     * Utility dell'Applicazione
     *
     * @return utility per accedere ai dati
     */
    public BlackboardUtility getDataStore() {
        return dataStore;
    }

    /**
     * Risposta del servizio
     *
     * @return Indica Se Pointer Service è Avviato
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Riferimento al Pointer Service
     *
     * @return riferimento al servizio di puntamento attivo
     */
    public PointerService getPointerService() {
        return pointerService;
    }

    /**
     * Metodo Eseguito all'inizio dell'esecuzione dell'applicazione.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the try so getAppContext works even if the rest of startup fails.
        BlackBoard.appContext = getApplicationContext();
        try {

            if (dataStore == null) {
                dataStore = new BlackboardUtility(getApplicationContext());
            }
            if (settingsStore == null) {
                settingsStore = new DatabaseHandler(this.getApplicationContext());
                // checkDatabase runs only together with the creation of settingsStore.
                dataStore.checkDatabase();

            }

            this.logLevel = Logger.checkLogClass(this.getApplicationContext(), "BlackBoard");
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "onCreate", ""),
                    (short) Math.min(this.logLevel, 2));
            //Inizializzazione della libreria pubblicitaria
            MobileAds.initialize(this.getApplicationContext());
            //inizializzazione della pubblicità premio
            if (rewardedVideoAd == null) {
                // The rewarded ad instance is taken only after MobileAds.initialize has been
                // called.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.getApplicationContext());
            }

        } catch (Exception e) {
            Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "onCreate", "Errore: " + e.getMessage()),
                    (short) 0);
        }
    }


    /**
     * Metodo eseguito quando la memoria del sistema è scarsa
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //Se l'handler della base dati è null
        if (dataStore == null) {
            // dataStore is rebuilt here if onCreate failed before creating it. The log level is
            // re-read only in that case.
            dataStore = new BlackboardUtility(this.getApplicationContext());
            this.logLevel = Logger.checkLogClass(this.getApplicationContext(), "BlackBoard");
        }
        Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "onLowMemory", ""), this.logLevel);

    }

    /**
     * @param level se level è maggiore o uguale a TRIM_MEMORY_UI_HIDDEN informa che l'App è nello sfondo
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        //Se l'handler della base dati è null
        if (dataStore == null) {
            dataStore = new BlackboardUtility(this.getApplicationContext());
            this.logLevel = Logger.checkLogClass(this.getApplicationContext(), "BlackBoard");
        }
        Logger.logDebug(this.getApplicationContext(), Logger.formatLogEntry("BlackBoard", "onTrimMemory", "level:" + level), this.logLevel);
        // TRIM_MEMORY_UI_HIDDEN and every higher level mean the UI is no longer visible. The flag
        // is set to true here and never cleared in this class.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            dataStore.setIsBackground(true, "BlackBoard");
        }
    }
}
