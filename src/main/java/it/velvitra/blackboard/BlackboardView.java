package it.velvitra.blackboard;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.util.HashMap;

/**
 * Vista che rappresenta la lavagna.
 */
public class BlackboardView extends View {
	private Activity activity;
	public enum ShapeType { LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED };
	private DrawPaint paint;
	private DrawPaint bitmapPaint;
	private DrawPaint borderPaint;
	private DrawPath currentPath;
	private BlackboardUtility bitmapHelper;
	private Canvas bitmapLayer;
	float startX, startY;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefs_editor;
	private int cacheThreshold = 30;
	Boolean textStyleFlags[]={false, false, false};
	private Matrix transformMatrix;
	public int strokeWidth, displayWidth, handleRadius, cornerRadius2, cornerRadius, canvasHeight, borderWidth, pointerLength, hairline, margin, drawType, currentPage;
	public boolean drawEnabled=true; 
	private DrawPaint selectionPaint;
	public AsyncTask<Integer, Void, Integer> numberTask;
    public AsyncTask<Uri, Void, Bitmap> loadTask;   
	float dashIntervals[]=null;
	float pointerAngle=0, scrollOffset=0;	
	private int touchMode=0, playDelay;
	private PointF tempPoint=new PointF();
	private PointF lastPoint=new PointF();
	private ScaleGestureDetector scaleDetector;
    float scale=1.0f;
	public int drawLimit=-1;	
	private Shader gradientShader;
	private int activeIndex=-1;
	private boolean autoPlay=true;
	private Handler handler;
	Handler uiHandler=new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	public int frameIndex, frameCount, finalDrawLimit;
	private String currentMode="";
	private Rect canvasBounds, clipRect;
	private long lastTapTime = 0;
	public int lastSelected=-1, boardHeight, selectedIndex, groupDepth;
    private float maxImageWidth, maxImageHeight;
    private boolean isScaling, isDrawing, dragging=false, dragging2=false, isFilling=false, enlargeLeft=false, enlargeRight=false, enlargeCenter=false;    
    private AsyncTask<String, Void, Boolean> saveTask, loadTask2; 
    private AsyncTask<Void, Void, Boolean> clearTask;
	public boolean needsRedraw=false;	//verifica se il disegno deve essere aggiornato    
    private int touchCounter	= 0;
    private int tapCount = 0;
    private boolean drawingPaused=false;
    private boolean drawingHold=false;
    public float zoom=1.0f;
    private float previousZoom=1.0f;	
	private boolean drawing=false;
	private Canvas drawCanvas;
    private boolean isMirrored=false;
    private boolean clearingMode=false;
    private FillHelper fillHelper;
    private float startDistance, previousDistance;
    private float dragX, dragCurrentX, dragY, dragCurrentY, dragStartX, dragStartY;
    private float shapeLeft, shapeTop, shapeRight, shapeBottom, shapeCenterX, shapeCenterY;
    private Point anchorPoint;
    private float touchDownX, touchDownY;
    private float lastTouchX, lastTouchY;
    private long touchDownTime;
    int stepCount = 0;
    float moveX = 0, moveY = 0;
    
    private short logLevel = 9;

	//aggiorna il testo dell'azione selezionata mentre si digita
	final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			try {
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", sequence.toString()), logLevel);
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Select (" + selectedIndex + ")"), logLevel);
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Stringa digitata: " + sequence.toString()), logLevel);
				if (selectedIndex > -1) {
					Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Aggiorno DrawAction (" + selectedIndex + ")"), logLevel);
					BoardAction action = getAction(selectedIndex);
					action.setText(sequence.toString());
					if (!sequence.toString().equalsIgnoreCase("")) {
						action.setHasText(true);
						action.setShowPlaceholder(false);
						((MainActivity) activity).inputText.setHint("");
					} else {
						action.setHasText(false);
						action.setShowPlaceholder(true);
						((MainActivity) activity).inputText.setHint(activity.getString(R.string.segnaposto));
					}
					RectF bounds = new RectF();
					currentPath.reset();
					if (sequence.toString().equalsIgnoreCase("")) {
						String placeholder = activity.getString(R.string.segnaposto);
						action.getPaint().getTextPath(placeholder, 0, placeholder.length(),
								action.getPosition().x, action.getPosition().y, currentPath);
					} else {
						//una riga di path per ogni riga di testo
						String[] lines = sequence.toString().split("\n");
						float density = getContext().getResources().getDisplayMetrics().density;
						for (int i = 0; i < lines.length; i++) {
							DrawPath linePath = new DrawPath();
							action.getPaint().getTextPath(lines[i], 0, lines[i].length(), action.getPosition().x,
									action.getPosition().y + paint.getFontSpacing() * i, linePath);
							if (textStyleFlags[2]) {
								//sottolineatura
								linePath.computeBounds(bounds, true);
								Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Density: " + density), logLevel);
								Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged",
										"RectF (" + bounds.left + "," + bounds.bottom + ":" + bounds.right + "," + bounds.bottom + ")"), logLevel);
								linePath.addRect(action.getPosition().x + drawType,
										drawType + action.getPosition().y + paint.getFontSpacing() * i,
										drawType + bounds.right,
										action.getPosition().y + paint.getFontSpacing() * i + drawType + hairline,
										Path.Direction.CW);
							}
							currentPath.appendPath(linePath);
						}
						currentPath.setText(sequence.toString());
					}
					action.setPath(currentPath);
					Preferences.setAction(Preferences.getActions(), selectedIndex, action);
				}
			} catch (Exception ex) {
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Errore: " + ex.getMessage()), (short) 0);
			}
		}
	};

	//riproduce i disegni uno alla volta finché la riproduzione è attiva
	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			boolean finished = false;
			if (frameIndex <= frameCount) {
				needsRedraw = true;
				clearScreen(true, true);
				invalidate();
				if (prefs.contains("play_video") && prefs.getBoolean("play_video", false)) {
					uiHandler.postDelayed(this, playDelay);
				} else {
					((MainActivity) activity).playButton.setImageResource(R.drawable.play);
					finished = true;
				}
			} else {
				prefs_editor.remove("play_video").apply();
				((MainActivity) activity).playButton.setImageResource(R.drawable.play);
				drawLimit = finalDrawLimit;
				frameIndex = frameCount;
				finished = true;
			}
			if (finished) {
				((MainActivity) activity).onPlaybackFinished();
			}
		}
	};

	/**
	 * Costruttore.
	 */
    public BlackboardView(Activity ptrActivity, BlackboardUtility ptrlibBase) {
        super(ptrActivity);
        try{
	        activity=ptrActivity;
	        bitmapHelper=ptrlibBase;
	        this.logLevel= Logger.checkLogClass(ptrActivity, "CustomView");
			Logger.logDebug(ptrActivity, Logger.formatLogEntry("CustomView", "CustomView", ""), this.logLevel);

	        if(ptrActivity==null || ptrlibBase==null){
	            return;
	        }

			prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			prefs_editor = prefs.edit();

			cacheThreshold= (int) Preferences.getValue("draw_cache");

			paint = new DrawPaint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);

			bitmapPaint = new DrawPaint();
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setDither(true);

			currentPath = new DrawPath();

			borderPaint=new DrawPaint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);

			selectionPaint = new DrawPaint();
			selectionPaint.setAntiAlias(true);
			selectionPaint.setStyle(Paint.Style.STROKE);
			scaleDetector = new ScaleGestureDetector(ptrActivity, new ScaleListener());
			handler = createTimeoutHandler();
			progressDialog = new ProgressDialog(ptrActivity);

			transformMatrix = new Matrix();

			strokeWidth = bitmapHelper.dpToPx(2);
			displayWidth = bitmapHelper.dpToPx(2);
			handleRadius = bitmapHelper.dpToPx(16);
			cornerRadius2 = bitmapHelper.dpToPx(6);
			cornerRadius = bitmapHelper.dpToPx(30);
			canvasHeight=bitmapHelper.dpToPx(30);
			borderWidth=bitmapHelper.dpToPx(2);
			pointerLength=bitmapHelper.dpToPx(50);
			hairline=bitmapHelper.dpToPx(1);
			margin=bitmapHelper.dpToPx(25);
			drawType=bitmapHelper.dpToPx(1);
			currentPage=bitmapHelper.dpToPx(10);

			//gestione della tastiera
			((MainActivity)ptrActivity).inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					Logger.logDebug( ptrActivity, Logger.formatLogEntry("CustomView", "onFocusChange", "hasFocus: " + hasFocus), logLevel);
					if(hasFocus){
						((MainActivity)ptrActivity).inputText.addTextChangedListener(textWatcher);
					}
					else{
						((MainActivity)ptrActivity).inputText.removeTextChangedListener(textWatcher);
					}
				}
			});

			setDrawingCacheEnabled(true);	//recupero la bitmap del canvas
        }
        catch (Exception ercv){
			Logger.logDebug(ptrActivity, Logger.formatLogEntry("CustomView", "CustomView", "Errore: " + ercv.getMessage()), (short) 0);
        }
	}

	/**
	 * Provvede a posizionare correttamente l'azione secondo l'angolo di rotazione.
	 * Per le immagini restituisce la bitmap dell'azione.
	 */
	private Bitmap adjustRotation(int rotation, BoardAction ptr) {
		Bitmap myBitmap =null;
		try{
			Logger.logDebug( getContext(), Logger.formatLogEntry("CustomView", "aggiustaRotazione", ""), logLevel);
			RectF rect=new RectF();
			RectF rect2=new RectF();
			Matrix matrix=new Matrix();
			switch(ptr.getShapeType().name()){
				case "PICTURE":
                    HashMap<Integer, Bitmap> images=findImageMap(ptr);
                    if(images!=null){
                        myBitmap = images.get(images.keySet().iterator().next());
                        if (myBitmap != null) {
                            if(rotation!=ptr.getRotation()){
                                rect2=new RectF(ptr.getPosition().x, ptr.getPosition().y, ptr.getPosition().x+ (myBitmap.getWidth() *ptr.getScale()), ptr.getPosition().y+ (myBitmap.getHeight() *ptr.getScale()));
                                int rigeneraRet = (rotation-ptr.getRotation())*-90;

                                //riposiziona l'immagine ruotata dentro la lavagna
                                switch (rigeneraRet){
                                    case -270:
                                    case 90:
                                        ptr.setPosition(new Point((int)(Preferences.getBoardWidth() - (ptr.getPosition().y + rect2.height())), ptr.getPosition().x));
                                        break;
                                    case -180:
                                    case 180:
                                        ptr.setPosition(new Point((int)(Preferences.getBoardWidth() - (ptr.getPosition().x + rect2.width())), (int)(Preferences.getBoardHeight() - (ptr.getPosition().y + rect2.height()))));
                                        break;
                                    case -90:
                                    case 270:
                                        ptr.setPosition(new Point(ptr.getPosition().y, (int) (Preferences.getBoardHeight() - (ptr.getPosition().x + rect2.width()))));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
				default:
					if(rotation!=ptr.getRotation()){
						ptr.getPath().computeBounds(rect, true);
						matrix.postRotate((rotation-ptr.getRotation())*-90, rect.centerX(), rect.centerY());
						ptr.getPath().transform(matrix);
						ptr.getPath().computeBounds(rect2, true);
						matrix.reset();

						//riporta il path ruotato dentro la lavagna
						switch ((rotation-ptr.getRotation())*-90){
							case -270:
							case 90:
								matrix.postTranslate(-rect2.right + getWidth() - rect.bottom + rect2.width(),
										-rect2.bottom + rect.right);
								ptr.getPath().transform(matrix);
								break;
							case -180:
							case 180:
								matrix.postTranslate(-rect2.right + rect.width() + getWidth() - rect.right,
										-rect2.bottom + rect.height() + getHeight() - rect.bottom);
								ptr.getPath().transform(matrix);
								break;
							case -90:
							case 270:
								matrix.postTranslate(-rect2.right + rect.bottom, -rect2.bottom + getHeight() - rect.left);
								ptr.getPath().transform(matrix);
								break;
							default:
								break;
						}
						matrix.reset();
					}
					break;
			}
		}
		catch(Exception erac){
			Logger.logDebug( getContext(), Logger.formatLogEntry("CustomView","aggiustaRotazione", "Errore: "+erac.getMessage()), (short) 0);
		}
		return myBitmap;
	}

	/**
	 * Disegna l'azione nel canvas indicato (se presente) e ne restituisce i limiti in formato RectF.
	 */
	private RectF drawAction(int rotation, Canvas canvas, BoardAction ptr) {
		RectF rect1=new RectF();
		Bitmap newBitmap;

		try{
			Logger.logDebug( getContext(), Logger.formatLogEntry("CustomView","disegnaCanvas", ""), logLevel);

			switch(ptr.getShapeType()){
				case PICTURE:	//in base alle dimensioni della bitmap identifico le dimensioni del rettangolo
                    HashMap<Integer, Bitmap> images=findImageMap(ptr);
                    if(images!=null){
                        newBitmap = images.get(images.keySet().iterator().next());
                        if (newBitmap != null) {
                            int rigeneraRet = (rotation - ptr.getRotation()) * -90;
                            switch (rigeneraRet) {
                                case 270:
                                case -270:
                                case 90:
                                case -90:
                                    rect1 = new RectF(ptr.getPosition().x, ptr.getPosition().y, ptr.getPosition().x + (newBitmap.getHeight() * ptr.getScale()), ptr.getPosition().y + (newBitmap.getWidth() * ptr.getScale()));
                                    break;
                                default:
                                    rect1 = new RectF(ptr.getPosition().x, ptr.getPosition().y, ptr.getPosition().x + (newBitmap.getWidth() * ptr.getScale()), ptr.getPosition().y + (newBitmap.getHeight() * ptr.getScale()));
                                    break;
                            }
                            //si disegna il bitmap nel canvas
                            if (canvas != null){
                                if(ptr.getScale()!=1.0f){
                                    newBitmap=bitmapHelper.scaleBitmap(newBitmap, ptr.getScale());
                                }
                                newBitmap=bitmapHelper.rotateBitmap(newBitmap, (rotation-ptr.getRotation())*-90);
                                canvas.drawBitmap(newBitmap, ptr.getPosition().x, ptr.getPosition().y, ptr.getPaint());
                            }
                        }
                    }
					break;
				default:
					ptr.getPath().computeBounds(rect1, true);
					if(canvas != null){
						canvas.drawPath(ptr.getPath(), ptr.getPaint());
					}
					break;
			}
			return rect1;
		}
		catch (Exception ercv){
			Logger.logDebug( getContext(), Logger.formatLogEntry("CustomView","disegnaCanvas", "Errore: "+ercv.getMessage()), (short) 0);
		}
		return rect1;
	}
	private void updateDragOffset(float maxX, float maxY) {
		float val= Math.max(Math.abs(dragStartX -maxX), Math.abs(dragStartY -maxY));
		if(dragStartX -maxX<0)
			dragX= dragStartX +val;
		else
			dragX= dragStartX -val;
		if(dragStartY -maxY<0)
			dragY= dragStartY +val;
		else
			dragY= dragStartY -val;
	}

	/**
	 * Funzione che gestisce il riempimento.
	 */
	private void fillRegion(final Bitmap finalBitmap, final Point touchPoint, final int paintColor, final int tolleranza) {
		if(fillHelper==null){
			fillHelper = new FillHelper(activity);
		}

		AsyncTask.Status stato = AsyncTask.Status.FINISHED;
		if(fillHelper.task!=null){
			stato = fillHelper.task.getStatus();
		}
		//verifico che sia terminato un'altro precedente task
		if(stato==AsyncTask.Status.FINISHED){
			fillHelper.task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					if (progressDialog != null) {
						progressDialog.setMessage(getContext().getString(R.string.wait_please));
						progressDialog.show();
					}
				}

				@Override
				protected Void doInBackground(Void... voids) {
					Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "fillRegion", "doInBackground"), logLevel);
					fillHelper.prepare(10);
					handler.sendEmptyMessageDelayed(2, 1500);
					currentPath = fillHelper.floodFill(finalBitmap, touchPoint, paintColor, tolleranza);
					handler.removeMessages(2);
					return null;
				}

				@Override
				protected void onPostExecute(Void v) {
					try {
						Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "fillRegion", "onPostExecute"), logLevel);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						if (activity != null && bitmapHelper != null && currentPath.isEmpty() == false) {
							setShapeTool(ShapeType.FILLER, true);
							needsRedraw=true;
							clearScreen(false, true);
							invalidate();
						}
					} catch (Exception ex) {
						Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "fillRegion", "onPostExecute - Errore: " + ex.getMessage()), (short) 0);
					}
				}

				@Override
				protected void onCancelled(Void x) {
					Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "fillRegion", "onCancelled"), logLevel);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						Logger.showCustomToast(activity, activity.getString(R.string.region_too_large), Logger.ToastType.WARNING);
					}
					currentPath.reset();
				}
			}.execute();
		}else{
			Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "fillRegion", "task in Corso non faccio il FILL ("+stato.ordinal()+")"), logLevel);
		}
	}
}
