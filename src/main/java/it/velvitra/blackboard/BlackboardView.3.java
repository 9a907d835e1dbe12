package it.velvitra.blackboard;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class BlackboardView extends View {

    public float zoom = 1.0f;
    Boolean[] textStyleFlags = {false, false, false};
    /* variabili relative alle metriche dell'applicazione */
    public int margin;
    public int strokeWidth;
    public int hairline;
    public int borderWidth;
    public int cornerRadius2;
    float[] dashIntervals = null;
    private String currentMode = "";
    private Activity activity;
    private float anchorX, anchorY;     // PUNTO DI ANCORAGGIO
    private float dragX, dragY;         // PUNTO ATTUALE
    float deltaX = 0, deltaY = 0;       // SECONDO VERTICE DEL TRIANGOLO
    private boolean dragging2 = false;
    private boolean isFilling = false;
    private float dragX2, dragY2;       // SPOSTAMENTO DELL'OGGETTO SELEZIONATO
    private boolean enlargeLeft = false;
    private boolean enlargeRight = false;
    private boolean enlargeCenter = false;
    public boolean needsRedraw = false;
    private DrawPaint paint;
    private DrawPath currentPath;
    private Point downPoint;
    private int touchCounter = 0;
    public int canvasHeight;
    public int drawType;
    private boolean drawing = false;
    private Matrix transformMatrix;
    public int selectedIndex, currentPage, groupDepth;
    private boolean isMirrored = false;
    private Shader gradientShader;
    public int frameCount;
    private BlackboardUtility bitmapHelper;
    private short logLevel = 9;
    int countTouch = 0;
    /* -------- ENUMERAZIONE TIPO DI OGGETTI -------- */
    public enum ShapeType {LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED}

    /**
     * GESTIONE EVENTO TOUCH MODALITA' TESTO
     *
     * @param event
     */
    private void onTouchText(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_DOWN: selected(" + selectedIndex + ")"), logLevel);
        // Gestione del tocco per la casella di testo
        drawing = false;
        Point currentPoint = new Point((int) dragX, (int) dragY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_DOWN"), logLevel);

                // Salva il punto iniziale del tocco
                downPoint = new Point((int) dragX, (int) dragY);
                startTextMode();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_UP"), logLevel);

                // Gestione del rilascio del tocco
                drawing = false;
                Point upPoint = new Point((int) dragX, (int) dragY);
                if (Math.abs(downPoint.x - upPoint.x) < (borderWidth * 2) && Math.abs(downPoint.y - upPoint.y) < (borderWidth * 2)) {

                    // %%%%%%%%%%%%%%   IMMAGINE CASELLA DI TESTO %%%%%%%%%%%%%%%%%
                    String rawText = activity.getString(R.string.segnaposto);
                    // %%%%%%%%%%%%%%   FINE IMMAGINE TESTO %%%%%%%%%%%%%%%%%%%%%
                    ((MainActivity) activity).inputText.setText("");
                    ((MainActivity) activity).inputText.setHint(activity.getString(R.string.segnaposto));


                /* ********************************************
                   GESTIONE GRUPPI
                 */

                    // Se si crea una nuova casella di testo, resetta la profondità del gruppo
                    groupDepth = 0;
                    /* *****************************************
                       DISEGNO TESTO E RETTANGOLO
                     */
                    RectF boundingBox = new RectF();
                    // STILE DEL CARATTERE (GRASSETTO / CORSIVO)
                    if (textStyleFlags[0]) {
                        if (textStyleFlags[1]) {
                            paint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
                        } else {
                            paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
                        }
                    } else {
                        if (textStyleFlags[1]) {
                            paint.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
                        } else {
                            paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
                        }
                    }
                    currentPath.reset();
                    paint.getTextPath(rawText, 0, rawText.length(), currentPoint.x, currentPoint.y, currentPath);
                    if (textStyleFlags[2]) {
                        currentPath.computeBounds(boundingBox, true);
                        currentPath.addRect(currentPoint.x + drawType, currentPoint.y + drawType, boundingBox.right + drawType, currentPoint.y + drawType + hairline, Path.Direction.CW);
                    }
                    currentPath.setText(rawText);
                    currentPath.close();
                    setShapeType(ShapeType.TEXT, false);
                    selectedIndex = BoardState.size(BoardState.getActions()) - 1;
                    MainActivity.getInstance().refreshPalette();

                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_UP -  Testo: " + BoardState.getAction(BoardState.getActions(), selectedIndex).getText()), logLevel);

                    // Passa alla modalità di selezione
                    currentMode = "text";
                    setTool("select_provvisoria", true);
                    clearScreen(true, true);
                    needsRedraw = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_MOVE"), logLevel);
                // Non fare nulla durante il movimento
                break;
        }
    }

    /*DISEGNA TRIANGOLO DINAMICAMENTE*/
    private boolean drawTriangle(Canvas c, Paint paint) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawTriangle", "touchCounter: " + touchCounter), logLevel);
        if (c != null) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawTriangle", "countTouch: " + countTouch), logLevel);
            if (countTouch < 3) {
                float dx = Math.abs(dragX - anchorX);
                float dy = Math.abs(dragY - anchorY);
                if (dx > canvasHeight || dy > canvasHeight) {
                    if (!drawing) {
                        // Se il tocco è cominciato adesso
                        if (countTouch == 2) {
                            currentPath.reset();
                            currentPath.moveTo(anchorX, anchorY);
                            currentPath.lineTo(dragX, dragY);
                        }
                    }
                    if (drawing) {
                        if (countTouch == 1) {
                            // LINEA DI CONGIUNZIONE TRA I PRIMI DUE VERTICI
                            c.drawLine(anchorX, anchorY, dragX, dragY, paint);
                        }
                    }
                } else {
                    if (countTouch == 2) {
                        countTouch = 0;
                    }
                    return false;
                }
            } else {
                // Completa il triangolo
                currentPath.reset();
                currentPath.setFillType(Path.FillType.EVEN_ODD);
                currentPath.moveTo(anchorX, anchorY);
                currentPath.lineTo(deltaX, deltaY);
                currentPath.lineTo(dragX, dragY);
                currentPath.close();
                c.drawPath(currentPath, paint);
            }
            return true;
        } else {
            return false;
        }
    }

    /* ritorna l'indice della radice della catena di azioni a cui appartiene l'azione */
    private Integer findRootIndex(BoardAction bAction) {

        int index = -1;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaRadice", ""), logLevel);
            if (bAction != null) {
                index = bAction.getParentIndex();
                if (index != -1) {
                    while (BoardState.getAction(BoardState.getActions(), index).getParentIndex() != -1) {
                        index = BoardState.getAction(BoardState.getActions(), index).getParentIndex();
                    }
                }
            } else {
                index = -1;
            }
        } catch (Exception ex) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaRadice", "Errore: " + ex.getMessage()), (short) 0);
        }
        return index;
    }

    /**
     * GESTISCE IL DISEGNO DEI CERCHI SUL LIVELLO SUPERIORE
     *
     * @param canvas //TELA DA DISEGNARE SUL LIVELLO SUPERIORE
     */
    private void drawCircleLayer(Canvas canvas) {
        //DISEGNA IL CERCHIO - TOUCH 2 - almeno 2 per dare un'area
        if (!isMirrored) {
            drawCircle(canvas, paint);
        }
    }

    /**
     * GESTIONE EVENTO TOUCH MODALITA' SELEZIONE, SPOSTAMENTO E ZOOM
     *
     * @param event
     */
    private void onTouchDragZoom(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "selected(" + selectedIndex + ")"), logLevel);
        drawing = false;
        Point currentPoint = new Point((int) dragX, (int) dragY);

        // Non eseguire se in modalità specchio
        if (isMirrored) {
            selectedIndex = -1;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: //TOCCA LO SCHERMO
                    if (selectedIndex > -1) {
                        // Reimposta le variabili di movimento e prepara la matrice
                        dragX2 = 0;
                        dragY2 = 0;
                        transformMatrix = new Matrix();

                        // Cerca se c'è un oggetto sotto il cursore
                        findPath(currentPoint);

                        // Imposta la flag per blocco pan schermo
                        dragging2 = true;

                        // Se nessun oggetto è stato trovato, nascondi l'input e resetta il testo
                        if (selectedIndex == -1) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            ((MainActivity) activity).inputText.postInvalidate();
                        }

                    } else {
                        // Nessun oggetto selezionato in precedenza
                        dragging2 = false;
                        findPath(currentPoint);
                        if (selectedIndex > -1) {
                            dragging2 = false;
                            /* ********************************************
                               GESTIONE GRUPPI
                             */
                            // Se si seleziona un nuovo oggetto, resetta la profondità del gruppo
                            groupDepth = 0;
                        }
                    }
                    applyOperation("select");

                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_DOWN (END): selected(" + selectedIndex + ")"), logLevel);
                    return;

                case MotionEvent.ACTION_MOVE:
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_MOVE: " + "selected(" + selectedIndex + ")"), logLevel);
                    // Spostamento con il dito
                    if (selectedIndex > -1 && dragging2) {
                        drawing = true;
                    } else {
                        return;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: selected(" + selectedIndex + ")"), logLevel);

                    drawing = false;
                    needsRedraw = true;
                    clearScreen(false, true);

                    // Orientamento corrente dello schermo
                    int[] screenOrientation = bitmapHelper.getScreenOrientation();

                    if (selectedIndex > -1 && dragging2 && !BoardState.getAction(BoardState.getActions(), selectedIndex).getType().equals(ShapeType.PICTURE)) {

                        BoardAction currentAction = createAction(selectedIndex);

                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: enlargeLeft: " + enlargeLeft), logLevel);
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: enlargeRight: " + enlargeRight), logLevel);

                        boolean isOutsideRules = false;
                        // Operazione sulla selezione
                        if (!(enlargeLeft || enlargeRight || enlargeCenter)) { // NESSUN RIDIMENSIONAMENTO: SOLO SPOSTAMENTO

                            if (!currentAction.getType().equals(ShapeType.TEXT)) { //SE IL TIPO DELL'OGGETTO SELEZIONATO NON E' UN TESTO
                                float translateX = dragX2;
                                float translateY = dragY2;
                                // Ruota alla pagina corretta in caso di spostamento tra pagine
                                adjustRotation(screenOrientation[1], currentAction);

                                // Trasla l'oggetto
                                currentAction.getPath().offset(translateX / zoom, translateY / zoom);
                            } else { //IL TIPO DELL'OGGETTO SELEZIONATO E' UN TESTO
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Point x: " + currentAction.getPosition().x), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Point y: " + currentAction.getPosition().y), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - mPathX: " + dragX2), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - mPathY: " + dragY2), logLevel);


                                if (Math.abs(dragX2 / zoom) < borderWidth && Math.abs(dragY2 / zoom) < borderWidth) { //SE NON SPOSTO L'OGGETTO
                                    int indiceRadice = findRootIndex(currentAction);//INDICE DELL'ELEMENTO DA CUI SI PARTE
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - Indice radice : " + indiceRadice), logLevel);
                                    int rot_radice = (0);
                                    if (indiceRadice != -1) {
                                        rot_radice = BoardState.getAction(BoardState.getActions(), indiceRadice).getRotation();
                                    } else {
                                        rot_radice = currentAction.getRotation();
                                    }
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - rot_radice : " + rot_radice), logLevel);
                                    if (zoom != 1 || (screenOrientation[1] != rot_radice)) {
                                        //SE SONO IN ZOOM
                                        if (zoom != 1) {
                                            Logger.showCustomToast(activity, activity.getString(R.string.noEditText), Logger.ToastType.WARNING);
                                        }

                                        //SE CAMBIO ROTAZIONE
                                        if (screenOrientation[1] != rot_radice) {
                                            Logger.showCustomToast(activity, activity.getString(R.string.noModifyObject), Logger.ToastType.WARNING);
                                        }


                                        ((MainActivity) activity).inputText.setVisibility(View.GONE);
                                        isOutsideRules = true;
                                    } else {
                                        RectF newRect = new RectF();
                                        currentAction.getPath().computeBounds(newRect, true);

                                        // Attiva la casella di testo
                                        if (currentAction.getText().equalsIgnoreCase(activity.getString(R.string.segnaposto))) {
                                            ((MainActivity) activity).inputText.setText("");
                                            ((MainActivity) activity).inputText.setHint(activity.getString(R.string.segnaposto));
                                        } else {
                                            ((MainActivity) activity).inputText.setText(currentAction.getText());
                                            ((MainActivity) activity).inputText.setHint("");
                                        }
                                        textStyleFlags[0] = false;
                                        textStyleFlags[1] = false;
                                        textStyleFlags[2] = false;
                                        if (currentAction.getPaint().getTypeface() != null) {
                                            switch (currentAction.getPaint().getTypeface().getStyle()) {
                                                case Typeface.NORMAL:
                                                    textStyleFlags[0] = false;
                                                    textStyleFlags[1] = false;
                                                    break;
                                                case Typeface.BOLD:
                                                    textStyleFlags[0] = true;
                                                    textStyleFlags[1] = false;
                                                    break;
                                                case Typeface.ITALIC:
                                                    textStyleFlags[0] = false;
                                                    textStyleFlags[1] = true;
                                                    break;
                                                case Typeface.BOLD_ITALIC:
                                                    textStyleFlags[0] = true;
                                                    textStyleFlags[1] = true;
                                                    break;
                                            }
                                        }
                                        // Controlla lo sfondo nel path
                                        if (currentAction.getPath().getText().contains(("addRect"))) {
                                            textStyleFlags[2] = true;
                                        }
                                        if (textStyleFlags[0]) {
                                            if (textStyleFlags[1]) {
                                                ((MainActivity) activity).inputText.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
                                            } else {
                                                ((MainActivity) activity).inputText.setTypeface(Typeface.create("Arial", Typeface.BOLD));
                                            }
                                        } else {
                                            if (textStyleFlags[1]) {
                                                ((MainActivity) activity).inputText.setTypeface(Typeface.create("Arial", Typeface.ITALIC));
                                            } else {
                                                ((MainActivity) activity).inputText.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
                                            }
                                        }
                                        if (((MainActivity) activity).inputText.getText().toString().equalsIgnoreCase("")) {
                                            ((MainActivity) activity).inputText.setHint(activity.getString(R.string.segnaposto));
                                        }

                                        // Posiziona la casella di testo al rettangolo selezionato
                                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "newRect (" + newRect.left + "," + newRect.top + "," + newRect.right + "," + newRect.bottom + ")"), logLevel);
                                        newRect.inset(-margin, -margin);
                                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "newRect allargata (" + newRect.left + "," + newRect.top + "," + newRect.right + "," + newRect.bottom + ")"), logLevel);

                                        ((MainActivity) activity).inputText.setTextColor(currentAction.getPaint().getColor());  // Imposta il colore del testo
                                        // Ottieni il BitmapShader dalla Bitmap
                                        if (bitmapHelper.isColorLight(currentAction.getPaint().getColor())) {
                                            gradientShader = new BitmapShader(bitmapHelper.getDrawableBitmap(R.drawable.selected, false, 0), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                        } else {   //ALTRIMENTI USA LA TRAMA COLORATA DEL COLORE DEL TESTO
                                            gradientShader = new BitmapShader(bitmapHelper.getDrawableBitmap(R.drawable.selected, true, currentAction.getPaint().getColor()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                        }
                                        ((MainActivity) activity).inputText.getPaint().setShader(gradientShader);  //imposto il tratto con la trama
                                        ((MainActivity) activity).inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) currentAction.getPaint().getTextSize());  // Imposta la dimensione del testo
                                        boolean darkBackground = bitmapHelper.hasLightBackground();
                                        GradientDrawable currentBackground = (GradientDrawable) ((MainActivity) activity).inputText.getBackground().getCurrent();
                                        if (currentBackground != null) {
                                            currentBackground.setStroke(strokeWidth, (darkBackground) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro), cornerRadius2, cornerRadius2);
                                        }
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.topMargin = (int) (newRect.top);
                                        layoutParams.leftMargin = (int) (newRect.left);
                                        ((MainActivity) activity).inputText.setMinHeight((int) (newRect.height()));
                                        ((MainActivity) activity).inputText.setLayoutParams(layoutParams);


                                        ((MainActivity) activity).inputText.setVisibility(View.VISIBLE);
                                        ((MainActivity) activity).inputText.requestFocus();

                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        imm.showSoftInput(((MainActivity) activity).inputText, InputMethodManager.SHOW_FORCED);
                                    }
                                } else { //NEL CASO IN CUI HO SPOSTATO L'OGGETTO
                                    adjustRotation(screenOrientation[1], currentAction);
                                    ((MainActivity) activity).inputText.setVisibility(View.GONE);
                                    currentAction.getPath().offset((dragX2) / zoom, (dragY2) / zoom);
                                    currentAction.setPosition(new Point(((int) ((currentAction.getPosition().x) + (dragX2) / zoom)), ((int) ((currentAction.getPosition().y) + (dragY2) / zoom))));
                                }
                            }
                        } else {
                            // APPLICA TRASLAZIONE, SCALE E ROTAZIONE
                            float[] values = new float[9];
                            transformMatrix.getValues(values);

                            // Estrai scaleX, scaleY, translateX e skewY
                            float scaleX = values[Matrix.MSCALE_X];
                            float scaleY = values[Matrix.MSCALE_Y];
                            float cffTraslateX = values[Matrix.MTRANS_X];
                            float coeffRotate = values[Matrix.MSKEW_Y];


                            // Ruota alla pagina corretta in caso di spostamento tra pagine
                            adjustRotation(screenOrientation[1], currentAction);

                            // Applica la trasformazione all'oggetto, tranne se è una vignetta: in quel caso ne aggiorna la scala
                            if (!(currentAction.getType().equals(ShapeType.PICTURE))) {
                                currentAction.getPath().transform(transformMatrix);
                            } else {
                                currentAction.setScale(scaleX);
                            }
                        }

                        if (!isOutsideRules) {
                            if (!currentAction.getType().equals(ShapeType.TEXT) || currentAction.isBounded()) {
                                if (groupDepth <= 0) {
                                    // Registra come nuova azione (non come splitting)
                                    currentAction.setParentIndex(selectedIndex);
                                    BoardState.getAction(BoardState.getActions(), selectedIndex).setRoot(true);
                                    BoardState.getAction(BoardState.getActions(), selectedIndex).setGrouped(false);
                                } else { //TARGET OGGETTO INSERITO IN UN GRUPPO
                                    // Nel caso di un gruppo, memorizza il padre dell'azione originale per preservare i riferimenti del gruppo
                                    currentAction.setParentIndex(BoardState.getAction(BoardState.getActions(), selectedIndex).getParentIndex()); // lascio il padre dell'elemento selezionato
                                    currentAction.setChildIndex(BoardState.getAction(BoardState.getActions(), selectedIndex).getChildIndex()); // lascio il figlio dell'elemento selezionato
                                    BoardState.removeAction(BoardState.getActions(), selectedIndex);
                                }
                            } else {
                                BoardState.removeAction(BoardState.getActions(), selectedIndex);
                            }
                            adjustUndoRedo(currentAction);
                            if (groupDepth == 0) {
                                // Collega l'azione originale alla nuova azione come figlio
                                BoardState.getAction(BoardState.getActions(), selectedIndex).setChildIndex(BoardState.size(BoardState.getActions()) - 1);
                            }

                            groupDepth++;
                            selectedIndex = BoardState.size(BoardState.getActions()) - 1;
                            MainActivity.getInstance().paletteView.refresh();
                        }
                    } else {
                        if (selectedIndex > -1 && BoardState.getAction(BoardState.getActions(), selectedIndex).getType().equals(ShapeType.PICTURE)) { // SE L'OGGETTO SELEZIONATO E' UNA VIGNETTA
                            if (zoom == 1) {
                                clearScreen(true, false);
                                BoardAction currentAction = createAction(selectedIndex);
                                // Ruota alla pagina corretta in caso di spostamento tra pagine
                                Bitmap currentBitmap = adjustRotation(screenOrientation[1], currentAction);
                                if (currentBitmap != null) {
                                    managePicture(false, true, currentAction.getPosition(), currentAction.getScale(), bitmapHelper.rotateBitmap(currentBitmap, (screenOrientation[1] - currentAction.getRotation()) * -90));
                                }
                            } else {
                                selectedIndex = -1;
                                currentMode = "select";
                                Logger.showCustomToast(activity, activity.getString(R.string.noPictureEdit), Logger.ToastType.WARNING);
                            }
                        }
                        // Se l'oggetto selezionato è un testo, nasconde la casella di testo
                        if (selectedIndex > -1 && BoardState.getAction(BoardState.getActions(), selectedIndex).getType().equals(ShapeType.TEXT)) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            ((MainActivity) activity).pictureView.setVisibility(GONE);
                        }

                        if (selectedIndex == -1) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            saveImage(false);
                            // Ricarica il menù delle vignette
                            MainActivity.getInstance().refreshPalette();
                        }
                    }
                    if (selectedIndex == -1 && !currentMode.equalsIgnoreCase("")) {
                        applyOperation(currentMode);
                    }
                    isFilling = false;
                    break;

                default:
                    return;
            }
            invalidate();
        }
    }

    /*DISEGNA CERCHIO DINAMICAMENTE*/
    private boolean drawCircle(Canvas c, Paint p) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawCircle", "touchCounter: " + touchCounter), logLevel);
        if (c != null) {
            // calcola il raggio del cerchio
            float radius = distance(anchorX, anchorY, dragX, dragY);
            if (radius > canvasHeight) {
                currentPath.reset();
                currentPath.addCircle(anchorX, anchorY, radius, Path.Direction.CW);
                c.drawCircle(anchorX, anchorY, radius, p);
                return true;
            }
        }
        return false;
    }

    /**
     * GESTISCE IL DISEGNO SUL LIVELLO SUPERIORE
     *
     * @param canvas //TELA DA DISEGNARE SUL LIVELLO SUPERIORE
     */
    private void drawTriangleLayer(Canvas canvas) {
        if (!isMirrored) {
            drawEllipse(canvas, paint);
        }
    }

}
