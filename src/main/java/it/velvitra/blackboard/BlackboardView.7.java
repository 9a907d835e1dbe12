package it.velvitra.blackboard;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import java.util.List;

/**
 * Vista principale di disegno della lavagna
 */
public class BlackboardView extends View {

    //#region -- VARIABILI --

    private float offsetX; // spostamento orizzontale, azzerato alla deselezione
    private float offsetY; // spostamento verticale, azzerato alla deselezione
    private Shader shader; // shader per il riempimento
    private Canvas drawBitmapCanvas; // canvas collegato alla bitmap di disegno generale
    private Canvas backBufferCanvas; // canvas collegato alla bitmap di buffer
    public int currentPage;
    public int boardHeight;
    public int boardWidth;
    public int selectedIndex; // indica l'indice della forma selezionata nella lavagna
    public int currentPageC; // profondità delle modifiche all'immagine in gestione
    public boolean drawEnabled = true;// indica se può disegnare o meno
    float[] renderDash = null; // array per il render del dash
    float scale = 1.0F; // indica il valore di scala di forme o parti di esse
    private String esegui = "";//operazione da gestire
    public boolean needsTbm = false; // impostato a true dopo il refresh dell'immagine
    private boolean pictureBlocked = false; // se true l'immagine non viene aggiunta allo storico
    private boolean clearingMode = false; // indica se è attiva la modalità cancellino
    private short livelloLog = 9; // indica il livello di log da gestire
    int countTouch = 0;
    private Activity activity;
    private BlackboardUtility blackboardUtility;
    private BoardPaint paint; // pennello con il quale si va a tracciare la linea sulla pagina
    private DrawPath mPath; // percorso dell'oggetto in disegno
    public int strokeWidth; // spessore del bordo di selezione dell'immagine
    public int dashLength; // lunghezza del tratteggio del bordo di selezione
    public int shapeWidth;
    public int shapeHeight;
    public int tolerance;
    public int margin; // spaziatura attorno all'immagine
    public int frameDelta;
    public int pictureWidth;

    //#endregion

    /**
     * Tipo di shape - ciò riguarda tutte le forme possibili utilizzabili sulla lavagna
     */
    public enum ShapeType {LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED}

    /**
     * Imposta lo strumento in uso e prepara il pennello di conseguenza
     */
    public void setTool(String esegu, boolean cleanShape) {
        Operation opPrimitive = new Operation();
        String esegue;
        //se non è specificato uno strumento riprendo quello in gestione
        if (esegu == null || esegu.equalsIgnoreCase("")) {
            opPrimitive = BoardState.getToolState().getOperation("");
            esegue = opPrimitive.getStringKey();
        } else {
            opPrimitive.setStringKey(esegu);
            esegue = esegu;
        }
        BoardState.getToolState().setOperation(opPrimitive);
        //se non è il pointer, ferma la funzione del pointer in background
        if (!esegue.equalsIgnoreCase("pointer")) {
            if (blackboardUtility.isServiceRunning()) {
                getContext().stopService(new Intent(getContext(), PointerService.class));
            }
        }
        //scelgo la condotta a seconda della tipologia
        switch (esegue) {
            case "drawing":
                restorePaint(cleanShape);
                applyBrush();
                break;
            case "eraser":
                startEraser(cleanShape);
                startEraserTool();
                break;
            case "picture":
                restorePaint(cleanShape);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case "select":
            case "select_provvisoria":
                restorePaint(cleanShape);
                paint.setStyle(Paint.Style.STROKE);
                break;
            case "shape":
                restorePaint(cleanShape);
                startShapeMode();
                break;
            case "pointer":
                restorePaint(cleanShape);
                startPointerMode();
                break;
            case "text":
                restorePaint(cleanShape);
                startTextMode();
                break;
            case "filler":
                restorePaint(cleanShape);
                startFiller();
                break;
            case "video":
                restorePaint(cleanShape);
                break;
        }
    }

    //#region -- GESTIONI DELLO STATO DI VARIABILI --

    /*
  Sistema lo strumento in uso: se c'è una forma selezionata si usa quello adatto alla forma,
  altrimenti quello indicato da parametri
   */
    public void applyOperation(String parametri) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaOperazioni", ""), livelloLog);
            //verifico se c'è una forma selezionata
            if (selectedIndex > -1) {
                //scelgo lo strumento a seconda del tipo della forma selezionata
                switch (BoardState.getAction(BoardState.getCurrentPage(), selectedIndex).getType()) {
                    case LINE:
                    case SQUARE:
                    case CIRCLE:
                    case TRIANGLE:
                    case RECTANGLE:
                    case ELLIPSE:
                        setTool("shape", false);
                        blackboardUtility.updateOperationList("shape");
                        break;
                    case PICTURE:
                        setTool("picture", false);
                        blackboardUtility.updateOperationList("picture");
                        break;
                    case FILLER:
                        setTool("filler", false);
                        blackboardUtility.updateOperationList("filler");
                        break;
                    case TEXT:
                        setTool("text", false);
                        blackboardUtility.updateOperationList("text");
                        break;
                    default:
                        break;
                }
                MainActivity.getInstance().refreshPalette();
            } else {
                //definisco sentenza a seconda della tipologia di operazione da gestire sull'interfaccia
                setTool(parametri, false);
                //scelgo la condotta a seconda di cosa era gestita in precedenza
                if (!esegui.equalsIgnoreCase("") && !esegui.equalsIgnoreCase(parametri)) {
                    return;
                }
                //aggiorno la lista delle operazioni
                blackboardUtility.updateOperationList(parametri);
                MainActivity.getInstance().refreshPalette();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "aggiustaOperazioni", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    //#endregion

    //#region -- GESTIONE PENNELLO DI DISEGNO --

    /**
     * Ripristina il pennello di disegno dopo l'uso del cancellino
     *
     * @param operation indica se va ripulito lo stato corrente
     */
    public void restorePaint(boolean operation) {
        //disabilito la modalità di cancellino
        clearingMode = false;
        countTouch = 0;
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //variabili standard - gestisco in real time la trasparenza
        paint.setAlpha(0xFF);
        paint.setXfermode(null);
        if (BoardState.getToolState().getOperation("").getStringKey().equalsIgnoreCase("select_provvisoria")) {
            return;
        }
        //faccio partire il canvas clean
        if (operation) {
            reset();
        }
    }

    /**
     * Imposta il pennello in modalità cancellino
     */
    public void startEraser(boolean notop) {
        //definisco il cancellino a true
        clearingMode = true;
        countTouch = 0;
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //applico funzioni specifiche di colore
        paint.setAlpha(0x00);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (notop) {
            reset();
        }
    }

    /**
     * Avvia la modalità di disegno con il pennello selezionato
     */
    public void applyBrush() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startDisegna", ""), livelloLog);
        paint.setStyle(Paint.Style.STROKE);
        Operation operation;
        //leggo dalla lista primitive dell'operation in gestione
        List<Operation> lp = BoardState.getToolState().getOperations();
        //verifico che ci sia almeno una operation gestito
        if (lp != null && lp.size() > 0) {
            operation = lp.get(0);
            //scelgo tra i vari tipi di disegno
            switch (operation.getStringKey()) {
                //penna
                case "pen":
                    shader = null;
                    paint.setColor(operation.getColor());
                    break;
                //evidenziatore
                case "highlighter":
                    shader = null;
                    paint.setColor(android.support.v4.a.d.b(operation.getColor(), 150));
                    break;
                //gessetto
                case "chalk":
                    shader = new BitmapShader(blackboardUtility.getDrawableBitmap(R.drawable.chalk_texture, true, operation.getColor()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(operation.getColor());
                    break;
            }
            //size
            paint.setStrokeWidth(blackboardUtility.dpToPx(operation.getSize()));
            //applico lo shader
            paint.applyShader(shader, operation.getColor());
        }
    }

    /**
     * Ottiene il parametro 'apply' dalle impostazioni
     */
    public boolean getApply() {
        return (boolean) BoardState.getSetting("apply");
    }

    //imposta il pennello per il cancellino
    public void startEraserTool() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startCancellino", ""), livelloLog);
        Operation operation = BoardState.getToolState().getOperation("");
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(blackboardUtility.dpToPx(operation.getSize()));
    }

    /**
     * Riempimento di figure
     */
    public void startFiller() {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startFiller", ""), livelloLog);
        Operation operation = BoardState.getToolState().getOperation("");
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(operation.getColor());
        paint.setStrokeWidth(2);
    }

    //#endregion

    //#region -- GESTIONE DI AZIONI --

    /**
     * Aggiunge l'immagine allo storico della pagina
     *
     * @param emptyPath Indica se l'azione della board deve avere il Path vuoto (perchè va salvata, ad esempio)
     * @param background Indica l'immagine da aggiungere
     */
    public void addPicture(boolean emptyPath, Bitmap background) {
        try {
            //aggiorno lo stato dell'undo-redo
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), livelloLog);
            if (pictureBlocked) {
                return;
            }
            //creo una nuova azione
            BoardAction storiaBog = new BoardAction(mPath, paint);
            //setto il tipo di azione che ha eseguito l'utente
            storiaBog.setType(ShapeType.PICTURE);
            //gestisco se mantengo il path oppure no
            storiaBog.setEmptyPath(emptyPath);
            //Setto larghezza e altezza della dimensione corrente dell'immagine
            int[] size = blackboardUtility.getScreenSize();
            storiaBog.setWidth(size[0]);
            storiaBog.setHeight(size[1]);
            //setto la bitmap che dovrò mostrare successivamente
            storiaBog.setBitmap(background);
            //se ho l'api 14+
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                //setto la scalatura
                float n = ((MainActivity) activity).pictureView.getScaleX();
                storiaBog.setScale(n);
                //calcolo la X e la Y in modo tale da non perdere il matching in entrambi i lati
                float x = ((MainActivity) activity).pictureView.getX() + margin * n + (((MainActivity) activity).pictureView.getWidth() - ((MainActivity) activity).pictureView.getWidth() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                float y = ((MainActivity) activity).pictureView.getY() + margin * n + (((MainActivity) activity).pictureView.getHeight() - ((MainActivity) activity).pictureView.getHeight() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                //setto la X e la Y
                storiaBog.setPosition(new Point((int) x, (int) y));
            }
            //salvo l'azione nello storico della pagina
            BoardState.addAction(BoardState.getCurrentPage(), storiaBog);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "testo salvato: " + storiaBog.getText()), livelloLog);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: " + BoardState.getActionCount(BoardState.getCurrentPage())), livelloLog);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " + (BoardState.getAction(BoardState.getCurrentPage(), BoardState.getActionCount(BoardState.getCurrentPage()) - 1).getPath().isEmpty() ? "Vuoto" : "Pieno")), livelloLog);
            //esegue il salvataggio della pagina
            BoardState.savePage(activity, BoardState.getCurrentPage());
            //attivo il pulsante di undo e disattivo il redo
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
            }
            //abilito e disabilito i pulsanti
            ((MainActivity) activity).undoButton.setEnabled(true);
            ((MainActivity) activity).redoButton.setEnabled(false);
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Ricrea vuote le bitmap della lavagna
     *
     * @param clearBackBuffer indica se va ricreata la bitmap di buffer
     * @param clearDrawBitmap indica se va pulito il canvas generale
     */
    public void clearScreen(boolean clearBackBuffer, boolean clearDrawBitmap) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearScreen", ""), livelloLog);
            //verifico che la size della bitmap sia maggiore di 0
            if (BoardState.getCanvasWidth() <= 0 || BoardState.getCanvasHeight() <= 0) {
                return;
            }
            //verifica se va creato il buffer
            if (clearBackBuffer) {
                //creo la bitmap in gestione
                BoardState.setBackBufferBitmap(Bitmap.createBitmap(BoardState.getCanvasWidth(), BoardState.getCanvasHeight(), Bitmap.Config.ARGB_8888));
                //ricollega il canvas
                if (backBufferCanvas != null) {
                    backBufferCanvas.setBitmap(BoardState.getBackBufferBitmap());
                }
            }
            //verifica se va creato il Bitmap Canvas generale
            if (clearDrawBitmap) {
                //creo la bitmap in gestione
                BoardState.setDrawBitmap(Bitmap.createBitmap(BoardState.getCanvasWidth(), BoardState.getCanvasHeight(), Bitmap.Config.ARGB_8888));
                //ricollega il canvas
                if (drawBitmapCanvas != null) {
                    drawBitmapCanvas.setBitmap(BoardState.getDrawBitmap());
                }
            }
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearScreen", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Gestione del settaggio dell'immagine, con resize, setting dimensioni, BG ed altro.
     */
    public void managePicture(boolean tbmrefresh, boolean visibility, Point parametriSa, float scaleN, Bitmap bitmap) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "managePicture", ""), livelloLog);
            //se l'immagine va mostrata azzero la profondità delle modifiche
            if (visibility) {
                currentPageC = 0;
            }
            //cancello l'id salvato dell'azione, se è specificato
            if (tbmrefresh) {
                selectedIndex = -1;
            }
            //verifica che l'immagine non sia nulla
            if (bitmap != null) {
                //applico la foto
                ((MainActivity) activity).pictureView.setImageBitmap(bitmap);
                //setto l'id dell'azione corrente in gestione
                ((MainActivity) activity).pictureView.setTag(selectedIndex);
                //applico il bordo
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    //applica il valore di zoom dell'immagine
                    ((MainActivity) activity).pictureView.setScaleX(scaleN);
                    ((MainActivity) activity).pictureView.setScaleY(scaleN);
                    //calcolo il valore dello shape in base alla modalità
                    LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.box_select);
                    //ottengo la forma che mi interessa
                    if (drawable != null) {
                        GradientDrawable shape = (GradientDrawable) drawable.findDrawableByLayerId(R.id.forma);
                        if (shape != null) {
                            shape.setStroke(strokeWidth,
                                    blackboardUtility.hasLightBackground() ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro),
                                    dashLength, dashLength);
                        }
                        //applico il drawable del background
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            ((MainActivity) activity).pictureView.setBackground(drawable);
                        }
                    }
                    ((MainActivity) activity).pictureView.setPadding(margin, margin, margin, margin);
                    //verifica il punto di applicazione dell'immagine
                    if (parametriSa != null) {
                        //se l'immagine non è null
                        if (bitmap != null) {
                            //applico la X e la Y centrata al punto particolare di clic
                            ((MainActivity) activity).pictureView.setX(parametriSa.x - margin - (bitmap.getWidth() - bitmap.getWidth() * scaleN) / 2);
                            ((MainActivity) activity).pictureView.setY(parametriSa.y - margin - (bitmap.getHeight() - bitmap.getHeight() * scaleN) / 2);
                        }
                    } else {
                        //se l'immagine non è vuota, mando al centro secondo larghezza e altezza
                        if (bitmap != null) {
                            ((MainActivity) activity).pictureView.setX((BoardState.getCanvasWidth() - (bitmap.getWidth() + margin * 2)) / 2);
                            ((MainActivity) activity).pictureView.setY((BoardState.getCanvasHeight() - (bitmap.getHeight() + margin * 2)) / 2);
                        } else {
                            ((MainActivity) activity).pictureView.setX(0);
                            ((MainActivity) activity).pictureView.setY(0);
                        }
                    }
                }
            }
            //verifica di mostrare o meno l'immagine
            ((MainActivity) activity).pictureView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            //verifica di mostrare o meno l'intestazione dell'immagine
            ((MainActivity) activity).pictureHeaderLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
            //identifica il tool corrente in utilizzo
            Operation operation = BoardState.getToolState().getOperation("");
            //setto il tipo di tools da mostrare
            if (!operation.getStringKey().equals("video")) {
                //per tutti gli strumenti tranne il video ci va il headerLayout
                ((MainActivity) activity).videoHeaderLayout.setVisibility(View.GONE);
                ((MainActivity) activity).headerLayout.setVisibility(visibility ? View.GONE : (((MainActivity) activity).tabLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            } else {
                //se è il video ci deve andare questo
                ((MainActivity) activity).headerLayout.setVisibility(View.GONE);
                ((MainActivity) activity).videoHeaderLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
            }
            //verifica tramite tbm se va fatto il refresh
            if (tbmrefresh) {
                //torno allo strumento di selezione
                applyOperation("select");
                //definisco che va fatto il re-draw
                needsTbm = true;
                //cancella tutto
                clearScreen(true, true);
                //riscrive tutto
                invalidate();
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "managePicture", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Annulla la selezione corrente - ritorna true se c'era una forma selezionata
     */
    public boolean deselect() {
        boolean deselected = true;
        drawEnabled = true;
        //nascondo l'immagine in gestione
        managePicture(false, false, null, 1, null);
        if (selectedIndex > -1) {
            offsetX = 0;
            offsetY = 0;
            ((MainActivity) activity).textInput.setVisibility(View.GONE);
            ((MainActivity) activity).pictureView.setVisibility(View.GONE);
            ((MainActivity) activity).hideKeyboard(this);
            ((MainActivity) activity).textInput.setText("");
            updateTextPosition(null);
            invalidate();
        } else {
            deselected = false;
        }
        return deselected;
    }

    /**
     * Svuota la cache della pagina corrente
     */
    public void clearCache() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", ""), livelloLog);
            //pulisce la cache
            blackboardUtility.clearPageCache(BoardState.getCurrentPage());
            //ri-avvia lo standard per la nuova pagina
            reset();
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Salva l'immagine in gestione nello storico della pagina
     */
    public void saveImage(boolean tbmrefresh) {
        try {
            //logging
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "salvaImmagine", ""), livelloLog);
            //verifica che l'immagine sia visibile
            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE) {
                //se la profondità è maggiore di 0 oppure l'immagine è nuova
                if (currentPageC > 0 || (currentPageC == 0 && (int) ((MainActivity) activity).pictureView.getTag() == -1)) {
                    //verifico che l'action non sia nuova
                    if ((int) ((MainActivity) activity).pictureView.getTag() != -1) {
                        //restore della mAction - l'immagine cambia spostamento
                        BoardAction action = createAction((int) ((MainActivity) activity).pictureView.getTag());
                        //ripristino l'opacità del pennello dell'azione
                        action.getPaint().setAlpha(255);
                        if (action != null) {
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                //setto la scalatura
                                action.setScale(((MainActivity) activity).pictureView.getScaleX());
                                //calcolo la X e la Y in modo tale da non perdere il matching in entrambi i lati
                                float x = ((MainActivity) activity).pictureView.getX() + margin * action.getScale() + (((MainActivity) activity).pictureView.getWidth() - ((MainActivity) activity).pictureView.getWidth() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                                float y = ((MainActivity) activity).pictureView.getY() + margin * action.getScale() + (((MainActivity) activity).pictureView.getHeight() - ((MainActivity) activity).pictureView.getHeight() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                                //setto la X e la Y
                                action.setPosition(new Point((int) x, (int) y));
                            }
                            //setto il tag dell'azione corrente
                            action.setIndex((int) ((MainActivity) activity).pictureView.getTag());
                            //segno l'azione originale come eliminata
                            BoardState.getAction(BoardState.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setDeleted(true);
                            //nascondo l'azione originale
                            BoardState.getAction(BoardState.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setVisible(false);
                            //setto la profondità a 0
                            currentPageC = 0;
                            //salvo lo storico del canvas
                            adjustUndoRedo(action);
                            //collego l'azione originale all'ultima azione salvata
                            BoardState.getAction(BoardState.getCurrentPage(), (int) ((MainActivity) activity).pictureView.getTag()).setLinkedIndex((BoardState.getActionCount(BoardState.getCurrentPage()) - 1));
                        } else {
                            //aggiungo l'immagine
                            addPicture(true, blackboardUtility.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
                        }
                    } else {
                        //aggiungo l'immagine
                        addPicture(true, blackboardUtility.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
                    }
                }
                //nascondo l'immagine
                managePicture(tbmrefresh, false, null, 1, null);
            }
        } catch (Exception ex) {
            //logging
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "salvaImmagine", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Svuota la cache generale e riavvia la vista
     */
    public void resetCache() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", ""), livelloLog);
            //pulisce la cache
            blackboardUtility.clearCache();
            //ri-avvia lo standard per la nuova pagina
            reset();
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Elimina l'immagine in gestione
     */
    public void deleteImage(boolean bo) {
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "deleteImmagine", ""), livelloLog);
            //verifica che l'immagine sia visibile
            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE) {
                //se non è nuova
                if ((int) ((MainActivity) activity).pictureView.getTag() != -1) {
                    //prendo l'azione già salvata
                    BoardAction action = createAction((int) ((MainActivity) activity).pictureView.getTag());
                    //verifico se l'azione è valida
                    if (action != null) {
                        //segno la nuova azione come eliminazione
                        action.setDeleted(true);
                        //setto il tag dell'azione corrente
                        action.setIndex((int) ((MainActivity) activity).pictureView.getTag());
                        //segno l'azione originale come eliminata
                        BoardState.getAction(BoardState.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setDeleted(true);
                        //salvo lo storico del canvas
                        adjustUndoRedo(action);
                        //collego l'azione originale all'ultima azione salvata
                        BoardState.getAction(BoardState.getCurrentPage(), (int) ((MainActivity) activity).pictureView.getTag()).setLinkedIndex((BoardState.getActionCount(BoardState.getCurrentPage()) - 1));
                        //ripulisco il tag
                        ((MainActivity) activity).pictureView.setTag(-1);
                    } else {
                        //aggiungo l'immagine
                        addPicture(true, blackboardUtility.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
                    }
                }
                //nascondo l'immagine
                managePicture(bo, false, null, 1, null);
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "deleteImmagine", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Pulisce il disegno corrente
     */
    public void clearDrawing() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearDrawing", ""), livelloLog);
            //resetta il percorso dell'azione corrente in gestione
            mPath.reset();
            mPath.clear();
            //imposta la forma come non definita
            setShapeType(ShapeType.UNDEFINED, true);
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearDrawing", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    //imposta lo stile pieno o a contorno del pennello secondo l'impostazione 'fill'
    public void updateFillStyle() {
        //assegna lo stile
        paint.setStyle((boolean) BoardState.getSetting("fill") ? Paint.Style.FILL : Paint.Style.STROKE);
    }
    //#endregion
}
