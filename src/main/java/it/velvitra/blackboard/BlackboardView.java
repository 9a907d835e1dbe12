/*
 * Touch input is turned into board drawings for multiple pages, and every action is stored in a
 * per-page history in Preferences that supports undo, redo, selection, editing, playback and
 * export. onTouchEvent converts each event to board coordinates (dragX/dragY) and passes it to a
 * handler for the current tool; the handler builds currentPath, draws it into drawCanvas and
 * records it as a BoardAction. onDraw then either shows the cached bitmap or replays the page from
 * its start index, and it draws the live preview of the current gesture. Most edits to a selected
 * action append a copy whose parentIndex points to the original; the original is flagged deleted
 * and its childIndex points back, and undo and redo follow these links. Loading, saving, filling
 * and persistence run as AsyncTasks, each guarded by a delayed message (codes 2 to 7) that cancels
 * the task when it takes too long.
 */
package it.velvitra.blackboard;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.BitmapCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Vista che rappresenta la lavagna.
 */
public class BlackboardView extends View {
	/**
	 * Declared as Activity but cast to MainActivity everywhere for the undo/redo buttons, text
	 * input, picture overlay, labels and page buttons, so the view works only inside that
	 * activity.
	 */
	private Activity activity;
	/**
	 * The ordinal order matters. recordAction marks a new shape selected only for ordinals up to
	 * ARC. verifyClick allows resize handles only up to PICTURE. onDraw draws corner marks for
	 * ordinals up to 8, which is PICTURE. Inserting or reordering constants shifts all three
	 * checks.
	 */
	public enum ShapeType { LINE, SQUARE, RECTANGLE, CIRCLE, TRIANGLE, ELLIPSE, POLYGON, ARC, PICTURE, TEXT, DRAWING, ERASER, FILLER, UNDEFINED };
	/**
	 * The shared brush for the gesture in progress. The tool setup methods (applyBrush,
	 * startEraser, startShapeMode, startTextMode, startFiller, startPointerMode) reconfigure it,
	 * and recordAction and addPicture build new BoardActions from it together with currentPath.
	 */
	private DrawPaint paint;
	/**
	 * A filtered, anti-aliased paint used only to draw whole bitmaps: the cached draw bitmap in
	 * onDraw and the layers that the export code composites.
	 */
	private DrawPaint bitmapPaint;
	/**
	 * The one-pixel outline paint for the eraser circle that onDraw draws under the finger while
	 * clearingMode is on.
	 */
	private DrawPaint borderPaint;
	/**
	 * The path of the gesture in progress. The touch handlers, the text watcher and the flood-fill
	 * task all write it, and recordAction turns its current contents into the next action. A
	 * handler must therefore finish building it before it records.
	 */
	private DrawPath currentPath;
	/**
	 * Supplies dp conversion, screen orientation, bitmap scaling and rotation, file access and
	 * colour checks. The constructor returns early, leaving the view unconfigured, when it is
	 * null.
	 */
	private BlackboardUtility bitmapHelper;
	/**
	 * Canvas over Preferences.getBitmapLayer(). onDraw paints picture actions into it, and the
	 * resulting bitmap becomes the drawable of the background image view. It is created in
	 * onSizeChanged, and clearScreen points it at each new bitmap.
	 */
	private Canvas bitmapLayer;
	/**
	 * Pivot of the zoom, in view coordinates. ScaleListener stores the pinch focus here only when
	 * a pinch begins at zoom 1, so the pivot stays fixed while zoomed.
	 */
	float startX, startY;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Replaced in the constructor by the "draw_cache" setting. When a finger is drawing and the
	 * page holds at least this many actions after its start index, onDraw shows the cached bitmap
	 * instead of replaying every path.
	 */
	private int cacheThreshold = 30;
	/**
	 * Text style switches, in the order bold, italic, underline. startTextMode fills them from the
	 * instrument list, and onTouchDragZoom fills them from the typeface and path of an existing
	 * text.
	 */
	Boolean textStyleFlags[]={false, false, false};
	/**
	 * Scale transform of the resize in progress. onDraw rebuilds it with setScale on every pass,
	 * starting from the stored geometry, and the ACTION_UP branch of onTouchDragZoom applies its
	 * last value to the stored copy.
	 */
	private Matrix transformMatrix;
	/**
	 * Pixel sizes converted from dp in the constructor. margin pads selection boxes and the
	 * picture overlay. handleRadius and cornerRadius size the handle hit areas and marks.
	 * minShapeSize is the smallest drag that produces a shape. drawType and hairline set the
	 * offset and thickness of the underline rectangle.
	 */
	public int strokeWidth, displayWidth, handleRadius, dashLength, cornerRadius, minShapeSize, borderWidth, pointerLength, hairline, margin, drawType, currentPage;
	public boolean drawEnabled=true; 
	private DrawPaint selectionPaint;
	/**
	 * Background tasks kept in fields so the timeout handler can cancel them: message 6 cancels
	 * numberTask and message 5 cancels loadTask.
	 */
	public AsyncTask<Integer, Void, Integer> numberTask;
    public AsyncTask<Uri, Void, Bitmap> loadTask;   
	/**
	 * Null except during a two-finger touch in handleTouch, where it holds x0, x1, y0 and y1 of
	 * the two pointers at the moment the second one went down.
	 */
	float dashIntervals[]=null;
	/**
	 * Set by handleTouch from rotationAngle when the second finger lands: the angle of the line
	 * joining the two fingers.
	 */
	float pointerAngle=0, scrollOffset=0;	
	/**
	 * touchMode is the state of handleTouch: 0 idle, 1 one-finger drag, 2 pinch. playDelay is the
	 * pause in milliseconds between playback frames, read by refreshFrame from the size of the
	 * video operation.
	 */
	private int touchMode=0, playDelay;
	private PointF tempPoint=new PointF();
	private PointF lastPoint=new PointF();
	private ScaleGestureDetector scaleDetector;
    /**
     * In handleTouch this holds the finger distance measured when the second finger went down;
     * every later scale factor is divided by it.
     */
    float scale=1.0f;
	/**
	 * Exclusive upper bound of the action indexes that onDraw replays; -1 means the whole page.
	 * onDraw resets it to -1 unless the video tool is active, so only playback and setFrame can
	 * limit it.
	 */
	public int drawLimit=-1;	
	private Shader gradientShader;
	/**
	 * Pointer id, not index, of the finger whose movement is tracked. ACTION_POINTER_UP hands it
	 * to the remaining finger, and UP and CANCEL set it back to -1.
	 */
	private int activeIndex=-1;
	/**
	 * When true, every onDraw pass during playback advances the replay by one frame.
	 */
	private boolean autoPlay=true;
	/**
	 * Timeout watchdog from createTimeoutHandler. Each background task posts a delayed message
	 * code to it when it starts and removes that message when it ends.
	 */
	private Handler handler;
	/**
	 * Bound to the main looper so that playRunnable can reschedule itself and update the play
	 * button from any thread.
	 */
	Handler uiHandler=new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	/**
	 * Playback window set by initFrames. frameIndex is the first replayable action index,
	 * frameCount is the number of frames shown so far, and finalDrawLimit is the page's action
	 * count, which drawLimit returns to when playback ends.
	 */
	public int frameIndex, frameCount, finalDrawLimit;
	/**
	 * The tool to return to after a temporary selection. onTouchText and the shape handlers set
	 * it; an empty string means no return is pending.
	 */
	private String currentMode="";
	/**
	 * canvasBounds is the board rectangle, set in onSizeChanged. clipRect is the visible part of
	 * the board after pan and zoom, in board coordinates; onTouchEvent adds its left and top edges
	 * when converting touches.
	 */
	private Rect canvasBounds, clipRect;
	private long lastTapTime = 0;
	/**
	 * selectedIndex is the index of the selected action on the current page, or -1 for none.
	 * groupDepth counts edits made to the current selection: at 0 the next edit keeps the original
	 * as a deleted parent, above 0 it replaces the previous edited copy. frameTotal is the number
	 * of replayable actions.
	 */
	public int lastSelected=-1, frameTotal, selectedIndex=-1, groupDepth;
    /**
     * Largest size a loaded image may have. addImage computes it from the picture setting as a
     * percentage of the board minus its margins.
     */
    private float maxImageWidth, maxImageHeight;
    /**
     * isScaling blocks handleTouch moves after a finger lifts. isDrawing marks that a second
     * finger landed late and the position is frozen. isFilling records that a selection existed at
     * ACTION_DOWN, which stops a second finger from starting two-finger mode. The enlarge flags
     * name the resize handle being dragged: right is bottom-right, left is bottom-left, center is
     * top-right.
     */
    private boolean isScaling, isDrawing, dragging=false, draggingSelection=false, isFilling=false, enlargeLeft=false, enlargeRight=false, enlargeCenter=false;    
    /**
     * Export and open tasks, cancelled by timeout messages 3 and 4.
     */
    private AsyncTask<String, Void, Boolean> saveTask, openTask; 
    private AsyncTask<Void, Void, Boolean> clearTask;
	public boolean needsRedraw=false;	//verifica se il disegno deve essere aggiornato    
    /**
     * Pointer count of the latest touch event; ScaleListener changes zoom only when it is exactly
     * 2.
     */
    private int touchCounter	= 0;
    private int tapCount = 0;
    /**
     * drawingPaused is set once a pinch changes the zoom and blocks two-finger panning;
     * drawingHold is set once panning starts and blocks zoom. onDraw clears both at the end of
     * every pass while isMirrored is set.
     */
    private boolean drawingPaused=false;
    private boolean drawingHold=false;
    /**
     * Current zoom factor, kept between 1 and 4 with two decimals by ScaleListener. Touch
     * coordinates and drag distances are divided by it to get board units.
     */
    public float zoom=1.0f;
    private float previousZoom=1.0f;	
	/**
	 * True while a gesture should show a live preview in onDraw. Each touch handler sets or clears
	 * it, and onDraw returns before the preview section when it is false.
	 */
	private boolean drawing=false;
	/**
	 * Canvas over Preferences.getDrawBitmap(), the cache of committed paths. Finished strokes and
	 * shapes are drawn into it at ACTION_UP, and onDraw repaints every path into it when
	 * needsRedraw is set.
	 */
	private Canvas drawCanvas;
    /**
     * Set when a second finger lands within 200 ms of the first. The gesture then becomes
     * two-finger pan and zoom: nothing is drawn or recorded, and onDraw shows only the cached
     * bitmap until ACTION_UP calls reset().
     */
    private boolean isMirrored=false;
    /**
     * True while the eraser brush is active. onTouchSmoothLine then calls startEraserTool instead
     * of applyBrush, and undo and redo switch the eraser off during their work and back on
     * afterwards.
     */
    private boolean clearingMode=false;
    /**
     * Created on the first fill. Its task field is the one that timeout message 2 cancels.
     */
    private FillHelper fillHelper;
    private float startDistance, previousDistance;
    /**
     * dragX/dragY is the current touch in board coordinates, set by onTouchEvent before any
     * handler runs. dragStartX/dragStartY is where the shape gesture began.
     * dragCurrentX/dragCurrentY is the movement, in screen pixels, accumulated while a selection
     * is dragged.
     */
    private float dragX, dragCurrentX, dragY, dragCurrentY, dragStartX, dragStartY;
    private float shapeLeft, shapeTop, shapeRight, shapeBottom, shapeCenterX, shapeCenterY;
    private Point anchorPoint;
    /**
     * Board position captured when a late second finger lands; the rest of the gesture is pinned
     * to it.
     */
    private float touchDownX, touchDownY;
    /**
     * Previous position of the tracked pointer, used to turn each move into a delta for two-finger
     * panning and for dragging a selection.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Time of ACTION_DOWN. The second finger's arrival is compared with it: under 200 ms means
     * two-finger mode.
     */
    private long touchDownTime;
    int stepCount = 0;
    float moveX = 0, moveY = 0;
    
    private short logLevel = 9;
    float deltaX = 0, deltaY = 0;       // SECONDO VERTICE DEL TRIANGOLO
    /**
     * Position of ACTION_DOWN for the text and filler tools. ACTION_UP compares against it so that
     * only a tap, not a drag, creates text or starts a fill.
     */
    private Point downPoint;
    /**
     * Holds the persistence task started by savePaths; timeout message 7 cancels it.
     */
    private AsyncTask<Void, Void, Boolean> fillTask;
    /**
     * Offset between the handled view's position and the raw touch at ACTION_DOWN in handleTouch.
     * It keeps the view under the same point of the finger while the view follows it.
     */
    private float dragOffsetX, dragOffsetY;
    private Shader shader; // shader per il riempimento
    private boolean pictureBlocked = false; // se true l'immagine non viene aggiunta allo storico
    /**
     * Counts the presses and releases of the three-touch triangle gesture: 1 and 2 for the first
     * side, 3 and 4 for the closing vertex. It returns to 0 after the triangle is completed, after
     * a first side that is too short, and on every tool change through restorePaint or
     * startEraser.
     */
    int countTouch = 0;
    private int frameTick = 0;
    /**
     * Logging tag passed to Logger by the drawing and touch callbacks.
     */
    private final static String TAG = "CustomView";

    /**
     * Tool keys compared with the string key of the current operation in onDraw. The shape keys
     * (ellipse, triangle, circle, square, rectangle, line) come from the first instrument of the
     * shape operation.
     */
    private final static String SELECT_TOOL = "select";
    private final static String ELLIPSES_TOOL = "ellipse";
    private final static String TRIANGLE_TOOL = "triangle";
    private final static String CIRCLE_TOOL = "circle";
    private final static String SQUARE_TOOL = "square";
    private final static String RECTANGLE_TOOL = "rectangle";
    private final static String LINE_TOOL = "line";
    private final static String FILL_TOOL = "filler";
    private final static String POINTER_TOOL = "pointer";
    private final static String ERASER_TOOL = "eraser";
    private final static String SHAPE_TOOL = "shape";
    private final static String PICTURE_TOOL = "picture";
    private final static String DRAWING_TOOL = "drawing";
    private final static String TEXT_TOOL = "text";
    private final static String SCREEN_VIDEO_TOOL = "video";
    private final static String TEMP_SELECT_TOOL = "select_provvisoria";

    /**
     * Keys for settings and preferences. CACHE_ICON enables the cache indicator on the cache
     * button, OVERLAY stops this view from drawing the pointer itself, and PLAY_VIDEO_KEY is the
     * flag that keeps playback advancing.
     */
    private final static String CACHE_ICON = "cache_icon";
    private final static String OVERLAY = "overlay";
    private final static String PLAY_VIDEO_KEY = "play_video";
    /**
     * Drag totals from before the latest move. onDraw restores dragCurrentX/Y from them when a
     * resize would make the box too small.
     */
    private float tmpMoveX;
    private float tmpMoveY;
    /**
     * Last resize factors computed in onDraw: new width and height divided by the original ones.
     */
    private float scaleX;
    private float scaleY;
    // Drag Zoom Parameters
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Time from the first finger down to the second finger down, measured at ACTION_POINTER_DOWN
     * and compared with 200 ms.
     */
    private long touchDuration = 0L;

	//aggiorna il testo dell'azione selezionata mentre si digita
	final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

		// Rebuilds the selected text action from the characters typed so far and writes it back to
		// the same index with Preferences.setAction, so typing adds no undo entry. It does nothing
		// when no action is selected. The whole outline is regenerated on every change. The
		// watcher is attached only while the input has focus, so setText calls made before focus
		// do not rewrite the action.
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			try {
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", sequence.toString()), logLevel);
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Select (" + selectedIndex + ")"), logLevel);
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Stringa digitata: " + sequence.toString()), logLevel);
				if (selectedIndex > -1) {
					Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Aggiorno DrawAction (" + selectedIndex + ")"), logLevel);
					// Works on the instance returned by createAction; the setAction call at the
					// end stores it back at the same index.
					BoardAction action = createAction(selectedIndex);
					action.setText(sequence.toString());
					// Non-empty input clears the hint and the placeholder flag. Empty input sets
					// hasText to false, and the ACTION_UP commit in onTouchDragZoom later removes
					// a text action that still has no content.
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
					// currentPath is reused as the text outline, so anything left from an earlier
					// gesture is discarded here.
					currentPath.reset();
					if (sequence.toString().equalsIgnoreCase("")) {
						String placeholder = activity.getString(R.string.segnaposto);
						// For empty input the outline is the placeholder string, so the box keeps
						// a visible, tappable size at the text position.
						action.getPaint().getTextPath(placeholder, 0, placeholder.length(),
								action.getPosition().x, action.getPosition().y, currentPath);
					} else {
						//una riga di path per ogni riga di testo
						String[] lines = sequence.toString().split("\n");
						float density = getContext().getResources().getDisplayMetrics().density;
						// One path per line, each with its baseline moved down by the font spacing
						// times the line index. With spacing 40 and position y 100, three lines
						// sit at 100, 140 and 180.
						for (int i = 0; i < lines.length; i++) {
							DrawPath linePath = new DrawPath();
							action.getPaint().getTextPath(lines[i], 0, lines[i].length(), action.getPosition().x,
									action.getPosition().y + action.getPaint().getFontSpacing() * i, linePath);
							if (textStyleFlags[2]) {
								//sottolineatura
								linePath.computeBounds(bounds, true);
								Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Density: " + density), logLevel);
								Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged",
										"RectF (" + bounds.left + "," + bounds.bottom + ":" + bounds.right + "," + bounds.bottom + ")"), logLevel);
								// Underline: a rectangle from the text's left edge plus drawType
								// to the line's right bound, starting drawType below the baseline
								// and hairline tall. That gives a 1dp bar 1dp under each line.
								linePath.addRect(action.getPosition().x + drawType,
										drawType + action.getPosition().y + action.getPaint().getFontSpacing() * i,
										drawType + bounds.right,
										action.getPosition().y + action.getPaint().getFontSpacing() * i + drawType + hairline,
										Path.Direction.CW);
							}
							currentPath.addPath(linePath);
						}
						// The plain text is also stored in the path. onTouchDragZoom later looks
						// for an addRect command in the path to detect the underline.
						currentPath.setText(sequence.toString());
					}
					action.setPath(currentPath);
					// Stored at the same index, so the selection, its links and its place in the
					// history stay unchanged.
					Preferences.setAction(Preferences.getCurrentPage(), selectedIndex, action);
				}
			} catch (Exception ex) {
				Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTextChanged", "Errore: " + ex.getMessage()), (short) 0);
			}
		}
	};

	//riproduce i disegni uno alla volta finché la riproduzione è attiva
	Runnable playRunnable = new Runnable() {
		// Shows one playback frame per run. It rebuilds the caches and invalidates, and onDraw
		// then raises frameCount and drawLimit while the play flag is on. The runnable reposts
		// itself after playDelay milliseconds until frameCount passes frameTotal or the flag is
		// cleared.
		@Override
		public void run() {
			boolean finished = false;
			// Still within the recorded range, so the next frame is shown. A pause (flag removed
			// or false) stops the reposting and resets the button to play.
			if (frameCount <= frameTotal) {
				needsRedraw = true;
				clearScreen(true, true);
				invalidate();
				if (prefs.contains("play_video") && prefs.getBoolean("play_video", false)) {
					uiHandler.postDelayed(this, playDelay);
				} else {
					((MainActivity) activity).playPauseButton.setImageResource(R.drawable.play);
					finished = true;
				}
			} else {
				// Past the last frame: the play flag is cleared and the full page limit restored,
				// so the board again shows everything.
				prefsEditor.remove("play_video").apply();
				((MainActivity) activity).playPauseButton.setImageResource(R.drawable.play);
				drawLimit = finalDrawLimit;
				frameCount = frameTotal;
				finished = true;
			}
			// Both ways of stopping reach this single onPlaybackFinished call.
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

	        // Both arguments are required. With either one null the constructor returns right
	        // after logging, leaving every paint, the helper, the detector and the handler null.
	        // Exceptions during setup are logged, not thrown.
	        if(ptrActivity==null || ptrlibBase==null){
	            return;
	        }

			// "MyPref" holds the transient flags (play_video, offScreen, noDraw, congela) and the
			// history written by savePaths.
			prefs = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();

			// The setting is read as an integer number of actions; see cacheThreshold.
			cacheThreshold= (int) Preferences.getSetting("draw_cache");

			// The main brush starts as an anti-aliased stroke with round caps and joins; the tools
			// later change its colour, width, style and xfermode.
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
			// onTouchEvent feeds it every event, but ScaleListener changes the zoom only in
			// two-finger mode.
			scaleDetector = new ScaleGestureDetector(ptrActivity, new ScaleListener());
			// Created on the constructing thread, so timeout messages are delivered on that
			// thread's looper.
			handler = createTimeoutHandler();
			progressDialog = new ProgressDialog(ptrActivity);

			transformMatrix = new Matrix();

			// strokeWidth and displayWidth (both 2dp) are the widths of the dashed selection
			// outline and the handle marks; dashLength (6dp) sets both dash and gap.
			strokeWidth = bitmapHelper.dpToPx(2);
			displayWidth = bitmapHelper.dpToPx(2);
			handleRadius = bitmapHelper.dpToPx(16);
			dashLength = bitmapHelper.dpToPx(6);
			cornerRadius = bitmapHelper.dpToPx(30);
			minShapeSize=bitmapHelper.dpToPx(30);
			borderWidth=bitmapHelper.dpToPx(2);
			pointerLength=bitmapHelper.dpToPx(50);
			hairline=bitmapHelper.dpToPx(1);
			margin=bitmapHelper.dpToPx(25);
			drawType=bitmapHelper.dpToPx(1);
			// currentPage receives 10dp converted to pixels.
			currentPage=bitmapHelper.dpToPx(10);

			//gestione della tastiera
			((MainActivity)ptrActivity).inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					Logger.logDebug( ptrActivity, Logger.formatLogEntry("CustomView", "onFocusChange", "hasFocus: " + hasFocus), logLevel);
					// Adding the watcher on focus gain and removing it on focus loss keeps
					// programmatic setText calls, made while the box is prepared, from overwriting
					// the selected action.
					if(hasFocus){
						((MainActivity)ptrActivity).inputText.addTextChangedListener(textWatcher);
					}
					else{
						((MainActivity)ptrActivity).inputText.removeTextChangedListener(textWatcher);
					}
				}
			});

			// Turns on the view's drawing cache.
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
		// Places an action in the current screen rotation. rotation and ptr.getRotation() are
		// quarter-turn indexes, and their difference times -90 gives the angle in degrees. A path
		// is rotated about its centre and then moved so its bounds follow the turn of the whole
		// board. A picture only gets a new top-left, and its source bitmap is returned for the
		// caller to rotate. The action is changed in place; null is returned for non-pictures.
		Bitmap myBitmap =null;
		try{
			Logger.logDebug( getContext(), Logger.formatLogEntry("CustomView", "aggiustaRotazione", ""), logLevel);
			RectF rect=new RectF();
			RectF rect2=new RectF();
			Matrix matrix=new Matrix();
			switch(ptr.getShapeType().name()){
				case "PICTURE":
                    // The bitmap lives on the root of the parent chain, so edited copies of a
                    // picture share it.
                    HashMap<Integer, Bitmap> images=findImageMap(ptr);
                    if(images!=null){
                        myBitmap = images.get(images.keySet().iterator().next());
                        if (myBitmap != null) {
                            if(rotation!=ptr.getRotation()){
                                // Box of the picture at its stored scale; only its width and
                                // height are used below.
                                rect2=new RectF(ptr.getPosition().x, ptr.getPosition().y, ptr.getPosition().x+ (myBitmap.getWidth() *ptr.getScale()), ptr.getPosition().y+ (myBitmap.getHeight() *ptr.getScale()));
                                // Screen rotation 1 against stored rotation 0 gives -90. For -90
                                // the top-left becomes (y, boardHeight - (x + width)); for 90 it
                                // becomes (boardWidth - (y + height), x); 180 mirrors both axes.
                                // Example: on a board 1000 wide, a picture at (100, 200) with
                                // scaled height 300 and angle 90 moves to (500, 100).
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
						// The path is first rotated about its own centre; rect keeps the bounds
						// from before the rotation and rect2 the bounds after it.
						matrix.postRotate((rotation-ptr.getRotation())*-90, rect.centerX(), rect.centerY());
						ptr.getPath().transform(matrix);
						ptr.getPath().computeBounds(rect2, true);
						matrix.reset();

						//riporta il path ruotato dentro la lavagna
						switch ((rotation-ptr.getRotation())*-90){
							// The translation moves the rotated bounds to where a turn of the
							// whole view would put them. For -90 the right edge lands on the old
							// bottom and the bottom on height minus the old left, matching (x, y)
							// → (y, height - x). 90 follows (x, y) → (width - y, x), and 180
							// follows (width - x, height - y). The view size used here equals the
							// board size set in onSizeChanged.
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
		// Measures an action and, when a canvas is given, draws it. Callers pass null to use it
		// only for hit testing and placing handles. Returns the bounds in board coordinates. An
		// empty RectF comes back when a picture has no bitmap or an exception is logged.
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
                            // A quarter turn swaps the picture's sides. A 200 × 100 bitmap at
                            // scale 1.5 reports a box 150 wide and 300 tall at 90 or 270 degrees,
                            // and 300 × 150 otherwise.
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
                                // The bitmap is scaled before it is rotated, so the drawn size
                                // matches the box just computed.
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
					// A non-picture is measured by its path bounds and drawn with its own paint.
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
	/**
	 * Makes the square tool's drag end equally far from the start on both axes. The larger of the
	 * two offsets is applied to both while keeping the drag direction. Start (100, 100) and finger
	 * (180, 130) give an 80 px side, so dragX/dragY become (180, 180). The arguments are normally
	 * dragX/dragY themselves.
	 */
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
	private void fillRegion(final Bitmap finalBitmap, final Point touchPoint, final int targetColor, final int fillColor) {
		// Flood-fills the region of targetColor around touchPoint in finalBitmap with fillColor,
		// in the background. Only one fill runs at a time: a request while the previous task is
		// pending or running is only logged. The resulting path becomes currentPath and is
		// recorded as a FILLER action.
		if(fillHelper==null){
			fillHelper = new FillHelper(activity);
		}

		// No earlier task counts as finished, so the first fill always starts.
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
					// Watchdog: if floodFill takes more than 1.5 s, message 2 cancels the task,
					// which ends in onCancelled with a "region too large" warning. The message is
					// removed when the fill returns in time.
					fillHelper.prepare(10);
					handler.sendEmptyMessageDelayed(2, 1500);
					// currentPath is replaced on the background thread; onPostExecute reads it
					// after the task completes.
					currentPath = fillHelper.floodFill(finalBitmap, touchPoint, targetColor, fillColor);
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

						// An empty result records nothing, so a tap on an unfillable spot leaves
						// no undo entry.
						if (activity != null && bitmapHelper != null && currentPath.isEmpty() == false) {
							recordAction(ShapeType.FILLER, true);
							needsRedraw=true;
							// Only the draw bitmap is recreated; needsRedraw makes onDraw refill
							// it from the history, which now includes the fill.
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
					// Drops any partial result so the next gesture starts with an empty path.
					currentPath.reset();
				}
			}.execute();
		}else{
			Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "fillRegion", "task in Corso non faccio il FILL ("+stato.ordinal()+")"), logLevel);
		}
	}

    /**
     * Line preview, skipped during two-finger pan and zoom.
     */
    private void drawCurrent(Canvas canvas) {
        if (!isMirrored) {
            drawLine(canvas, paint);
        }
    }

    /**
     * Hit test for the selection tool. The previous selection moves into tempIndex, then actions
     * after the page start index are scanned, skipping empty non-picture paths, deleted actions
     * and freehand drawings. Each box is measured in the current rotation, grown by half the
     * margin per side and tested against point. The selected flag of every scanned action is
     * rewritten in the history. A null point just clears every flag. drawEnabled ends true when
     * the selection changed and false when it stayed.
     */
    private void findPath(Point point) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", ""), logLevel);
            int tempIndex = -1;
            enlargeCenter = false;
            enlargeLeft = false;
            enlargeRight = false;

            // While the picture overlay is shown the overlay owns the touch, so nothing on the
            // board can be selected.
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

            // Actions up to the page start index come before the last clear and are never hit.
            final int currentIndex = Preferences.getPageStartIndex(Preferences.getCurrentPage());
            for (int i = currentIndex + 1; i < Preferences.getActionCount(Preferences.getCurrentPage()); i++) {
                BoardAction action = createAction(i);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "removed: " + action.isDeleted()), logLevel);
                RectF boundsRect = new RectF();
                if ((action.getPath().isEmpty() && action.getShapeType() != ShapeType.PICTURE) ||
                        action.isDeleted() ||
                        action.getShapeType() == ShapeType.DRAWING) {
                    continue;
                }

                // Calcola il rettangolo per verificare se il punto è all'interno
                adjustRotation(orientation[1], action);
                boundsRect = drawAction(orientation[1], null, action);
                if (boundsRect == null) continue;
                // margin / 2 is integer division: a 75 px margin grows the box by 37 px on each
                // side.
                boundsRect.inset(-(margin / 2), -(margin / 2));
                // Verifica se il punto di tocco è all'interno del rettangolo
                boolean isSelected = false;
                if (point != null) {
                    isSelected = boundsRect.contains(point.x, point.y);
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "contiene: " + isSelected), logLevel);
                // A fresh instance is fetched, so only the selected flag is written back, not the
                // geometry rotated by adjustRotation.
                action = createAction(i);
                action.setSelected(isSelected);
                Preferences.setAction(Preferences.getCurrentPage(), i, action);

                // Salta se l'elemento non è stato toccato, o se è un'immagine mentre la selezione corrente non lo è
                if (!isSelected || action.getShapeType().equals(ShapeType.PICTURE) && selectedIndex != -1 &&
                        (!action.getShapeType().equals(ShapeType.PICTURE) ||
                                selectedIndex <= -1 ||
                                !Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.PICTURE))) {
                    // Skips actions that were not hit. It also skips a hit picture when an earlier
                    // hit in this scan is not a picture. So where actions overlap, a later shape
                    // takes over from a picture, but a later picture never takes over from a
                    // shape.
                    continue;
                }
                // A later hit replaces an earlier one, whose stored flag is cleared again.
                if (selectedIndex > -1) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected valorizzato (" + selectedIndex + ")"), logLevel);
                    action = createAction(selectedIndex);
                    action.setSelected(false);
                    Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).setSelected(false);
                }
                selectedIndex = i;
                // Se si è toccata la stessa forma precedentemente, esci dal ciclo
                if (selectedIndex == tempIndex && selectedIndex > -1) {
                    // Hitting the action that was already selected stops the scan, so a tap on the
                    // current selection keeps it even when later actions overlap it.
                    break;
                }
            }

            if (selectedIndex > -1) {
                // Text is edited against the rotation of the original (root) action of its chain.
                // When the screen rotation differs, the selection is refused with a warning.
                int size = 0;
                size = findRootIndex(Preferences.getAction(Preferences.getCurrentPage(), selectedIndex));
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "Indice radice : " + size), logLevel);
                BoardAction rootAction = size != -1 ?
                        Preferences.getAction(Preferences.getCurrentPage(), size) :
                        Preferences.getAction(Preferences.getCurrentPage(), selectedIndex);
                int rotation = 0;
                rotation = rootAction.getRotation();
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "rot_radice : " + rotation), logLevel);
                if (orientation[1] != rotation &&
                        (Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.TEXT))) {
                    selectedIndex = -1;

                    Logger.showCustomToast(activity, activity.getString(R.string.noModifyObject), Logger.ToastType.WARNING);
                    return;
                }
            }

            // Se è stata selezionata una nuova forma diversa dalla precedente, verifica richieste aggiuntive
            if (selectedIndex > -1 && tempIndex > -1 && tempIndex != selectedIndex) {
                // Tapping a different action while one is selected: verifyClick first checks the
                // controls of the previous selection. If no control was hit, the new hit is
                // dropped too and nothing stays selected.
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "selected diverso da oldSelected  (" + selectedIndex + "," + tempIndex + ")"), logLevel);
                if (!verifyClick(tempIndex, point)) {
                    BoardAction action = createAction(selectedIndex);
                    action.setSelected(false);
                    Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).setSelected(false);
                    selectedIndex = -1;
                }
            } else {
                // Se si tocca la stessa forma, verifica "click" ripetuto
                if (tempIndex > -1 && point != null) {
                    // Same action, or no new hit: a control of the previous selection may still
                    // have been tapped, and verifyClick then starts a resize, keeps a text for
                    // editing or deletes.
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
        // Midpoint of the first two pointers: (100, 200) and (300, 400) give (200, 300). The event
        // must carry at least two pointers.
        midpoint.set((event.getX(0) + event.getX(1)) / 2.0f,
                (event.getY(0) + event.getY(1)) / 2.0f);
    }

    // Gestisce il tocco su elementi di tipo Picture.

    private void handlePictureTouch(MotionEvent event) {
        // The picture overlay handles its own touches, so for this tool the board only clears its
        // preview flag.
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
        // Turns currentPath and the current brush into a new history action of the given type and
        // appends it to the current page. It then saves the page and sets undo on and redo off,
        // since a new action ends the redo branch. Nothing is recorded in two-finger mode. The
        // action carries the screen orientation and rotation so that later drawing can turn it.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), logLevel);

            if (!isMirrored) {
                BoardAction action = new BoardAction(currentPath, paint);

                action.setShapeType(drawingType);
                action.setFilled(fillShape);
                int[] orientation = bitmapHelper.getScreenOrientation();
                action.setOrientation(orientation[0]);
                action.setRotation(orientation[1]);
                // Shapes up to ARC start selected unless the "apply" setting commits them at once;
                // the caller then enters temporary selection.
                if (drawingType.ordinal() <= ShapeType.ARC.ordinal()) {
                    action.setSelected(!getApply());
                }
                // Text starts as the placeholder anchored at the touch point; the text watcher
                // later replaces both the text and the outline.
                if (drawingType.equals(ShapeType.TEXT)) {
                    action.setText(activity.getString(R.string.segnaposto));
                    action.setPosition(new Point((int) dragX, (int) dragY));
                }

                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path da salvare: " +
                        (action.getPath().isEmpty() ? "Vuoto" : "Pieno")), logLevel);
                // An empty path is a clear-screen marker. The page start index moves to the index
                // the marker is about to take and is stacked as a cleaning, so undo can step back.
                // Example: with actions 0 to 4 the marker becomes index 5, and onDraw then starts
                // at 6.
                if (action.getPath().isEmpty()) {
                    Preferences.setPageStartIndex(Preferences.getCurrentPage(), Preferences.getActionCount(Preferences.getCurrentPage()));
                    Preferences.addCleaning(Preferences.getCurrentPage(), Preferences.getPageStartIndex(Preferences.getCurrentPage()));
                }
                Preferences.addAction(Preferences.getCurrentPage(), action);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "testo salvato: " + action.getText()), logLevel);

                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: " + Preferences.getActionCount(Preferences.getCurrentPage())), logLevel);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " +
                        (Preferences.getAction(Preferences.getCurrentPage(), Preferences.getActionCount(Preferences.getCurrentPage()) - 1).getPath().isEmpty() ? "Vuoto" : "Pieno")), logLevel);
                // The page is persisted immediately, so each recorded action is written by
                // Preferences.savePage right away.
                Preferences.savePage(activity, Preferences.getCurrentPage());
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
        // Checks whether point hits a control of the previous selection tempIndex and performs it.
        // The box is measured in the current rotation and grown by margin. The top-left circle
        // deletes. For text, a tap inside the box keeps it selected for editing. For shapes and
        // pictures, the bottom-right, bottom-left and top-right corners start a resize and set the
        // matching enlarge flag. Returns true when a control was hit, with selectedIndex set to
        // the action, or to -1 after a delete.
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
                // The delete target is the bounding square of the circle: 2 × handleRadius wide,
                // centred on the box's top-left corner, where onDraw paints the delete circle.
                completePath = new Path();
                completePath.addCircle(boundingBox.left, boundingBox.top, handleRadius, Path.Direction.CW);
                completePath.computeBounds(boundingBox, true);
                if (boundingBox.contains(point.x, point.y)) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath - riconosco close", ""), logLevel);
                    // A text that never received typed content is removed outright instead of
                    // being kept as a deleted history entry.
                    if (action.getShapeType().equals(ShapeType.TEXT) && action.getText().equalsIgnoreCase(activity.getString(R.string.segnaposto))) {
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "verifyClickPath", "Path di tipo Text: " + action.getText()), logLevel);
                        Preferences.removeAction(Preferences.getCurrentPage(), tempIndex);
                        ((MainActivity) activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
                        if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                            ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                    ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                        } else {
                            ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                    ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);

                        }
                    } else {
                        // Outside shape-creation mode, or with "apply" on, a delete keeps history.
                        // On the first edit of this selection (groupDepth 0), a deleted copy is
                        // appended with parentIndex on the original, and the original's childIndex
                        // points to it, so undo can bring it back. The original is flagged deleted
                        // in every case.
                        if (!currentMode.equalsIgnoreCase("shape") || getApply()) {
                            if (groupDepth == 0) {
                                action.setDeleted(true);
                                action.setParentIndex(tempIndex);
                                adjustUndoRedo(action);
                                Preferences.getAction(Preferences.getCurrentPage(), tempIndex).setChildIndex(Preferences.getActionCount(Preferences.getCurrentPage()) - 1);
                            }
                            Preferences.getAction(Preferences.getCurrentPage(), tempIndex).setDeleted(true);
                            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "findPath", "padre: " + tempIndex), logLevel);
                        } else {
                            // Otherwise the shape was only just drawn and never applied, so it is
                            // simply removed from the list.
                            Preferences.removeAction(Preferences.getCurrentPage(), tempIndex);
                            ((MainActivity) activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
                            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                            } else {
                                ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                    selectedIndex = -1;
                    return true;
                }

                // Modalità di modifica testo
                if (action.getShapeType().equals(ShapeType.TEXT)) {
                    // Text has no resize handles; the whole text box, grown by margin, is the edit
                    // target.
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
                // Bottom-right handle. The arc is the quarter of a circle of radius cornerRadius
                // that lies inside the box corner, so its bounds are the cornerRadius square at
                // that corner, where onDraw draws the L mark. Before Lollipop a full circle is
                // used, giving a square twice as wide centred on the corner.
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
                // Only types up to PICTURE can be resized, and only one enlarge flag may be set at
                // a time; findPath clears them all before each hit test.
                if (boundingBox.contains(point.x, point.y) && action.getShapeType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeLeft && !enlargeCenter) {
                    enlargeRight = true;
                    selectedIndex = tempIndex;
                    return true;
                }

                // Angolo inferiore sinistro
                action.getPath().computeBounds(boundingBox, true);
                // This box comes from the path bounds, not from drawAction; the arc from 270 to
                // 360 degrees covers the quarter inside the bottom-left corner.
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
                if (boundingBox.contains(point.x, point.y) && action.getShapeType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeRight && !enlargeCenter) {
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
                // Top-right handle: its arc from 90 to 180 degrees covers the quarter inside that
                // corner, and it sets enlargeCenter, which scales with the bottom-left corner
                // fixed.
                if (boundingBox.contains(point.x, point.y) && action.getShapeType().ordinal() <= ShapeType.PICTURE.ordinal() && !enlargeLeft && !enlargeRight) {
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
        // Preview and builder for the line. Once either axis of the drag exceeds minShapeSize,
        // currentPath becomes the straight segment from the start to the finger and the segment is
        // drawn. Shorter drags draw nothing and return false, so callers record nothing.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawLine", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null) {
            float dx = Math.abs(dragX - dragStartX);
            float dy = Math.abs(dragY - dragStartY);
            if (dx > minShapeSize || dy > minShapeSize) {
                currentPath.reset();
                currentPath.moveTo(dragStartX, dragStartY);
                currentPath.lineTo(dragX, dragY);
                canvas.drawLine(dragStartX, dragStartY, dragX, dragY, colorPen);
                return true;
            }
        }
        return false;
    }
    // Verifica se la variazione di ampiezza del gesto supera la soglia.

    private boolean isBeyondTolerance(ScaleGestureDetector detector) {
        // True when the finger span changed by more than 10 px since the previous scale event, so
        // small jitter does not change the zoom. Spans of 300 and 305 differ by 5 and are ignored.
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
        // Builds the pointer head: a triangle whose apex is pointerLength + cornerRadius above (x,
        // y) and whose base, 2 × cornerRadius wide, lies pointerLength above it. At density 3, the
        // point (500, 500) gives apex (500, 260) and a base from (410, 350) to (590, 350).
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

        // Finds the bitmap shown by a picture action. An action with a parent takes the bitmap of
        // the root of its chain instead of its own. Always returns a one-entry map from root index
        // to bitmap; the key is -1 when the action has no parent, and the value is null when
        // nothing was found or an exception was logged.
        int foundIndex = -1;

        Bitmap resultImage = null;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaImmagine", ""), logLevel);
            if (action != null) {
                resultImage = action.getBitmap();
                foundIndex = action.getParentIndex();
                if (foundIndex != -1) {
                    while (Preferences.getAction(Preferences.getCurrentPage(), foundIndex).getParentIndex() != -1) {
                        foundIndex = Preferences.getAction(Preferences.getCurrentPage(), foundIndex).getParentIndex();
                    }
                    resultImage = Preferences.getAction(Preferences.getCurrentPage(), foundIndex).getBitmap();
                }
            }
        } catch (Exception e) {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaImmagine", "Errore: " + e.getMessage()), (short) 0);
        }
        HashMap<Integer, Bitmap> imageMap = new HashMap<>();
        imageMap.put(foundIndex, resultImage);
        return imageMap;
    }

    /**
     * Triangle preview, skipped during two-finger pan and zoom.
     */
    private void onDrawTriangle(Canvas canvas) {

        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onDrawTriangle", "touchCounter: " + touchCounter), logLevel);
        if (!isMirrored) {
            drawTriangle(canvas, paint);
        }
    }


    /**
     * GESTIONE EVENTO TOUCH MODALITA' TESTO
     *
     * @param event
     */
    private void onTouchText(MotionEvent event) {
        // Text tool. ACTION_DOWN stores the press point and prepares the text paint. A release
        // within 2 × borderWidth of the press creates a placeholder text action at the release
        // point, selects it and enters temporary selection with currentMode "text", so the text
        // tool returns once the text is deselected. A drag creates nothing.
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
                // Tap tolerance of 2 × borderWidth on each axis: at density 3 that is 12 px, so a
                // release up to 11 px away still counts.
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
                    // currentPath becomes the placeholder outline drawn with the typeface chosen
                    // just above, at the release point.
                    currentPath.reset();
                    paint.getTextPath(rawText, 0, rawText.length(), currentPoint.x, currentPoint.y, currentPath);
                    // Underline rectangle as in the text watcher, measured from the placeholder
                    // outline.
                    if (textStyleFlags[2]) {
                        currentPath.computeBounds(boundingBox, true);
                        currentPath.addRect(currentPoint.x + drawType, currentPoint.y + drawType, boundingBox.right + drawType, currentPoint.y + drawType + hairline, Path.Direction.CW);
                    }
                    currentPath.setText(rawText);
                    currentPath.close();
                    recordAction(ShapeType.TEXT, false);
                    // The new action is the last one on the page, so it becomes the selection.
                    selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                    MainActivity.getInstance().refreshPalette();

                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventText", "ACTION_UP -  Testo: " + Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getText()), logLevel);

                    // Passa alla modalità di selezione
                    currentMode = "text";
                    // Temporary select with reset, then a full redraw that shows the selection box
                    // around the new text.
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
        // Triangle builder, driven by countTouch. At count 1 it previews the first side. At count
        // 2 (first release) it stores that side in currentPath. From count 3 on it closes the
        // triangle start → (deltaX, deltaY) → finger and draws it. A first side shorter than
        // minShapeSize restarts the count and returns false. Without a canvas it returns false.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawTriangle", "touchCounter: " + touchCounter), logLevel);
        if (c != null) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawTriangle", "countTouch: " + countTouch), logLevel);
            if (countTouch < 3) {
                float dx = Math.abs(dragX - dragStartX);
                float dy = Math.abs(dragY - dragStartY);
                if (dx > minShapeSize || dy > minShapeSize) {
                    // At release drawing is false, so this branch stores the first side when
                    // countTouch reaches 2.
                    if (!drawing) {
                        // Se il tocco è cominciato adesso
                        if (countTouch == 2) {
                            currentPath.reset();
                            currentPath.moveTo(dragStartX, dragStartY);
                            currentPath.lineTo(dragX, dragY);
                        }
                    }
                    if (drawing) {
                        if (countTouch == 1) {
                            // LINEA DI CONGIUNZIONE TRA I PRIMI DUE VERTICI
                            c.drawLine(dragStartX, dragStartY, dragX, dragY, paint);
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
                currentPath.moveTo(dragStartX, dragStartY);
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

        // Returns the index of the first action of bAction's edit chain by following parentIndex
        // links. Returns -1 when bAction is null or has no parent, so callers fall back to bAction
        // itself.
        int index = -1;
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "cercaRadice", ""), logLevel);
            if (bAction != null) {
                index = bAction.getParentIndex();
                if (index != -1) {
                    while (Preferences.getAction(Preferences.getCurrentPage(), index).getParentIndex() != -1) {
                        index = Preferences.getAction(Preferences.getCurrentPage(), index).getParentIndex();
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
            // Circle preview, skipped during two-finger pan and zoom.
            drawCircle(canvas, paint);
        }
    }

    /**
     * GESTIONE EVENTO TOUCH MODALITA' SELEZIONE, SPOSTAMENTO E ZOOM
     *
     * @param event
     */
    private void onTouchDragZoom(MotionEvent event) {
        // Selection tool. ACTION_DOWN runs the hit test. A drag is armed only when something was
        // already selected before the touch, so a first tap selects and a later touch moves or
        // resizes. ACTION_UP commits: a move offsets the path by the accumulated drag divided by
        // zoom, a resize applies transformMatrix, and the result is appended as an edit of the
        // original. A tap on unmoved text opens the text input over it. Pictures are handed to the
        // picture overlay. Without a selection the tool returns to currentMode.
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
                        dragCurrentX = 0;
                        dragCurrentY = 0;
                        // A new drag starts from zero movement and an identity resize matrix.
                        transformMatrix = new Matrix();

                        // Cerca se c'è un oggetto sotto il cursore
                        findPath(currentPoint);

                        // Imposta la flag per blocco pan schermo
                        draggingSelection = true;

                        // Se nessun oggetto è stato trovato, nascondi l'input e resetta il testo
                        if (selectedIndex == -1) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            ((MainActivity) activity).inputText.postInvalidate();
                        }

                    } else {
                        // Nessun oggetto selezionato in precedenza
                        draggingSelection = false;
                        findPath(currentPoint);
                        if (selectedIndex > -1) {
                            draggingSelection = false;
                            /* ********************************************
                               GESTIONE GRUPPI
                             */
                            // Se si seleziona un nuovo oggetto, resetta la profondità del gruppo
                            groupDepth = 0;
                        }
                    }
                    // Brings the tool and palette in line with the type of what is now selected,
                    // or plain select when nothing is.
                    applyOperation("select");

                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_DOWN (END): selected(" + selectedIndex + ")"), logLevel);
                    return;

                case MotionEvent.ACTION_MOVE:
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_MOVE: " + "selected(" + selectedIndex + ")"), logLevel);
                    // Spostamento con il dito
                    if (selectedIndex > -1 && draggingSelection) {
                        // Only an armed drag shows a live preview. Other moves are ignored here,
                        // although onTouchEvent keeps adding to dragCurrentX/Y while something is
                        // selected.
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
                    // The draw bitmap is rebuilt so the edited action is painted in its new place
                    // on the next pass.
                    clearScreen(false, true);

                    // Orientamento corrente dello schermo
                    int[] screenOrientation = bitmapHelper.getScreenOrientation();

                    // Pictures are excluded because their moves and resizes happen in the overlay
                    // view.
                    if (selectedIndex > -1 && draggingSelection && !Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.PICTURE)) {

                        BoardAction currentAction = createAction(selectedIndex);

                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: enlargeLeft: " + enlargeLeft), logLevel);
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: enlargeRight: " + enlargeRight), logLevel);

                        boolean isOutsideRules = false;
                        // Operazione sulla selezione
                        if (!(enlargeLeft || enlargeRight || enlargeCenter)) { // NESSUN RIDIMENSIONAMENTO: SOLO SPOSTAMENTO

                            if (!currentAction.getShapeType().equals(ShapeType.TEXT)) { //SE IL TIPO DELL'OGGETTO SELEZIONATO NON E' UN TESTO
                                // The copy is first brought into the current rotation, then offset
                                // by the drag in board units: 60 px of finger movement at zoom 2
                                // moves the path 30.
                                float translateX = dragCurrentX;
                                float translateY = dragCurrentY;
                                // Ruota alla pagina corretta in caso di spostamento tra pagine
                                adjustRotation(screenOrientation[1], currentAction);

                                // Trasla l'oggetto
                                currentAction.getPath().offset(translateX / zoom, translateY / zoom);
                            } else { //IL TIPO DELL'OGGETTO SELEZIONATO E' UN TESTO
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Point x: " + currentAction.getPosition().x), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Point y: " + currentAction.getPosition().y), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - mPathX: " + dragCurrentX), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - mPathY: " + dragCurrentY), logLevel);


                                // A release within borderWidth of the start, in board units,
                                // counts as a tap on the text, which opens editing instead of
                                // moving it.
                                if (Math.abs(dragCurrentX / zoom) < borderWidth && Math.abs(dragCurrentY / zoom) < borderWidth) { //SE NON SPOSTO L'OGGETTO
                                    int indiceRadice = findRootIndex(currentAction);//INDICE DELL'ELEMENTO DA CUI SI PARTE
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - Indice radice : " + indiceRadice), logLevel);
                                    int rot_radice = (0);
                                    if (indiceRadice != -1) {
                                        rot_radice = Preferences.getAction(Preferences.getCurrentPage(), indiceRadice).getRotation();
                                    } else {
                                        rot_radice = currentAction.getRotation();
                                    }
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "ACTION_UP: Tipo TEXT - rot_radice : " + rot_radice), logLevel);
                                    // Editing is refused while zoomed, or when the text's original
                                    // rotation differs from the screen rotation; either case shows
                                    // a warning and hides the input.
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
                                        // Editing: the text input is placed over the text and
                                        // filled with its text (or left empty with the hint, for a
                                        // placeholder). It gets the action's style flags, colour,
                                        // selection-pattern shader and text size, and the keyboard
                                        // is forced open.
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
                                        // The style flags are rebuilt from the action's typeface,
                                        // and underline is taken from an addRect command in its
                                        // path, as written by the text watcher.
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
                                        if (currentAction.getPath().getCommands().contains(("addRect"))) {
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
                                        // The input box is placed at the text bounds grown by
                                        // margin, the same box that onDraw outlines.
                                        newRect.inset(-margin, -margin);
                                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEnventDragZoom", "newRect allargata (" + newRect.left + "," + newRect.top + "," + newRect.right + "," + newRect.bottom + ")"), logLevel);

                                        ((MainActivity) activity).inputText.setTextColor(currentAction.getPaint().getColor());  // Imposta il colore del testo
                                        // Ottieni il BitmapShader dalla Bitmap
                                        if (bitmapHelper.isNeutralColor(currentAction.getPaint().getColor())) {
                                            // Neutral colours get the untinted selection pattern;
                                            // other colours get the pattern tinted with the text
                                            // colour.
                                            gradientShader = new BitmapShader(bitmapHelper.getBitmapFromDrawable(R.drawable.selected, false, 0), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                        } else {   //ALTRIMENTI USA LA TRAMA COLORATA DEL COLORE DEL TESTO
                                            gradientShader = new BitmapShader(bitmapHelper.getBitmapFromDrawable(R.drawable.selected, true, currentAction.getPaint().getColor()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                        }
                                        ((MainActivity) activity).inputText.getPaint().setShader(gradientShader);  //imposto il tratto con la trama
                                        ((MainActivity) activity).inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentAction.getPaint().getTextSize());  // Imposta la dimensione del testo
                                        boolean lightBackground = bitmapHelper.hasLightBackground();
                                        GradientDrawable currentBackground = (GradientDrawable) ((MainActivity) activity).inputText.getBackground().getCurrent();
                                        if (currentBackground != null) {
                                            currentBackground.setStroke(strokeWidth, (lightBackground) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro), dashLength, dashLength);
                                        }
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.topMargin = (int) (newRect.top);
                                        layoutParams.leftMargin = (int) (newRect.left);
                                        ((MainActivity) activity).inputText.setMinHeight((int) (newRect.height()));
                                        ((MainActivity) activity).inputText.setLayoutParams(layoutParams);


                                        ((MainActivity) activity).inputText.setVisibility(View.VISIBLE);
                                        ((MainActivity) activity).inputText.requestFocus();

                                        // The keyboard is toggled and then explicitly shown for
                                        // the input, both with SHOW_FORCED.
                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        imm.showSoftInput(((MainActivity) activity).inputText, InputMethodManager.SHOW_FORCED);
                                    }
                                } else { //NEL CASO IN CUI HO SPOSTATO L'OGGETTO
                                    // Moved text: the path and the anchor position shift by the
                                    // same board distance, so later text edits are rebuilt at the
                                    // new place.
                                    adjustRotation(screenOrientation[1], currentAction);
                                    ((MainActivity) activity).inputText.setVisibility(View.GONE);
                                    currentAction.getPath().offset((dragCurrentX) / zoom, (dragCurrentY) / zoom);
                                    currentAction.setPosition(new Point(((int) ((currentAction.getPosition().x) + (dragCurrentX) / zoom)), ((int) ((currentAction.getPosition().y) + (dragCurrentY) / zoom))));
                                }
                            }
                        } else {
                            // APPLICA TRASLAZIONE, SCALE E ROTAZIONE
                            float[] values = new float[9];
                            // Only the scale entries are read for pictures; paths take the whole
                            // matrix.
                            transformMatrix.getValues(values);

                            // Estrai scaleX, scaleY, translateX e skewY
                            float scaleX = values[Matrix.MSCALE_X];
                            float scaleY = values[Matrix.MSCALE_Y];
                            float cffTraslateX = values[Matrix.MTRANS_X];
                            float coeffRotate = values[Matrix.MSKEW_Y];


                            // Ruota alla pagina corretta in caso di spostamento tra pagine
                            adjustRotation(screenOrientation[1], currentAction);

                            // Applica la trasformazione all'oggetto, tranne se è una vignetta: in quel caso ne aggiorna la scala
                            if (!(currentAction.getShapeType().equals(ShapeType.PICTURE))) {
                                // A path takes the full resize transform about the fixed corner
                                // chosen in onDraw.
                                currentAction.getPath().transform(transformMatrix);
                            } else {
                                // A picture keeps its bitmap and stores only the horizontal scale,
                                // so it stays in proportion.
                                currentAction.setScale(scaleX);
                            }
                        }

                        // A refused text edit records nothing.
                        if (!isOutsideRules) {
                            // Text without typed content is removed instead of being recorded.
                            if (!currentAction.getShapeType().equals(ShapeType.TEXT) || currentAction.hasText()) {
                                // First edit of this selection: the copy becomes a child of the
                                // original, which is hidden by its deleted flag and unselected, so
                                // undo can bring it back.
                                if (groupDepth <= 0) {
                                    // Registra come nuova azione (non come splitting)
                                    currentAction.setParentIndex(selectedIndex);
                                    Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).setDeleted(true);
                                    Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).setSelected(false);
                                } else { //TARGET OGGETTO INSERITO IN UN GRUPPO
                                    // Nel caso di un gruppo, memorizza il padre dell'azione originale per preservare i riferimenti del gruppo
                                    currentAction.setParentIndex(Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getParentIndex()); // lascio il padre dell'elemento selezionato
                                    // Later edits of the same selection: the copy inherits the
                                    // links of the previous copy, which is removed, so repeated
                                    // drags leave one history entry per selection.
                                    currentAction.setChildIndex(Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getChildIndex()); // lascio il figlio dell'elemento selezionato
                                    Preferences.removeAction(Preferences.getCurrentPage(), selectedIndex);
                                }
                            } else {
                                Preferences.removeAction(Preferences.getCurrentPage(), selectedIndex);
                            }
                            // Appends the copy, stamped with the current rotation, and saves the
                            // page.
                            adjustUndoRedo(currentAction);
                            // Points the original's childIndex to the appended copy; when
                            // groupDepth is above 0, the links were already inherited.
                            if (groupDepth == 0) {
                                // Collega l'azione originale alla nuova azione come figlio
                                Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).setChildIndex(Preferences.getActionCount(Preferences.getCurrentPage()) - 1);
                            }

                            // The selection moves to the appended copy, so the next drag edits
                            // that copy.
                            groupDepth++;
                            selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                            MainActivity.getInstance().paletteView.refreshSelection();
                        }
                    } else {
                        if (selectedIndex > -1 && Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.PICTURE)) { // SE L'OGGETTO SELEZIONATO E' UNA VIGNETTA
                            // Pictures are edited only at zoom 1. The picture layer is cleared
                            // (onDraw skips the selected index when repainting it), and the
                            // overlay shows the bitmap rotated for the current screen at the
                            // action's position and scale.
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
                        if (selectedIndex > -1 && Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.TEXT)) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            ((MainActivity) activity).pictureView.setVisibility(GONE);
                        }

                        // Nothing selected: the input and keyboard are hidden and any picture in
                        // the overlay is committed to history.
                        if (selectedIndex == -1) {
                            ((MainActivity) activity).inputText.setVisibility(View.GONE);
                            ((MainActivity) activity).hideKeyboard(this);
                            ((MainActivity) activity).inputText.setText("");
                            saveImage(false);
                            // Ricarica il menù delle vignette
                            MainActivity.getInstance().refreshPalette();
                        }
                    }
                    // After a deselection, the tool that was in use before the temporary selection
                    // comes back.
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
        // Circle builder: the radius is the distance from the start to the finger, and only a
        // radius above minShapeSize replaces currentPath and draws. Start (100, 100) and finger
        // (130, 140) give radius 50.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawCircle", "touchCounter: " + touchCounter), logLevel);
        if (c != null) {
            // calcola il raggio del cerchio
            float radius = distance(dragStartX, dragStartY, dragX, dragY);
            if (radius > minShapeSize) {
                currentPath.reset();
                currentPath.addCircle(dragStartX, dragStartY, radius, Path.Direction.CW);
                c.drawCircle(dragStartX, dragStartY, radius, p);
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
        // Draws the ellipse preview through drawEllipse, skipped during two-finger mode.
        if (!isMirrored) {
            drawEllipse(canvas, paint);
        }
    }


    /**
     * Filler tool: a tap fills the region under the finger. ACTION_DOWN records the press and
     * prepares the fill paint; the release decides.
     */
    private void onTouchFiller(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventFiller", ""), logLevel);
        drawing = false;
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventFiller", "ACTION_DOWN"), logLevel);
                downPoint = new Point((int) dragX, (int) dragY);
                startFiller();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Point point = new Point((int) dragX, (int) dragY);
                // Only a tap (not a drag) fills the touched region
                if (Math.abs(downPoint.x - point.x) >= borderWidth || Math.abs(downPoint.y - point.y) >= borderWidth) {
                    break;
                }
                Operation current = Preferences.getOperationStore().getOperation("");
                // The target colour is the pixel of the draw bitmap under the touch in board
                // coordinates; the fill colour comes from the current operation.
                fillRegion(Preferences.getDrawBitmap(), point,
                        Preferences.getDrawBitmap().getPixel((int) this.dragX, (int) this.dragY), current.getColor());
                break;
            default:
                break;
        }
    }

    /**
     * Ellipse builder. The corners are sorted so a drag in any direction gives the same oval, and
     * a box wider or taller than minShapeSize replaces currentPath. The float versions of addOval
     * and drawOval need Lollipop; on older versions it returns false and nothing is recorded.
     */
    private boolean drawEllipse(Canvas canvas, Paint linePaint) {
        float maxX = dragStartX > dragX ? dragStartX : dragX;
        float minX = dragStartX > dragX ? dragX : dragStartX;
        float maxY = dragStartY > dragY ? dragStartY : dragY;
        float minY = dragStartY > dragY ? dragY : dragStartY;
        boolean drawn = false;
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawEllipse", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null && (Math.abs(minX - maxX) > this.minShapeSize || Math.abs(minY - maxY) > this.minShapeSize)) {
            currentPath.reset();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentPath.addOval(minX, minY, maxX, maxY, Path.Direction.CW);
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawEllipse", "isDrawing: " + drawing), logLevel);
                canvas.drawOval(minX, minY, maxX, maxY, linePaint);
                drawn = true;
            }
        }
        return drawn;
    }

    /**
     * Rectangle preview, skipped during two-finger mode.
     */
    private void previewRectangle(Canvas canvas) {
        if (!isMirrored) {
            drawRectangle(canvas, paint);
        }
    }

    /**
     * Pointer tool: sets up its paint on press and invalidates on every event, so onDraw draws the
     * pointer at the finger while drawing is true.
     */
    private void onTouchPointer(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPointer", ""), logLevel);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventPointer", "ACTION_DOWN"), logLevel);
                startPointerMode();
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Rectangle builder with the same corner sorting and size rule as drawEllipse; both the
     * rectangle and square tools use it.
     */
    private boolean drawRectangle(Canvas canvas, Paint linePaint) {
        float maxX = dragStartX > dragX ? dragStartX : dragX;
        float minX = dragStartX > dragX ? dragX : dragStartX;
        float maxY = dragStartY > dragY ? dragStartY : dragY;
        float minY = dragStartY > dragY ? dragY : dragStartY;
        boolean drawn = false;
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawRectangle", "touchCounter: " + touchCounter), logLevel);
        if (canvas != null && (Math.abs(minX - maxX) > this.minShapeSize || Math.abs(minY - maxY) > this.minShapeSize)) {
            currentPath.reset();
            currentPath.addRect(minX, minY, maxX, maxY, Path.Direction.CW);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawRectangle", "isDrawing: " + drawing), logLevel);
            canvas.drawRect(minX, minY, maxX, maxY, linePaint);
            drawn = true;
        }
        return drawn;
    }

    /**
     * Square preview, which reuses the rectangle preview on the squared drag end.
     */
    private void drawPreview(Canvas canvas) {
        previewRectangle(canvas);
    }

    /**
     * Freehand tool for both pen and eraser. A new path starts at the press point. Each move far
     * enough from the last accepted point adds a quadratic curve, and the release draws the stroke
     * into the cache and records it as a DRAWING action.
     */
    private void onTouchSmoothLine(MotionEvent event) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventSmoothLine", ""), logLevel);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventSmoothLine", "ACTION_DOWN"), logLevel);
                if (clearingMode) {
                    startEraserTool();
                } else {
                    applyBrush();
                }
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                currentPath = new DrawPath();
                currentPath.moveTo(dragX, dragY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(dragX - dragStartX);
                float dy = Math.abs(dragY - dragStartY);
                // Smooth the stroke with a quadratic curve through the midpoint
                if (dx >= borderWidth || dy >= borderWidth) {
                    // Moves under borderWidth on both axes are skipped. Otherwise the previous
                    // point becomes the control and the midpoint the end, which rounds the
                    // corners: last point (100, 100) and finger (110, 104) add a curve ending at
                    // (105, 102).
                    currentPath.quadTo(dragStartX, dragStartY, (dragX + dragStartX) / 2.0F, (dragY + dragStartY) / 2.0F);
                    dragStartX = dragX;
                    dragStartY = dragY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Ends the stroke at the last accepted point.
                currentPath.lineTo(dragStartX, dragStartY);
                if (!isMirrored) {
                    // The stroke goes into the cache bitmap before it is recorded, so it stays
                    // visible without a full redraw.
                    drawCanvas.drawPath(currentPath, paint);
                    recordAction(ShapeType.DRAWING, true);
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Line tool. While dragging, the brush uses the instrument colour at alpha 150 of 255 for a
     * translucent preview. On release the full colour and a stroke style are used, so the fill
     * setting never makes a line solid. The style is then restored from the "fill" setting.
     */
    private void onTouchLine(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventLine", "ACTION_DOWN"), logLevel);
                // The preview colour comes from the first shape instrument.
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getColor());
                if (!isMirrored) {
                    // A line is always stroked when it is committed.
                    paint.setStyle(Paint.Style.STROKE);
                    if (drawLine(drawCanvas, paint)) {
                        recordAction(ShapeType.LINE, true);
                        // With "apply" off, the new shape is selected in temporary selection so it
                        // can be moved or resized at once; currentMode "shape" brings the shape
                        // tool back afterwards.
                        boolean isDown = getApply();
                        if (!isDown) {
                            selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                            currentMode = "shape";
                            MainActivity.getInstance().refreshPalette();
                            setTool("select_provvisoria", true);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                    }
                    paint.setStyle(((Boolean) Preferences.getSetting("fill")).booleanValue() ? Paint.Style.FILL : Paint.Style.STROKE);
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Three-touch triangle. The first press and release draw one side, recorded as an unfilled
     * TRIANGLE; the second press and release place the third vertex and record the closed
     * triangle. countTouch goes through 1, 2, 3 and 4 and returns to 0 at the end.
     */
    private void onTouchTriangle(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "ACTION_DOWN"), logLevel);
                // Every press and every release increments the count, so odd values are presses
                // and even values releases.
                countTouch++;
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                if (countTouch == 1) {
                    drawing = true;
                    dragStartX = dragX;
                    dragStartY = dragY;
                } else if (countTouch == 3) {
                    drawing = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "ACTION_UP"), logLevel);
                countTouch++;
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                if (countTouch < 3) {
                    // First side done: remember its end point as the second vertex
                    drawing = false;
                    // After the first release (count 2) the end point is kept as the second vertex
                    // for the closing touch.
                    deltaX = dragX;
                    deltaY = dragY;
                    paint.setColor(op1.getColor());
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "touchCounter: " + touchCounter), logLevel);
                    if (!isMirrored) {
                        paint.setStyle(Paint.Style.STROKE);
                        if (drawTriangle(drawCanvas, paint)) {
                            recordAction(ShapeType.TRIANGLE, false);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                        paint.setStyle(((Boolean) Preferences.getSetting("fill")).booleanValue() ? Paint.Style.FILL : Paint.Style.STROKE);
                    } else {
                        // In two-finger mode the count restarts, so the triangle begins again.
                        countTouch = 0;
                    }
                } else if (countTouch >= 3) {
                    drawing = false;
                    paint.setColor(op1.getColor());
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "touchCounter: " + touchCounter), logLevel);
                    // Second release: the closed triangle is drawn into the cache and recorded,
                    // then handled like the other shapes with regard to "apply".
                    if (!isMirrored && drawTriangle(drawCanvas, paint)) {
                        Preferences.updatePage(Preferences.getCurrentPage());
                        recordAction(ShapeType.TRIANGLE, true);
                        clearScreen(false, true);
                        needsRedraw = true;
                        boolean isDown = getApply();
                        if (!isDown) {
                            selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                            currentMode = "shape";

                            MainActivity.getInstance().refreshPalette();
                            setTool("select_provvisoria", true);
                            clearScreen(false, true);
                            needsRedraw = true;
                        }
                    }
                    countTouch = 0;
                }
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onTouchEventTriangle", "countTouch: " + countTouch), logLevel);
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Circle tool: the same preview and commit flow as the line tool, with the centre at the press
     * point and the radius set by the release.
     */
    private void onTouchCircle(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getColor());
                if (!isMirrored && drawCircle(drawCanvas, paint)) {
                    recordAction(ShapeType.CIRCLE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Ellipse tool: the same flow as the line tool, with the oval inside the box between the press
     * point and the finger.
     */
    private void onTouchEllipse(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getColor());
                if (!isMirrored && drawEllipse(drawCanvas, paint)) {
                    recordAction(ShapeType.ELLIPSE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Rectangle tool: the same flow as the line tool, with the box between the press point and the
     * finger.
     */
    private void onTouchRectangle(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                paint.setColor(op1.getColor());
                if (!isMirrored && drawRectangle(drawCanvas, paint)) {
                    recordAction(ShapeType.RECTANGLE, true);
                    boolean isDown = getApply();
                    if (!isDown) {
                        selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                        currentMode = "shape";

                        MainActivity.getInstance().refreshPalette();
                        setTool("select_provvisoria", true);
                        clearScreen(false, true);
                        needsRedraw = true;
                    }
                    break;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Square tool: the drag end is squared on every move and again at release, then drawn with the
     * rectangle builder and recorded as SQUARE.
     */
    private void onTouchSquare(MotionEvent event) {
        Operation op1 = Preferences.getOperationStore().getOperationInstruments().get(0);
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                dragStartX = dragX;
                dragStartY = dragY;
                paint.setColor(ColorUtils.setAlphaComponent(op1.getColor(), 150));
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps the live preview square while the finger moves.
                updateDragOffset(dragX, dragY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawing = false;
                updateDragOffset(dragX, dragY);
                paint.setColor(op1.getColor());
                if (!drawRectangle(drawCanvas, paint)) {
                    break;
                }
                recordAction(ShapeType.SQUARE, true);
                boolean isDown = getApply();
                if (!isDown) {
                    selectedIndex = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
                    currentMode = "shape";

                    MainActivity.getInstance().refreshPalette();
                    setTool("select_provvisoria", true);
                    clearScreen(false, true);
                    needsRedraw = true;
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from the second pointer to the first.
     */
    private float rotationAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Finger distance, truncated to whole pixels: pointers (0, 0) and (30, 40) give 50.
     */
    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Zoom as a whole percentage, truncated: 1.5 shows "150%" and 1.237 shows "123%".
     */
    private String zoomLabel() {
        int percent = (int) (zoom * 100.0F);
        return percent + "%";
    }

    /**
     * Handler that cancels the background task matching the message code when its timeout fires.
     */
    @SuppressLint("HandlerLeak")
    private Handler createTimeoutHandler() {
        // Watchdog for background tasks. Each task posts its code with a delay when it starts and
        // removes it in a finally block, so a message arrives only when its task ran too long: 2
        // flood fill, 3 export, 4 open, 5 image load, 6 numberTask, 7 savePaths. The matching
        // task, if present and not already cancelled, is cancelled with interruption; unknown
        // codes are ignored.
        Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", ""), logLevel);
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AsyncTask<?, ?, ?> task;
                switch (msg.what) {
                    case 7:
                        if (fillTask == null || fillTask.isCancelled()) {
                            return;
                        }
                        Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                        task = fillTask;
                        break;
                    // numberTask is cancelled here directly, not through the shared call at the
                    // end.
                    case 6:
                        if (numberTask != null && !numberTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            numberTask.cancel(true);
                        }
                        return;
                    case 5:
                        if (loadTask != null && !loadTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = loadTask;
                            break;
                        } else {
                            return;
                        }
                    case 4:
                        if (openTask != null && !openTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = openTask;
                            break;
                        } else {
                            return;
                        }
                    case 3:
                        if (saveTask != null && !saveTask.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = saveTask;
                            break;
                        } else {
                            return;
                        }
                    case 2:
                        if (fillHelper != null && !fillHelper.task.isCancelled()) {
                            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "timerInterrupt", "Timeout"), logLevel);
                            task = fillHelper.task;
                            break;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
                task.cancel(true);
            }
        };
    }

    /**
     * Euclidean distance between two points: (0, 0) to (3, 4) is 5.
     */
    protected float distance(float p1x, float p1y, float p2x, float p2y) {
        return (float) Math.sqrt(Math.pow(p1x - p2x, 2.0) + Math.pow(p1y - p2y, 2.0));
    }

    /**
     * Builds a copy of the action at the given index of the current page, or null if there is none.
     */
    public BoardAction createAction(int index) {
        BoardAction action = null;
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "creaAction", ""), logLevel);
            if (Preferences.getPage(Preferences.getCurrentPage()) != null &&
                    Preferences.getAction(Preferences.getCurrentPage(), index) != null) {
                // Callers edit the returned instance and then store it with Preferences.setAction
                // or append it through adjustUndoRedo. Exceptions are logged and give null.
                action = new BoardAction(Preferences.getAction(Preferences.getCurrentPage(), index));
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "creaAction", "Errore: " + e.getMessage()), (short) 0);
        }
        return action;
    }

    /** Reset all interaction state back to default. */
    public void reset() {
        // Returns to idle: it leaves two-finger mode, resets the triangle count and drawing flags,
        // clears the pending tool return, deselects, and refreshes frames and buttons through
        // refreshUI.
        isMirrored = false;
        countTouch = 0;
        drawing = false;
        isDrawing = false;
        drawEnabled = true;
        currentMode = "";
        deselect();
        refreshUI();
    }

    /** Insert a bitmap as a picture shape. */
    public void drawBitmap(Bitmap bitmap) {
        // The bitmap is only shown in the picture overlay, centred at scale 1, and the picture
        // tool is selected. It becomes a history action when saveImage(boolean) commits the
        // overlay through addPicture.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "drawBitmap", ""), logLevel);
        managePicture(false, true, null, 1.0F, bitmap);
        applyOperation("picture");
    }

    /**
     * Handles touch events on a view: one finger drags it, two fingers scale it.
     * Touch modes: 1 = drag, 2 = pinch scaling, 0 = none.
     *
     * @param v     - the view
     * @param event - the motion event
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void handleTouch(View v, MotionEvent event) {
        // Drags and pinch-scales the given view so it follows the fingers. ACTION_DOWN stores the
        // grab offset. ACTION_POINTER_DOWN enters pinch mode when the fingers are more than 10 px
        // apart. Moves then either reposition the view or set its scale. After a finger lifts,
        // moves are ignored until the next first-finger press.
        final float x;
        final float y;
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // started the spread of the fingers
            case MotionEvent.ACTION_POINTER_DOWN:
                // initiate scaling routine
                scale = pinchDistance(event);
                // The starting distance is kept in scale; at 10 px or less pinch mode is not
                // entered, so later scale factors never divide by a tiny distance.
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

                // Returns early so dashIntervals keeps the two pointer positions.
                return;
            //First finger down on the screen
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = v.getX() - event.getRawX();
                dragOffsetY = v.getY() - event.getRawY();
                tempPoint.set(event.getX(), event.getY());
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
                // A lift or outside touch blocks further moves until a new press and ends any
                // pinch.
                isScaling = true;
                touchMode = 0;
                // reset the points
                dashIntervals = null;
                // Each lift raises groupDepth, which saveImage(boolean) treats as an edit of the
                // overlay picture.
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
                        // Raw screen coordinates plus the stored offset keep the view under the
                        // same point of the finger.
                        v.setX(event.getRawX() + dragOffsetX);
                        v.setY(event.getRawY() + dragOffsetY);
                    }
                    if (touchMode == 2) {
                        if (event.getPointerCount() == 2) {
                            float newDist = pinchDistance(event);
                            if (newDist > 10f) {
                                float tempScale = v.getScaleX();
                                // The new scale is the ratio of the current to the starting finger
                                // distance, multiplied by the view's present scale. Values outside
                                // the open range 0.2 to 2 are not applied.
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

    /**
     * Appends an edited action to the current page, stamped with the current screen orientation
     * and rotation, saves the page, and sets undo on and redo off.
     */
    public void adjustUndoRedo(BoardAction action) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), logLevel);
            final int[] dims = bitmapHelper.getScreenOrientation();

            // For a picture, the bitmap held by the root of its chain is first replaced by one
            // rotated by -90 × (rotation difference), so the shared bitmap matches the rotation
            // the copy now carries; undo rotates it back.
            if (action.getShapeType() == ShapeType.PICTURE) {

                HashMap<Integer, Bitmap> imageMap = findImageMap(action);

                if (imageMap != null) {
                    Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                    int key = imageMap.keySet().iterator().next();

                    if (bm != null) {
                        Bitmap rotatedBitmap;
                        rotatedBitmap = bitmapHelper.rotateBitmap(bm, -90 * (dims[1] - action.getRotation()));
                        BoardAction pagina = Preferences.getAction(Preferences.getCurrentPage(), key);
                        pagina.setBitmap(rotatedBitmap);
                    }
                }
            }

            action.setOrientation(dims[0]);
            action.setRotation(dims[1]);
            //scrivoAzioneUndoRedo
            Preferences.addAction(Preferences.getCurrentPage(), action);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: "+Preferences.getActionCount(Preferences.getCurrentPage())), logLevel);
            final int lista = Preferences.getActionCount(Preferences.getCurrentPage()) - 1;
            BoardAction currentPageInfo = Preferences.getAction(Preferences.getCurrentPage(), lista);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " + (currentPageInfo.getPath().isEmpty()?"Vuoto":"Pieno")), logLevel);
            Preferences.savePage(activity, Preferences.getCurrentPage());

            ((MainActivity) activity).undoButton.setEnabled(true);
            ((MainActivity) activity).redoButton.setEnabled(false);
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter(ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter(ContextCompat.getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "Errore: " +
                    ex.getMessage()), (short) 0);
        }
    }

    /**
     * Loads an image chosen by the user and shows it in the picture overlay. A request while a
     * load is running cancels that load; a request while memory is low only warns. Decoding, the
     * orientation fix, down-scaling and the size limit run in the background under a 10 s
     * watchdog.
     */
    public void addImage(Uri imageUri) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", ""), logLevel);
        final boolean lowMemory = bitmapHelper.isMemoryLow();
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "lowMemory: "+lowMemory), logLevel);
        // Either a running load or low memory stops this request after a warning.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING || lowMemory) {
            Logger.showCustomToast(activity, activity.getString(R.string.riprovare), Logger.ToastType.WARNING);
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
                if (progressDialog != null) {
                    progressDialog.setMessage(getContext().getString(R.string.wait_please));
                    progressDialog.show();
                }
            }

            // Decode image in background.
            @Override
            protected Bitmap doInBackground(Uri... params) {
                Bitmap bm = null;
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "doInBackground"), logLevel);
                    // Message 5 cancels this task if decoding lasts more than 10 s; it is removed
                    // in the finally block.
                    handler.sendEmptyMessageDelayed(5, 1000 * 10);

                    if (params.length == 1) {
                        Uri selectedImage = params[0];
                        if (selectedImage != null && isCancelled() != true) {
                            long dimRaw = bitmapHelper.getFileSize(selectedImage);
                            String dimFormatted = bitmapHelper.formatFileSize(dimRaw);
                            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "imageUri recuperata. dimRaw: "+dimRaw), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione: "+dimFormatted), logLevel);
                            Operation pictureSettings = Preferences.getOperationStore().getOperation("picture");

                            // The picture operation's colour field is used as a percentage of the
                            // usable board. A value of 50 with a board 1080 wide and a 75 px
                            // margin allows 0.5 × (1080 − 150) = 465 px.
                            maxImageWidth = Float.valueOf(pictureSettings.getColor())/100 * ((float) Preferences.getBoardWidth() - margin*2);
                            maxImageHeight = Float.valueOf(pictureSettings.getColor())/100 * ((float) Preferences.getBoardHeight() - margin*2);
                            // For images stored rotated, the bounds are swapped, because the
                            // orientation is applied after decoding.
                            boolean rotated = bitmapHelper.isRotated(selectedImage);
                            float sizeX = rotated ? maxImageHeight : maxImageWidth;
                            float sizeY = rotated ? maxImageWidth : maxImageHeight;
                            bm = bitmapHelper.decodeSampledBitmap(selectedImage, sizeX, sizeY);
                            if (bm != null && isCancelled() != true) {
                                int orientation = bitmapHelper.getOrientation(selectedImage);
                                bm = bitmapHelper.applyOrientation(bm, orientation);
                                // Fits within the bounds while keeping proportions: each axis
                                // ratio is capped at 1 and the smaller ratio wins. A 2000 × 1000
                                // image with bounds 465 × 800 gives ratios 0.2325 and 0.8, so it
                                // is scaled to 465 × 232.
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
                                    scaleWidth = scaleWidth / bm.getWidth();
                                    scaleHeight = scaleHeight / bm.getHeight();
                                    float finalScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(finalScale, finalScale);
                                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                                                matrix, true);
                                }
                                if (bm != null && isCancelled() != true) {
                                    int dimInBytes = BitmapCompat.getAllocationByteCount(bm);
                                    long dimRaw2 = bitmapHelper.getBitmapSize(bm);
                                    // Megabytes after an integer division by 1024: 5,000,000 bytes
                                    // gives 4882 KB, about 4.77 MB.
                                    float dimMega = dimRaw2/1024/1024f;
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "bitmap valorizzata"), logLevel);
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione in bytes: "+dimInBytes), logLevel);
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione in bytes: "+dimRaw2), logLevel);
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "Dimensione: "+bitmapHelper.formatFileSize(dimRaw2)), logLevel);
                                    float sub = dimMega;
                                    // Images above the picture operation's size limit are rejected
                                    // and the task returns null.
                                    if (sub > Float.valueOf(pictureSettings.getSize())) {
                                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "image too big"), logLevel);
                                    } else
                                        return bm;
                                } else
                                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "imageUri == null"), logLevel);
                            } else
                                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "bm == null"), logLevel);
                        } else
                            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage(doInBackground)", "selectedImage == null"), logLevel);
                    } else
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage - doInBackground", "Parametri errati"), logLevel);
                }
                catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "Errore: "+ex.getMessage()), (short) 0);
                } finally {
                    handler.removeMessages(5);
                }
                return null;
            }

            // Once complete, add the bitmap to the board.
            @Override
            protected void onPostExecute(Bitmap bm) {
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "onPostExecute"), logLevel);
                    // A decoded image goes to the overlay with the picture tool; a null result
                    // shows a failure toast.
                    if (bm != null) {
                        drawBitmap(bm);
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (bm == null) {
                        Logger.showCustomToast(activity, activity.getString(R.string.saveImg_KO), Logger.ToastType.WARNING);
                    }
                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "onPostExecute - Errore: "+ex.getMessage()), (short) 0);
                }
            }

            @Override
            protected void onCancelled(Bitmap result) {
                Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "addImage", "onCancelled"), logLevel);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Logger.showCustomToast(activity, activity.getString(R.string.saveImg_KO), Logger.ToastType.WARNING);
                }
            }
        }.execute(imageUri);
    }

    /**
     * Loads a saved board file in the background: the helper reads the file, empties the page list
     * and restores state. Whatever the outcome, the board returns to page 0 at zoom 1. On failure
     * or timeout the page list and drawing memory are emptied.
     */
    public void openImage(String imageUri) {
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", ""), logLevel);
        openTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                if (progressDialog != null) {
                    progressDialog.setMessage(getContext().getString(R.string.wait_please));
                    progressDialog.show();
                }
            }

            // Read the saved file in background.
            @Override
            protected Boolean doInBackground(String... params) {
                boolean output = false;
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "doInBackground"), logLevel);
                    Integer timeOut = (Integer) Preferences.getSetting("timeout");
                    // Watchdog: message 4 after the "timeout" setting, in seconds.
                    handler.sendEmptyMessageDelayed(4, 1000 * timeOut);

                    if (params.length == 1) {
                        final String imageUri = params[0];
                        if (imageUri != null) {
                            bitmapHelper.readFile(imageUri);
                            bitmapHelper.clearPageList();
                            bitmapHelper.restoreState();
                            output = true;
                        }
                    } else
                        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage - doInBackground", "Parametri errati"), logLevel);
                }
                catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "Errore: "+ex.getMessage()), (short) 0);
                } finally {
                    handler.removeMessages(4);
                }
                return output;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "onPostExecute"), logLevel);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (activity == null || bitmapHelper == null)
                        return;
                    // A failed read leaves nothing half-loaded: both lists are emptied before the
                    // redraw.
                    if (result != null && !result) {
                        // Se il caricamento non va a buon fine ripulisco la ListaAzioni e ListaBitmap
                        bitmapHelper.clearPageList();
                        bitmapHelper.clearDrawMemo();
                    }
                    // Always restarts at the first page with the zoom reset.
                    Preferences.setCurrentPage(0);
                    zoom = 1.0f;
                    refreshUI();
                    if (result != null && result)
                        Logger.showCustomToast(activity, activity.getString(R.string.OK), Logger.ToastType.ACCEPT);
                    else
                        Logger.showCustomToast(activity, activity.getString(R.string.errore), Logger.ToastType.WARNING);
                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "onPostExecute - Errore: "+ex.getMessage()), (short) 0);
                }
            }

            @Override
            protected void onCancelled(Boolean result) {
                try {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "onCancelled"), logLevel);
                    bitmapHelper.clearPageList();
                    bitmapHelper.clearDrawMemo();
                    Preferences.setCurrentPage(0);
                    refreshUI();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Logger.showCustomToast(activity, activity.getString(R.string.errore), Logger.ToastType.WARNING);
                    }
                } catch (Exception ex) {
                    Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "openImage", "onCancelled - Errore: "+ex.getMessage()), (short) 0);
                }
            }
        }.execute(imageUri);
    }


    /**
     * Exports the board in the background under the "timeout" watchdog (message 3). "pdf" writes
     * one page per board page, "png" writes the current page, and "path" writes a text dump of
     * every page's history. Format and path travel as one "format;path" string.
     */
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
                    handler.sendEmptyMessageDelayed(3, (Integer) Preferences.getSetting("timeout") * 1000);

                    if (params.length == 1) {
                        // The path is the text between the first ';' and any following ';'.
                        String[] fileDet = params[0].split(";");
                        if (fileDet[1] != null) {
                            switch (fileDet[0]) {
                                case "pdf":
                                    // PdfDocument needs KitKat; on older versions no file is
                                    // written.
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
                                            // Two layers per page. b receives the paths; bmpRight
                                            // starts as the captured background (or blank) and
                                            // receives the pictures. b is drawn over bmpRight at
                                            // the end, so paths always appear above pictures.
                                            Bitmap b = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                    Bitmap.Config.ARGB_8888);
                                            drawCanvas = new Canvas(b);

                                            Bitmap bmpRight = null;
                                            // With "save_background" on, the container view is
                                            // captured as the base of the page; otherwise the base
                                            // is transparent.
                                            if ((boolean) Preferences.getSetting("save_background")) {
                                                bmpRight = bitmapHelper.getBitmapFromView(MainActivity.
                                                        getInstance().containerLayout);
                                                if (bmpRight != null)
                                                    bmpRight = bmpRight.createBitmap(bmpRight);
                                            } else
                                                bmpRight = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                        Bitmap.Config.ARGB_8888);

                                            Canvas cvRight = new Canvas(bmpRight);
                                            // Replays only the actions after the page's last
                                            // clear, as onDraw does.
                                            for (int j = Preferences.getPageStartIndex(i) + 1; j < Preferences.getActionCount(i); j++) {
                                                BoardAction currentPaint = null;

                                                if (Preferences.getPage(i) != null && Preferences.getAction(i, j) != null) {
                                                    // A new action is built from the stored path and
                                                    // paint, and the other fields are copied one by one.
                                                    currentPaint = new BoardAction(Preferences.getAction(i, j).getPath(), Preferences.getAction(i, j).getPaint());

                                                    currentPaint.setOrientation(Preferences.getAction(i, j).getOrientation());

                                                    currentPaint.setRotation(Preferences.getAction(i, j).getRotation());


                                                    currentPaint.setDeleted(Preferences.getAction(i, j).isDeleted());

                                                    currentPaint.setShapeType(Preferences.getAction(i, j).getShapeType());

                                                    currentPaint.setParentIndex(Preferences.getAction(i, j).getParentIndex());

                                                    currentPaint.setText(Preferences.getAction(i, j).getText());

                                                    currentPaint.setPosition(Preferences.getAction(i, j).getPosition());

                                                    // Only an action without a parent keeps its own
                                                    // bitmap; copies find theirs through the parent
                                                    // chain further below.
                                                    if (Preferences.getAction(i, j).getParentIndex() == -1)
                                                        currentPaint.setBitmap(Preferences.getAction(i, j).getBitmap());

                                                    currentPaint.setScale(Preferences.getAction(i, j).getScale());

                                                    if (!currentPaint.isDeleted()) {
                                                        // An empty non-picture path is a clear marker: the
                                                        // path layer is wiped, so later actions draw on a
                                                        // clean layer.
                                                        if (!currentPaint.getPath().isEmpty() || currentPaint.getShapeType().equals(ShapeType.PICTURE)) {
                                                            int[] profile = bitmapHelper.getScreenOrientation();

                                                            // The same rotation fix as adjustRotation, but using
                                                            // the board size: rotate about the centre, then move
                                                            // the bounds to where the turn of the board puts
                                                            // them.
                                                            if (profile[1] != currentPaint.getRotation()) {
                                                                RectF bounds = new RectF();
                                                                RectF rfResize = new RectF();
                                                                Matrix matrix = new Matrix();
                                                                currentPaint.getPath().computeBounds(bounds, true);

                                                                //Rotazione
                                                                matrix.postRotate((profile[1]
                                                                        - currentPaint.getRotation()) * -90, bounds.centerX(), bounds.centerY());
                                                                currentPaint.getPath().transform(matrix);
                                                                currentPaint.getPath().computeBounds(rfResize, true);
                                                                matrix.reset();

                                                                //Centratura nella viewport
                                                                int rotationAngle = (profile[1] - currentPaint.getRotation()) * -90;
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

                                                            // The bitmap of a picture comes from the root of its
                                                            // chain.
                                                            if (currentPaint.getShapeType().equals(ShapeType.PICTURE)) {
                                                                HashMap<Integer, Bitmap> bmps = new HashMap<>();
                                                                int groupIndex;
                                                                Bitmap bmpCb = null;

                                                                bmpCb = currentPaint.getBitmap();

                                                                groupIndex = currentPaint.getParentIndex();

                                                                // follow the parent chain up to the item that owns the bitmap
                                                                if (groupIndex != -1) {
                                                                    while (Preferences.getAction(i, groupIndex).getParentIndex() != -1)
                                                                        groupIndex = Preferences.getAction(i, groupIndex).getParentIndex();
                                                                    bmpCb = Preferences.getAction(i, groupIndex).getBitmap();
                                                                }
                                                                bmps.put(groupIndex, bmpCb);
                                                                Bitmap bmp = bmps.get(bmps.keySet().iterator().next());
                                                                if (bmp != null) {
                                                                    // The bitmap is scaled before it is rotated, as in
                                                                    // drawAction.
                                                                    if (profile[1] != currentPaint.getRotation()) {
                                                                        if (currentPaint.getScale() != 1.0f)
                                                                            bmp = bitmapHelper.scaleBitmap(bmp, currentPaint.getScale());
                                                                        bmp = bitmapHelper.rotateBitmap(bmp, (profile[1]
                                                                                - currentPaint.getRotation()) * -90);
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
                                                            // Clear marker: wipes the path layer.
                                                            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                        }
                                                    }
                                                }
                                            }

                                            // Paths are drawn on top of pictures and background.
                                            cvRight.drawBitmap(b, 0, 0, bitmapPaint);

                                            // this will finally create elements on the page with the drawing
                                            PdfDocument.Page page = document.startPage(pageInfo);

                                            Canvas pageCanvas = page.getCanvas();
                                            // by using the scaling values to draw to the page
                                            float scaleWidth = 1;
                                            float scaleHeight = 1;
                                            // Scale 1 keeps the page in board pixels, matching the
                                            // page size given to PageInfo.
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
                                    // PNG of the current page: background or blank, then the
                                    // picture layer already painted by onDraw, then the paths
                                    // replayed into a separate layer.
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
                                    if ((boolean) Preferences.getSetting("save_background")) {
                                        bmpRight2 = bitmapHelper.getBitmapFromView(MainActivity.getInstance().containerLayout);
                                        if (bmpRight2 != null)
                                            bmpRight2 = bmpRight2.createBitmap(bmpRight2);
                                    } else
                                        bmpRight2 = Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(),
                                                Bitmap.Config.ARGB_8888);

                                    Canvas cvRight = new Canvas(bmpRight2);
                                    // Pictures come from the layer onDraw painted, so they are not
                                    // replayed here.
                                    cvRight.drawBitmap(Preferences.getBitmapLayer(), 0, 0, bitmapPaint);
                                    for (int j = Preferences.getPageStartIndex(pagIndex) + 1; j < Preferences.getActionCount(pagIndex); j++) {
                                        BoardAction currentPaint = null;

                                        if (Preferences.getPage(pagIndex) != null && Preferences.getAction(pagIndex, j) != null) {
                                            currentPaint = new BoardAction(Preferences.getAction(pagIndex, j).getPath(), Preferences.getAction(pagIndex, j).getPaint());

                                            currentPaint.setOrientation(Preferences.getAction(pagIndex, j).getOrientation());

                                            currentPaint.setRotation(Preferences.getAction(pagIndex, j).getRotation());


                                            currentPaint.setDeleted(Preferences.getAction(pagIndex, j).isDeleted());

                                            currentPaint.setShapeType(Preferences.getAction(pagIndex, j).getShapeType());

                                            currentPaint.setParentIndex(Preferences.getAction(pagIndex, j).getParentIndex());

                                            currentPaint.setText(Preferences.getAction(pagIndex, j).getText());

                                            currentPaint.setPosition(Preferences.getAction(pagIndex, j).getPosition());

                                            if (Preferences.getAction(pagIndex, j).getParentIndex() == -1)
                                                currentPaint.setBitmap(Preferences.getAction(pagIndex, j).getBitmap());

                                            currentPaint.setScale(Preferences.getAction(pagIndex, j).getScale());

                                            if (!currentPaint.isDeleted()) {
                                                // A clear marker wipes the path layer; any other
                                                // action is rotated if needed and drawn.
                                                if (currentPaint.getPath().isEmpty() && !currentPaint.getShapeType().equals(ShapeType.PICTURE))
                                                    drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                else {
                                                    int[] profile = bitmapHelper.getScreenOrientation();

                                                    if (profile[1] != currentPaint.getRotation()) {
                                                        RectF bounds = new RectF();
                                                        RectF rfResize = new RectF();
                                                        Matrix matrix = new Matrix();
                                                        currentPaint.getPath().computeBounds(bounds, true);
                                                        //Rotazione
                                                        matrix.postRotate((profile[1]
                                                                        - currentPaint.getRotation()) * -90, bounds.centerX(),
                                                                bounds.centerY());
                                                        currentPaint.getPath().transform(matrix);
                                                        currentPaint.getPath().computeBounds(rfResize, true);
                                                        matrix.reset();

                                                        //Centratura nella viewport
                                                        int rotationAngle = (profile[1] - currentPaint.getRotation()) * -90;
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

                                                    // Pictures are skipped here because the picture
                                                    // layer already holds them.
                                                    if (!currentPaint.getShapeType().equals(ShapeType.PICTURE))
                                                        drawCanvas.drawPath(currentPaint.getPath(), currentPaint.getPaint());
                                                }
                                            }
                                        }
                                    }
                                    cvRight.drawBitmap(b, 0, 0, bitmapPaint);
                                    // PNG is lossless, so the quality value 10 is ignored by
                                    // compress.
                                    bmpRight2.compress(Bitmap.CompressFormat.PNG, 10, target);
                                    target.close();
                                    break;
                                // Text dump in four sections separated by "|\n": every page's
                                // actions, redo stack, cleaning indexes and start index. Within a
                                // section pages are joined by "!" and entries by "_". Two pages
                                // with actions a, b and c, no redo, no cleanings and start indexes
                                // -1 give "a_b!c|\n!|\n!|\n-1!-1".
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
                                        for (int j = 0; j < Preferences.getActionCount(i); j++) {
                                            items.add(Preferences.getAction(i, j).serialize());
                                        }
                                        // Empty pages still add an entry, keeping the "!"
                                        // positions aligned with page numbers.
                                        pathEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String pathsText = pathEntries.size() > 0 ? TextUtils.join("!", pathEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        List<Object> items = new ArrayList<>();
                                        for (int j = 0; j < Preferences.getRedoCount(i); j++) {
                                            items.add(Preferences.getRedoPath(i, j).serialize());
                                        }
                                        storedEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String storedText = storedEntries.size() > 0 ? TextUtils.join("!", storedEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        List<Object> items = new ArrayList<>();
                                        for (int j = 0; j < Preferences.getCleaningCount(i); j++) {
                                            items.add(String.valueOf(Preferences.getCleaningAt(i, j)));
                                        }
                                        indexEntries.add(items.size() > 0 ? TextUtils.join("_", items) : "");
                                    }
                                    String indexesText = indexEntries.size() > 0 ? TextUtils.join("!", indexEntries) : "";

                                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                                        startIndexes.add(String.valueOf(Preferences.getPageStartIndex(i)));
                                    }

                                    // The four sections are written in one call, each followed by
                                    // "|\n" except the last.
                                    stream.write((pathsText + "|\n" + storedText + "|\n" + indexesText + "|\n"
                                            + (startIndexes.size() > 0 ? TextUtils.join("!", startIndexes) : "")).getBytes());
                                    stream.close();
                                    break;
                                default:
                                    break;
                            }

                            // Set after any format branch that ran without an exception.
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


    /**
     * Imposta lo strumento in uso e prepara il pennello di conseguenza
     */
    public void setTool(String esegu, boolean cleanShape) {
        // Makes esegu the current tool and prepares the brush for it. A null or empty key keeps
        // the current operation. Leaving the pointer tool stops the pointer service. cleanShape is
        // passed on to restorePaint or startEraser, which then also reset the view state.
        Operation opPrimitive = new Operation();
        String esegue;
        //se non è specificato uno strumento riprendo quello in gestione
        if (esegu == null || esegu.equalsIgnoreCase("")) {
            opPrimitive = Preferences.getOperationStore().getOperation("");
            esegue = opPrimitive.getStringKey();
        } else {
            // A new Operation carrying only the key is handed to updateOperation.
            opPrimitive.setStringKey(esegu);
            esegue = esegu;
        }
        Preferences.getOperationStore().updateOperation(opPrimitive);
        //se non è il pointer, ferma la funzione del pointer in background
        if (!esegue.equalsIgnoreCase("pointer")) {
            // The pointer service is stopped only if the helper reports it running.
            if (bitmapHelper.isServiceRunning()) {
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
        // Chooses the tool. With a selection, the tool follows the selected action's type (shapes
        // → "shape"; pictures, fills and text → their own tools) and parametri is ignored. Without
        // one, parametri becomes the tool.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaOperazioni", ""), logLevel);
            //verifico se c'è una forma selezionata
            if (selectedIndex > -1) {
                //scelgo lo strumento a seconda del tipo della forma selezionata
                switch (Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType()) {
                    case LINE:
                    case SQUARE:
                    case CIRCLE:
                    case TRIANGLE:
                    case RECTANGLE:
                    case ELLIPSE:
                        setTool("shape", false);
                        bitmapHelper.updateOperationList("shape");
                        break;
                    case PICTURE:
                        setTool("picture", false);
                        bitmapHelper.updateOperationList("picture");
                        break;
                    case FILLER:
                        setTool("filler", false);
                        bitmapHelper.updateOperationList("filler");
                        break;
                    case TEXT:
                        setTool("text", false);
                        bitmapHelper.updateOperationList("text");
                        break;
                    default:
                        break;
                }
                MainActivity.getInstance().refreshPalette();
            } else {
                //definisco sentenza a seconda della tipologia di operazione da gestire sull'interfaccia
                setTool(parametri, false);
                //scelgo la condotta a seconda di cosa era gestita in precedenza
                if (!currentMode.equalsIgnoreCase("") && !currentMode.equalsIgnoreCase(parametri)) {
                    // With a different tool return pending, the operation list and palette are
                    // left as they are.
                    return;
                }
                //aggiorno la lista delle operazioni
                bitmapHelper.updateOperationList(parametri);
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
        // Leaves eraser mode: an opaque brush without xfermode and a cleared triangle count.
        // During temporary selection it stops after that; otherwise, with operation true, it also
        // resets the view state.
        countTouch = 0;
        // Every brush setup here and in startEraser switches the view to a software layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //variabili standard - gestisco in real time la trasparenza
        paint.setAlpha(0xFF);
        paint.setXfermode(null);
        // A temporary selection must survive a tool change, so no reset happens then.
        if (Preferences.getOperationStore().getOperation("").getStringKey().equalsIgnoreCase("select_provvisoria")) {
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
        // Eraser mode: a fully transparent brush with PorterDuff CLEAR, so strokes drawn into the
        // cache bitmap wipe its pixels. notop true also resets the view state.
        countTouch = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //applico funzioni specifiche di colore
        paint.setAlpha(0x00);
        paint.setColor(Color.TRANSPARENT);
        // CLEAR removes destination pixels wherever the stroke passes.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (notop) {
            reset();
        }
    }

    /**
     * Avvia la modalità di disegno con il pennello selezionato
     */
    public void applyBrush() {
        // Sets the freehand brush from the first instrument of the current operation: "pen" uses
        // the plain colour, "highlighter" the colour at alpha 150, and "chalk" a texture tinted
        // with the colour. Width is the instrument size in dp. An unrecognised key keeps whatever
        // shader the field already holds.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startDisegna", ""), logLevel);
        paint.setStyle(Paint.Style.STROKE);
        Operation operation;
        //leggo dalla lista primitive dell'operation in gestione
        List<Operation> lp = Preferences.getOperationStore().getOperationInstruments();
        //verifico che ci sia almeno una operation gestito
        if (lp != null && lp.size() > 0) {
            // Only the first instrument matters; the shader is applied with its colour afterwards.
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
                    paint.setColor(ColorUtils.setAlphaComponent(operation.getColor(), 150));
                    break;
                //gessetto
                case "chalk":
                    shader = new BitmapShader(bitmapHelper.getBitmapFromDrawable(R.drawable.chalk_texture, true, operation.getColor()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(operation.getColor());
                    break;
            }
            //size
            paint.setStrokeWidth(bitmapHelper.dpToPx(operation.getSize()));
            //applico lo shader
            paint.applyShader(shader, operation.getColor());
        }
    }

    /**
     * Ottiene il parametro 'apply' dalle impostazioni
     */
    public boolean getApply() {
        // "apply" true commits new shapes at once; false leaves them selected for adjustment.
        return (boolean) Preferences.getSetting("apply");
    }

    //imposta il pennello per il cancellino
    public void startEraserTool() {
        // Eraser width is the current operation size in dp; the eraser circle in onDraw uses the
        // same size as its diameter.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startCancellino", ""), logLevel);
        Operation operation = Preferences.getOperationStore().getOperation("");
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bitmapHelper.dpToPx(operation.getSize()));
    }

    /**
     * Riempimento di figure
     */
    public void startFiller() {
        // Fill paint: no shader, the operation colour and a stroke of 2 raw pixels.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startFiller", ""), logLevel);
        Operation operation = Preferences.getOperationStore().getOperation("");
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
        // Records the image shown in the picture overlay as a PICTURE action. Position and scale
        // are read from the overlay view. Because the view scales about its centre, the image's
        // top-left is x + margin × scale + (width − width × scale) / 2: x 100, width 500, scale
        // 0.8 and margin 75 give 100 + 60 + 50 = 210. The method does nothing while pictureBlocked
        // is set.
        try {
            //aggiorno lo stato dell'undo-redo
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", ""), logLevel);
            // pictureBlocked keeps the image out of the history.
            if (pictureBlocked) {
                return;
            }
            //creo una nuova azione
            BoardAction storiaBog = new BoardAction(currentPath, paint);
            //setto il tipo di azione che ha eseguito l'utente
            storiaBog.setShapeType(ShapeType.PICTURE);
            //gestisco se mantengo il path oppure no
            storiaBog.setEmptyPath(emptyPath);
            //Setto orientamento e rotazione correnti dello schermo
            int[] size = bitmapHelper.getScreenOrientation();
            storiaBog.setOrientation(size[0]);
            storiaBog.setRotation(size[1]);
            //setto la bitmap che dovrò mostrare successivamente
            storiaBog.setBitmap(background);
            //se ho l'api 14+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
            Preferences.addAction(Preferences.getCurrentPage(), storiaBog);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "testo salvato: " + storiaBog.getText()), logLevel);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "size: " + Preferences.getActionCount(Preferences.getCurrentPage())), logLevel);
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "aggiustaUndoRedo", "path salvato: " + (Preferences.getAction(Preferences.getCurrentPage(), Preferences.getActionCount(Preferences.getCurrentPage()) - 1).getPath().isEmpty() ? "Vuoto" : "Pieno")), logLevel);
            //esegue il salvataggio della pagina
            Preferences.savePage(activity, Preferences.getCurrentPage());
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
        // Replaces the picture layer and/or the path cache with new transparent board-sized
        // bitmaps and points the canvases at them, so the next onDraw with needsRedraw repaints
        // from history. With no board size yet it does nothing.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearScreen", ""), logLevel);
            //verifico che la size della bitmap sia maggiore di 0
            if (Preferences.getBoardWidth() <= 0 || Preferences.getBoardHeight() <= 0) {
                return;
            }
            //verifica se va creato il buffer
            if (clearBackBuffer) {
                //creo la bitmap in gestione
                Preferences.setBitmapLayer(Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(), Bitmap.Config.ARGB_8888));
                //ricollega il canvas
                if (bitmapLayer != null) {
                    bitmapLayer.setBitmap(Preferences.getBitmapLayer());
                }
            }
            //verifica se va creato il Bitmap Canvas generale
            if (clearDrawBitmap) {
                //creo la bitmap in gestione
                Preferences.setDrawBitmap(Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(), Bitmap.Config.ARGB_8888));
                //ricollega il canvas
                if (drawCanvas != null) {
                    drawCanvas.setBitmap(Preferences.getDrawBitmap());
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
        // Shows or hides the picture overlay. With a bitmap it sets the image, a tag holding
        // selectedIndex (the action being edited, -1 for a new one), the scale, a dashed frame
        // coloured for the background and padding of margin. A point places the image's top-left
        // there, reversing the offset addPicture adds; without one the image is centred on the
        // board. The header bars switch to match.
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "managePicture", ""), logLevel);
            //se l'immagine va mostrata azzero la profondità delle modifiche
            if (visibility) {
                // Showing the overlay starts a fresh edit count, so saveImage records an existing
                // picture only if the overlay is then moved or scaled.
                groupDepth = 0;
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
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
                                    bitmapHelper.hasLightBackground() ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro),
                                    dashLength, dashLength);
                        }
                        //applico il drawable del background
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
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
                            ((MainActivity) activity).pictureView.setX((Preferences.getBoardWidth() - (bitmap.getWidth() + margin * 2)) / 2);
                            ((MainActivity) activity).pictureView.setY((Preferences.getBoardHeight() - (bitmap.getHeight() + margin * 2)) / 2);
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
            Operation operation = Preferences.getOperationStore().getOperation("");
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
                needsRedraw = true;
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
        // Hides the overlay. If something was selected, it also hides the text input and keyboard
        // and calls findPath(null), which clears every selected flag. Returns whether there was a
        // selection.
        boolean deselected = true;
        drawEnabled = true;
        //nascondo l'immagine in gestione
        managePicture(false, false, null, 1, null);
        if (selectedIndex > -1) {
            dragCurrentX = 0;
            dragCurrentY = 0;
            ((MainActivity) activity).inputText.setVisibility(View.GONE);
            ((MainActivity) activity).pictureView.setVisibility(View.GONE);
            ((MainActivity) activity).hideKeyboard(this);
            ((MainActivity) activity).inputText.setText("");
            // A null point makes findPath unselect every action and set selectedIndex to -1.
            findPath(null);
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
        // Empties the current page's cache through the helper and resets the view.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", ""), logLevel);
            //pulisce la cache
            bitmapHelper.clearPageCache(Preferences.getCurrentPage());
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
        // Commits the picture overlay to history when it is visible. An existing picture (tag ≥ 0)
        // is recorded only if it was edited (groupDepth > 0): a copy with the overlay's scale and
        // position becomes the child of the original, which is hidden by its deleted flag. A new
        // image (tag -1) is added with addPicture. The overlay is then hidden, and tbmrefresh goes
        // on to managePicture.
        try {
            //logging
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "salvaImmagine", ""), logLevel);
            //verifica che l'immagine sia visibile
            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE) {
                //se la profondità è maggiore di 0 oppure l'immagine è nuova
                if (groupDepth > 0 || (groupDepth == 0 && (int) ((MainActivity) activity).pictureView.getTag() == -1)) {
                    //verifico che l'action non sia nuova
                    if ((int) ((MainActivity) activity).pictureView.getTag() != -1) {
                        //restore della mAction - l'immagine cambia spostamento
                        BoardAction action = createAction((int) ((MainActivity) activity).pictureView.getTag());
                        if (action != null) {
                            //ripristino l'opacità del pennello dell'azione
                            action.getPaint().setAlpha(255);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                //setto la scalatura
                                action.setScale(((MainActivity) activity).pictureView.getScaleX());
                                //calcolo la X e la Y in modo tale da non perdere il matching in entrambi i lati
                                float x = ((MainActivity) activity).pictureView.getX() + margin * action.getScale() + (((MainActivity) activity).pictureView.getWidth() - ((MainActivity) activity).pictureView.getWidth() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                                float y = ((MainActivity) activity).pictureView.getY() + margin * action.getScale() + (((MainActivity) activity).pictureView.getHeight() - ((MainActivity) activity).pictureView.getHeight() * ((MainActivity) activity).pictureView.getScaleX()) / 2;
                                //setto la X e la Y
                                action.setPosition(new Point((int) x, (int) y));
                            }
                            //setto il tag dell'azione corrente
                            action.setParentIndex((int) ((MainActivity) activity).pictureView.getTag());
                            //segno l'azione originale come eliminata
                            Preferences.getAction(Preferences.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setDeleted(true);
                            //nascondo l'azione originale
                            Preferences.getAction(Preferences.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setSelected(false);
                            //setto la profondità a 0
                            groupDepth = 0;
                            //salvo lo storico del canvas
                            adjustUndoRedo(action);
                            //collego l'azione originale all'ultima azione salvata
                            Preferences.getAction(Preferences.getCurrentPage(), (int) ((MainActivity) activity).pictureView.getTag()).setChildIndex((Preferences.getActionCount(Preferences.getCurrentPage()) - 1));
                        } else {
                            //aggiungo l'immagine
                            addPicture(true, bitmapHelper.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
                        }
                    } else {
                        //aggiungo l'immagine
                        addPicture(true, bitmapHelper.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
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
        // Empties the whole cache through the helper and resets the view.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearCache", ""), logLevel);
            //pulisce la cache
            bitmapHelper.clearCache();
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
        // Removes the picture in the overlay. For an existing picture, a deleted copy is appended
        // as the original's child and the original is flagged deleted, so undo brings it back. A
        // new image that was never recorded is only hidden. bo is passed on as managePicture's
        // refresh flag.
        try {
            Logger.logDebug(getContext(), Logger.formatLogEntry("CustomView", "deleteImmagine", ""), logLevel);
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
                        action.setParentIndex((int) ((MainActivity) activity).pictureView.getTag());
                        //segno l'azione originale come eliminata
                        Preferences.getAction(Preferences.getCurrentPage(), ((int) ((MainActivity) activity).pictureView.getTag())).setDeleted(true);
                        //salvo lo storico del canvas
                        adjustUndoRedo(action);
                        //collego l'azione originale all'ultima azione salvata
                        Preferences.getAction(Preferences.getCurrentPage(), (int) ((MainActivity) activity).pictureView.getTag()).setChildIndex((Preferences.getActionCount(Preferences.getCurrentPage()) - 1));
                        //ripulisco il tag
                        ((MainActivity) activity).pictureView.setTag(-1);
                    } else {
                        //aggiungo l'immagine
                        addPicture(true, bitmapHelper.getBitmapFromDrawable(((MainActivity) activity).pictureView.getDrawable()));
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
        // Records a clear marker: an empty UNDEFINED action, which moves the page start index so
        // onDraw shows nothing from before it.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearDrawing", ""), logLevel);
            //resetta il percorso dell'azione corrente in gestione
            currentPath.reset();
            currentPath.clear();
            //imposta la forma come non definita
            recordAction(ShapeType.UNDEFINED, true);
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "clearDrawing", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    //imposta lo stile pieno o a contorno del pennello secondo l'impostazione 'fill'
    public void updateFillStyle() {
        //assegna lo stile
        paint.setStyle((boolean) Preferences.getSetting("fill") ? Paint.Style.FILL : Paint.Style.STROKE);
    }
    //#endregion

    // region Attivazione modalità puntatore
    public void startPointerMode() {
        // Pointer tool setup: a stroked brush in the current operation's colour and size (in dp),
        // then the helper manages the pointer service.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startPointer", ""), this.logLevel);

        Operation subCommand = Preferences.getOperationStore().getOperation("");
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(subCommand.getColor());
        this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommand.getSize()));

        // The helper decides whether the pointer runs as a service.
        bitmapHelper.manageService();
    }
    // endregion

    // region Attivazione modalità forme
    public void startShapeMode() {
        // Shape tools take colour and width from the first instrument, and style from the "fill"
        // setting.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startShape", ""), this.logLevel);

        List<Operation> subCommandList = Preferences.getOperationStore().getOperationInstruments();
        if (subCommandList != null && subCommandList.size() > 0) {
            this.paint.setShader(null);
            updateFillStyle();
            this.paint.setColor(subCommandList.get(0).getColor());
            this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommandList.get(0).getSize()));
        }
    }
    // endregion

    // region Attivazione modalità testo
    public void startTextMode() {
        // Text brush: filled glyphs and a text size equal to the operation size in dp. The style
        // flags come from the "bold", "italic" and "underline" instruments and become an Arial
        // typeface.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "startText", ""), this.logLevel);

        Operation subCommand = Preferences.getOperationStore().getOperation("");
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(subCommand.getColor());
        this.paint.setStrokeWidth(this.bitmapHelper.dpToPx(subCommand.getSize()));
        // Text size and stroke width both use the operation size.
        this.paint.setTextSize(this.bitmapHelper.dpToPx(subCommand.getSize()));

        List<Operation> subCommandList = Preferences.getOperationStore().getOperationInstruments();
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
        // Reloads state through the helper, rebuilds both caches, returns to zoom 1 and repaints.
        // Undo and redo are enabled and coloured according to the current page's list sizes.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshBlackBoard", ""), this.logLevel);

            this.bitmapHelper.restoreState();
            clearScreen(true, true);
            zoom = 1.0f;
            invalidate(); //immediato repaint() della lavagna

            ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setEnabled(Preferences.getRedoCount(Preferences.getCurrentPage()) > 0);

            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            } else {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshBlackBoard", "Errore: " + e.getMessage()), (short) 0);
        }
    }
    // endregion

    // region Refresh interfaccia utente
    public void refreshUI() {
        // Forces a full redraw, resets the playback window, rebuilds the caches, and updates the
        // undo, redo and page buttons. The page label reads, for example, "2/5" for the second of
        // five pages.
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "refreshUI", ""), this.logLevel);

            this.needsRedraw = true;
            initFrames();
            clearScreen(true, true);
            invalidate();

            ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setEnabled(Preferences.getRedoCount(Preferences.getCurrentPage()) > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setEnabled(Preferences.getCurrentPage() > 0);
            ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setEnabled(Preferences.getCurrentPage() < Preferences.getPageCount() - 1);
            ((it.velvitra.blackboard.MainActivity)this.activity).addPageButton.setText(String.valueOf(Preferences.getCurrentPage() + 1) + "/" + String.valueOf(Preferences.getPageCount()));

            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setColorFilter(
                        (Preferences.getCurrentPage() == 0) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setColorFilter(
                        (Preferences.getCurrentPage() == Preferences.getPageCount() - 1) ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
            } else {
                ((it.velvitra.blackboard.MainActivity)this.activity).undoButton.setColorFilter(
                        (Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).redoButton.setColorFilter(
                        (Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).previousPageButton.setColorFilter(
                        (Preferences.getCurrentPage() == 0) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
                        PorterDuff.Mode.SRC_IN);
                ((it.velvitra.blackboard.MainActivity)this.activity).nextPageButton.setColorFilter(
                        (Preferences.getCurrentPage() == Preferences.getPageCount() - 1) ? getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected),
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
        // Playback window of the current page: the frames are the actions after the last clear.
        // With 12 actions and start index 3, frameTotal is 8, frameIndex 4 and finalDrawLimit 12.
        // Removing the play flag stops any running playback.
        Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "initFrames", ""), this.logLevel);

        // Number of actions after the start index, which is also the value shown on both frame
        // labels.
        this.frameTotal = Preferences.getActionCount(Preferences.getCurrentPage()) - (Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1);
        this.frameIndex = Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1;
        this.finalDrawLimit = Preferences.getActionCount(Preferences.getCurrentPage());
        this.drawLimit = finalDrawLimit;
        this.frameCount = this.frameTotal;
        ((it.velvitra.blackboard.MainActivity)this.activity).frameCurrentLabel.setText(String.valueOf(this.frameCount));
        ((it.velvitra.blackboard.MainActivity)this.activity).frameTotalLabel.setText(String.valueOf(this.frameCount));

        // Removing the flag stops playRunnable at its next run.
        this.prefsEditor.remove("play_video").apply();
    }
    // endregion


    @Override
    protected void onDraw(Canvas canvas) {
        // Paints the board. It applies pan and zoom (kept inside the board), then either draws the
        // cached draw bitmap (while drawing on a long page, or in two-finger mode) or replays the
        // page history. During a replay it repaints the caches when needsRedraw is set and
        // outlines the selection. Finally it draws the live preview for the active tool.
        // Exceptions are logged.
        super.onDraw(canvas);
        try {

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", ""), (short) Math.min(logLevel, 2));

            boolean lightBackground = bitmapHelper.hasLightBackground();

            // A selected non-picture is redrawn on every pass, because its box is painted over the
            // history.
            if(selectedIndex > -1 && !drawing) {
                if (!Preferences.getAction(Preferences.getCurrentPage(), selectedIndex).getShapeType().equals(ShapeType.PICTURE)) {
                    needsRedraw = true;
                }
            }


            // Pan first, then zoom about the pinch pivot; the clip bounds are then the visible
            // board area in board units.
            canvas.save();
            // Translate the mouse coords to 0,0 corner of the screen
            canvas.translate(mOffsetX, mOffsetY);
            //effettuo lo zoom attorno al punto startX, startY
            canvas.scale(zoom, zoom, startX, startY);
            //ottengo le dimensioni della schermata visibile
            clipRect = canvas.getClipBounds();

            // When the view reaches past a board edge, the pan offset is pulled back by the
            // overshoot and the transform rebuilt, so zoomed content cannot be dragged off the
            // board.
            if(!canvasBounds.contains(clipRect)) {
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Sono fuori la prima volta"), logLevel);
                if(clipRect.left < canvasBounds.left) mOffsetX += (-canvasBounds.left + clipRect.left);
                if(clipRect.top < canvasBounds.top) mOffsetY += (-canvasBounds.top + clipRect.top);
                if(clipRect.right > canvasBounds.right) mOffsetX += (-canvasBounds.right + clipRect.right);
                if(clipRect.bottom > canvasBounds.bottom) mOffsetY += (-canvasBounds.bottom +
                        clipRect.bottom);

                canvas.restore();

                canvas.save();
                // Translate the mouse coords to 0,0 corner of the screen
                canvas.translate(mOffsetX, mOffsetY);
                //effettuo lo zoom attorno al punto startX, startY
                canvas.scale(zoom, zoom, startX, startY);
                //ottengo le dimensioni della schermata visibile
                clipRect = canvas.getClipBounds();
            }


            // The background image view, which shows the picture layer, gets the same scale, pivot
            // and pan while zoomed, and is reset at zoom 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                if (zoom > 1) {
                    ((MainActivity) activity).blackboardBackground.setScaleX(zoom);
                    ((MainActivity) activity).blackboardBackground.setScaleY(zoom);

                    ((MainActivity) activity).blackboardBackground.setPivotX(startX);
                    ((MainActivity) activity).blackboardBackground.setPivotY(startY);

                    ((MainActivity) activity).blackboardBackground.setTranslationX(mOffsetX);
                    ((MainActivity) activity).blackboardBackground.setTranslationY(mOffsetY);
                } else {
                    ((MainActivity) activity).blackboardBackground.setScaleX(1);
                    ((MainActivity) activity).blackboardBackground.setScaleY(1);

                    ((MainActivity) activity).blackboardBackground.setPivotX(0);
                    ((MainActivity) activity).blackboardBackground.setPivotY(0);

                    ((MainActivity) activity).blackboardBackground.setTranslationX(0);
                    ((MainActivity) activity).blackboardBackground.setTranslationY(0);
                }
            }


            String oper = Preferences.getOperationStore().getOperation("").getStringKey();


            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "undoList - size: " + Preferences.getActionCount(Preferences.getCurrentPage())), logLevel);
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "parto da: "
                    + Preferences.getPageStartIndex(Preferences.getCurrentPage())), logLevel);

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "isDrawing: "
                    + drawing), logLevel);

            // "noDraw" stops painting after the transform; savePaths removes the flag.
            if(prefs.contains("noDraw")) return;

            int[] resolution = bitmapHelper.getScreenOrientation();

            // A board with no pages gets one, with both page buttons dimmed and the label "1/1".
            if(Preferences.getPageCount() == 0) {
                Preferences.initPages();
                Preferences.setCurrentPage(0);
                if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                    ((MainActivity) activity).previousPageButton.setColorFilter(ContextCompat
                            .getColor(activity, R.color.background_chiaro),
                            PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).nextPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_chiaro),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    ((MainActivity) activity).previousPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_scuro),
                            PorterDuff.Mode.SRC_IN);
                    ((MainActivity) activity).nextPageButton.setColorFilter(ContextCompat
                                    .getColor(activity, R.color.background_scuro),
                            PorterDuff.Mode.SRC_IN);
                }
                ((MainActivity) activity).addPageButton.setText("1/1");
                ((MainActivity) activity).previousPageButton.setEnabled(Preferences.getCurrentPage() > 0);
                ((MainActivity) activity).nextPageButton.setEnabled(Preferences.getCurrentPage() < Preferences.getPageCount() - 1);
            }
            // Cache path: while a finger draws on a page with at least cacheThreshold actions
            // after its start, or in two-finger mode, only the cached bitmap is drawn. With
            // threshold 30, start index 4 and 40 actions, 35 ≥ 30 uses the cache, and the cache
            // button shows 35.
            if((drawing && Preferences.getActionCount(Preferences.getCurrentPage()) - (Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1) >= cacheThreshold) || isMirrored) {
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "uso la cache"), logLevel);
                if ((boolean) Preferences.getSetting(CACHE_ICON)) {
                    ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.bulb_on));
                    ((MainActivity) activity).cacheButton.setText(String.valueOf(Preferences.getActionCount(Preferences.getCurrentPage()) -
                            (Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1)));
                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    } else {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    }
                }
                if (Preferences.getDrawBitmap() != null)
                    canvas.drawBitmap(Preferences.getDrawBitmap(), 0, 0, bitmapPaint);
            } else {
                if ((boolean) Preferences.getSetting(CACHE_ICON)) {
                    ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.bulb_off));
                    ((MainActivity) activity).cacheButton.setText(String.valueOf(Preferences.getActionCount(Preferences.getCurrentPage()) -
                            (Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1)));
                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                    } else {
                        ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                    }
                }

                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "non uso la cache"), logLevel);
                //fuori dal video si disegna l'intera lista di currentPath
                if(!oper.equalsIgnoreCase(SCREEN_VIDEO_TOOL)) drawLimit = -1;
                // Outside the video tool drawLimit is -1, so the whole page is replayed.
                int limitDraw = (drawLimit == -1 ? Preferences.getActionCount(Preferences.getCurrentPage()) : drawLimit);
                //ciclo i currentPath dal punto di partenza fino al limite, e poi li disegno
                for (int i = Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1; i < limitDraw; i++) {
                    // A deleted action is normally hidden. With the video tool it still shows
                    // while the edit that replaced it lies beyond the replay limit: an action with
                    // child 9 shows at limit 8 and hides at limit 10. A deleted action without a
                    // child never shows.
                    BoardAction currentUndoAction = createAction(i);
                    if (currentUndoAction.getShapeType().equals(ShapeType.TEXT)) {
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Text: " + currentUndoAction.getText()), logLevel);
                    }
                    //un currentPath cancellato si disegna solo nel video, finché la sua cancellazione non è stata raggiunta
                    if (!currentUndoAction.isDeleted() || (oper.equalsIgnoreCase(SCREEN_VIDEO_TOOL) &&
                            !((i + 1 < limitDraw && (currentUndoAction.getChildIndex() == -1 || (currentUndoAction.getChildIndex() > -1 && currentUndoAction.getChildIndex() < limitDraw))) ||
                            (i + 1 == limitDraw && currentUndoAction.getChildIndex() == -1)))) {
                        // Only non-empty paths and pictures are drawn; an empty path is a clear
                        // marker, handled below.
                        if (!currentUndoAction.getPath().isEmpty() ||
                                currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                            //evito di disegnare il currentPath preso in modalità select perche lo disegnerò sopra con una tonalità
                            if (i != selectedIndex) {

                                // The selected action is skipped, because the selection code draws
                                // it later. An unselected text still holding the placeholder is
                                // removed from history during drawing, and the loop index and
                                // limit step back so the next action is not skipped.
                                if (currentUndoAction.getShapeType().equals(ShapeType.TEXT) && currentUndoAction.getText().equalsIgnoreCase(activity.getString(R.string.segnaposto))) {
                                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Path di tipo Text: "
                                            + currentUndoAction.getText()), logLevel);
                                    Preferences.removeAction(Preferences.getCurrentPage(), i);
                                    //l'azione successiva prende il posto di quella tolta
                                    i--;
                                    limitDraw--;
                                    ((MainActivity) activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
                                    if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                        ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                                ContextCompat
                                                        .getColor(activity, R.color.background_chiaro) :
                                                ContextCompat
                                                        .getColor(activity, R.color.picture_selected),
                                                PorterDuff.Mode.SRC_IN);
                                    } else {
                                        ((MainActivity) activity).undoButton.setColorFilter(Preferences.getActionCount(Preferences.getCurrentPage()) == 0 ?
                                                ContextCompat
                                                        .getColor(activity, R.color.background_scuro) :
                                                ContextCompat
                                                        .getColor(activity, R.color.picture_selected),
                                                PorterDuff.Mode.SRC_IN);
                                    }

                                    if ((boolean) Preferences.getSetting(CACHE_ICON)) {
                                        ((MainActivity) activity).cacheButton.setCompoundDrawablesWithIntrinsicBounds
                                                (null, null, null,
                                                getResources().getDrawable(R.drawable.bulb_off));
                                        ((MainActivity) activity).cacheButton.setText(String.valueOf(Preferences.getActionCount(Preferences.getCurrentPage()) -
                                                (Preferences.getPageStartIndex(Preferences.getCurrentPage()) + 1)));
                                        if(MainActivity.getInstance().toolbarController.hasLightBackground()) {
                                            ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                                    .getColor(activity, R.color.background_chiaro), PorterDuff.Mode.SRC_IN);
                                        } else {
                                            ((MainActivity) activity).cacheButton.getCompoundDrawables()[3].setColorFilter(ContextCompat
                                                    .getColor(activity, R.color.background_scuro), PorterDuff.Mode.SRC_IN);
                                        }
                                    }
                                } else {
                                    // Brought into the current screen rotation before drawing, on
                                    // the instance from createAction.
                                    adjustRotation(resolution[1], currentUndoAction);

                                    // Paths are drawn straight onto the view on every pass;
                                    // pictures appear through the background image view instead.
                                    if (!currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                        canvas.drawPath(currentUndoAction.getPath(), currentUndoAction.getPaint());
                                    }

                                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw",
                                            "colore da disegnare dopo: " + currentUndoAction.getPaint().getColor()), logLevel);

                                    // On a full redraw the caches are refilled too: pictures go
                                    // into the picture layer (only at zoom 1), paths into the draw
                                    // bitmap.
                                    if (needsRedraw) {
                                        if (currentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                            //disegno il bitmap in memoria
                                            if (zoom == 1.0f) {
                                                HashMap<Integer, Bitmap> imageMap = findImageMap(currentUndoAction);
                                                if (imageMap != null) {
                                                    Bitmap tmp = imageMap.get(imageMap.keySet().iterator()
                                                            .next());
                                                    if (tmp != null) {
                                                        if (resolution[1] != currentUndoAction.getRotation()) {
                                                            bitmapLayer.drawBitmap(
                                                                    bitmapHelper.rotateBitmap(currentUndoAction.getScale() != 1.0f ?
                                                                                    bitmapHelper.scaleBitmap(tmp, currentUndoAction.getScale()) :
                                                                                    tmp,
                                                                            -90 * (resolution[1] -
                                                                                    currentUndoAction.getRotation())),
                                                                    currentUndoAction.getPosition().x,
                                                                    currentUndoAction.getPosition().y,
                                                                    currentUndoAction.getPaint());
                                                        } else {
                                                            bitmapLayer.drawBitmap(
                                                                    currentUndoAction.getScale() != 1.0f ?
                                                                            bitmapHelper.scaleBitmap(tmp, currentUndoAction.getScale()) :
                                                                            tmp,
                                                                    currentUndoAction.getPosition().x,
                                                                    currentUndoAction.getPosition().y, currentUndoAction.getPaint());
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            drawCanvas.drawPath(currentUndoAction.getPath(), currentUndoAction.getPaint());
                                        }
                                    }

                                }

                            }
                        } else {
                            // A clear marker wipes what was drawn before it, and on a full redraw
                            // it wipes the caches too.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (needsRedraw) clearScreen(true, true);
                        }

                    }


                }


                // After a full redraw at zoom 1, the picture layer becomes the background image.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Preferences.getBitmapLayer() != null && zoom == 1.0f && needsRedraw) {
                    BitmapDrawable frameUrl1 = new BitmapDrawable(getResources(), Preferences.getBitmapLayer());
                    MainActivity.getInstance().blackboardBackground.setImageDrawable(frameUrl1);
                }

                // Selection box: the action is drawn with the selection pattern and outlined by a
                // dashed rectangle grown by margin, with a filled delete circle and a cross at the
                // top-left and L marks at the resize corners (only bottom-right for pictures). It
                // is skipped for pictures, while the overlay is shown, and for text while the
                // input is shown.
                if (selectedIndex > -1 && needsRedraw) {

                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Evidenzio la select (" + selectedIndex + ")"), logLevel);
                    BoardAction selectedCurrentUndoAction = createAction(selectedIndex);

                    if(!selectedCurrentUndoAction.getShapeType().equals(ShapeType.PICTURE) &&
                            ((MainActivity) activity).pictureView.getVisibility() == View.GONE &&
                            (!selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT) ||
                                    (selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT) &&
                                            ((MainActivity) activity).inputText.getVisibility() == View.GONE))) {
                        if(selectedCurrentUndoAction.getShapeType().equals(ShapeType.TEXT)) {
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Point x: " +
                                    selectedCurrentUndoAction.getPosition().x), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Point y: " +
                                    selectedCurrentUndoAction.getPosition().y), logLevel);
                        }
                        //modifico il rectangle aggiungendo prima uno shader
                        shader = bitmapHelper.isNeutralColor(selectedCurrentUndoAction.getPaint().getColor()) ?
                                new BitmapShader(bitmapHelper
                                        .getBitmapFromDrawable(R.drawable.selected,
                                                false, 0), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) :
                                new BitmapShader(bitmapHelper
                                        .getBitmapFromDrawable(R.drawable.selected,
                                                true,
                                                selectedCurrentUndoAction.getPaint().getColor()),
                                        Shader.TileMode.REPEAT,
                                        Shader.TileMode.REPEAT);
                        // The selection pattern is set on the paint of this instance only.
                        selectedCurrentUndoAction.getPaint().setShader(shader);
                        adjustRotation(resolution[1], selectedCurrentUndoAction);
                        RectF drawedArea = drawAction(resolution[1], canvas, selectedCurrentUndoAction);
                        if(drawedArea != null) {
                            drawedArea.inset(-margin, -margin);
                            selectionPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));
                            selectionPaint.setPathEffect(new DashPathEffect(new float[]{dashLength,
                                    dashLength}, 0));
                            selectionPaint.setStrokeWidth(strokeWidth);
                            canvas.drawRect(drawedArea, selectionPaint);
                            //disegno il cerchio alto a sinistra che rappresenta la delete
                            selectionPaint.setStyle(Paint.Style.FILL);
                            selectionPaint.setPathEffect(null);
                            canvas.drawCircle(drawedArea.left, drawedArea.top, handleRadius, selectionPaint);
                            selectionPaint.setStyle(Paint.Style.STROKE);
                            selectionPaint.setColor(!lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));
                            selectionPaint.setStrokeWidth(displayWidth);

                            //disegno le due diagonali incrociate che formano il simbolo di cancella
                            canvas.drawLine(drawedArea.left - dashLength, drawedArea.top - dashLength,
                                    drawedArea.left + dashLength, drawedArea.top + dashLength, selectionPaint);
                            canvas.drawLine(drawedArea.left + dashLength, drawedArea.top - dashLength,
                                    drawedArea.left - dashLength, drawedArea.top + dashLength, selectionPaint);

                            //faccio le linee
                            selectionPaint.setStrokeWidth(strokeWidth);
                            selectionPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                    getResources().getColor(R.color.background_scuro));

                            //disegno le linee ad angolo agli estremi, per l'immagine solo quello in basso a destra
                            if (selectedCurrentUndoAction.getShapeType().ordinal() <= 8) {
                                selectionPaint.setPathEffect(null);
                                selectionPaint.setStrokeWidth(displayWidth);
                                //bottom right
                                canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right, drawedArea.bottom - cornerRadius,
                                        selectionPaint);
                                canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right - cornerRadius, drawedArea.bottom,
                                        selectionPaint);
                                if (!selectedCurrentUndoAction.getShapeType().equals(ShapeType.PICTURE)) {
                                    //bottom left
                                    canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left, drawedArea.bottom - cornerRadius,
                                            selectionPaint);
                                    canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left + cornerRadius, drawedArea.bottom,
                                            selectionPaint);
                                    //top right

                                    canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right - cornerRadius, drawedArea.top,
                                            selectionPaint);
                                    canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right, drawedArea.top + cornerRadius,
                                            selectionPaint);

                                }
                            }
                        }
                    }

                }

                // The caches now match the history until something sets the flag again.
                needsRedraw = false;

                // During playback each pass shows one more action and updates the frame label;
                // playRunnable schedules the passes.
                if(prefs.getBoolean(PLAY_VIDEO_KEY, false) && autoPlay) {
                    ((MainActivity) activity).frameCurrentLabel.setText(String.valueOf(frameCount));
                    frameCount++;
                    drawLimit++;
                    frameTick = 0;
                }
            }

            clipRect = canvas.getClipBounds();

            // Two-finger mode has no preview; the pan/zoom exclusion flags are cleared for the
            // next pass.
            if(isMirrored) {
                canvas.restore();
                drawingPaused = false;
                drawingHold = false;
                return;
            }

            // The preview follows the tool, with the shape tool resolved to its first instrument;
            // unknown keys fall back to the freehand preview.
            String op = DRAWING_TOOL;

            switch(oper) {
                case PICTURE_TOOL:
                case TEXT_TOOL:
                case FILL_TOOL:
                case SELECT_TOOL:
                case DRAWING_TOOL:
                case TEMP_SELECT_TOOL:
                case POINTER_TOOL:
                case ERASER_TOOL:
                    op = oper;
                    break;
                case SHAPE_TOOL:
                    List<Operation> list = Preferences.getOperationStore().getOperationInstruments();
                    if(list != null && list.size() > 0) {
                        op = list.get(0).getStringKey();
                    }
                    break;
                default:
                    break;
            }

            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "op: " + op), logLevel);

            // Without a gesture there is nothing to preview; if a temporary selection has ended,
            // the pending tool comes back.
            if (!drawing) {
                if (selectedIndex == -1 && oper.equalsIgnoreCase(TEMP_SELECT_TOOL)) {
                    setTool(currentMode, true);
                }
                return;
            }

            // A selection overrides the tool, so drags preview the selected action.
            op = (selectedIndex > -1 ? SELECT_TOOL : op);
            switch (op) {

                case ELLIPSES_TOOL:
                    drawTriangleLayer(canvas);
                    break;
                case TRIANGLE_TOOL:
                    onDrawTriangle(canvas);
                    break;
                case CIRCLE_TOOL:
                    drawCircleLayer(canvas);
                    break;
                case SQUARE_TOOL:
                    drawPreview(canvas);
                    break;
                case LINE_TOOL:
                    drawCurrent(canvas);
                    break;
                case RECTANGLE_TOOL:
                    previewRectangle(canvas);
                    break;
                case TEMP_SELECT_TOOL:
                case SELECT_TOOL:
                    // Live move or resize of the selection, computed on a fresh copy each pass, so
                    // the preview always starts from the stored geometry.
                    if (selectedIndex > -1) {
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Evidenzio la select (" +
                                selectedIndex + ")"), logLevel);
                        //modifico il rectangle aggiungendo prima uno shader
                        BoardAction currentAction = createAction(selectedIndex);
                        if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                            shader = bitmapHelper.isNeutralColor(currentAction.getPaint().getColor()) ?
                                    new BitmapShader(bitmapHelper.getBitmapFromDrawable(R.drawable.selected, false, 0),
                                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) :
                                    new BitmapShader(bitmapHelper.getBitmapFromDrawable(R.drawable.selected, true,
                                            currentAction.getPaint().getColor()),
                                            Shader.TileMode.REPEAT,
                                            Shader.TileMode.REPEAT);
                            currentAction.getPaint().setShader(shader);

                            RectF posizione = new RectF();
                            adjustRotation(resolution[1], currentAction);

                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeLeft: " +
                                    enlargeLeft), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeRight: " +
                                    enlargeRight), logLevel);
                            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeTop: " +
                                    enlargeCenter), logLevel);

                            // No resize flag means a plain move.
                            if(!enlargeLeft && !enlargeRight && !enlargeCenter) {
                                // TOUCH_MOVE
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw - Move", "mPathX: " + dragCurrentX), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw - Move", "mPathY: " + dragCurrentY), logLevel);

                                if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                                    // Move preview: the copy is offset by the drag in board units.
                                    currentAction.getPath().offset(dragCurrentX / zoom, dragCurrentY / zoom);
                                } else {
                                    currentAction.setPosition(new Point((int) (currentAction.getPosition().x + dragCurrentX),
                                            (int) (currentAction.getPosition().y + dragCurrentY)));
                                }
                            } else {
                                posizione = drawAction(resolution[1], null, currentAction);
                                float w = posizione.width();
                                float h = posizione.height();

                                //se il ridimensionamento renderebbe l'area troppo piccola annullo lo spostamento
                                if(enlargeCenter) {
                                    // Resize guard: if the new box, margins included, would be
                                    // narrower or lower than 2.5 × cornerRadius, the drag reverts
                                    // to its previous value. At density 3 that minimum is 225 px.
                                    if(posizione.right + margin + dragCurrentX / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin - dragCurrentY / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        dragCurrentX = tmpMoveX;
                                        dragCurrentY = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeTop true: nessun DRAG"), logLevel);
                                    }
                                }

                                if(enlargeRight) {
                                    if(posizione.right + margin + dragCurrentX / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin + dragCurrentY / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        dragCurrentX = tmpMoveX;
                                        dragCurrentY = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeRight true: nessun DRAG"), logLevel);
                                    }
                                }

                                if(enlargeLeft) {
                                    if (posizione.right + margin - dragCurrentX / zoom - (posizione.left - margin) < cornerRadius * 2.5 ||
                                            posizione.bottom + margin + dragCurrentY / zoom - (posizione.top - margin) < cornerRadius * 2.5) {
                                        dragCurrentX = tmpMoveX;
                                        dragCurrentY = tmpMoveY;
                                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "enlargeLeft true: nessun DRAG"), logLevel);
                                    }
                                }

                                // The dragged corner moves by the drag in board units while the
                                // opposite corner stays fixed: bottom-right keeps top-left,
                                // bottom-left keeps top-right, and top-right keeps bottom-left.
                                float leftCoord = 0, rightCoord = 0, topCoord = 0, bottomCoord = 0;
                                if(enlargeRight) {
                                    rightCoord = posizione.right + dragCurrentX / zoom;
                                    bottomCoord = posizione.bottom + dragCurrentY / zoom;
                                    leftCoord = posizione.left;
                                    topCoord = posizione.top;
                                }
                                if(enlargeLeft) {
                                    rightCoord = posizione.right;
                                    bottomCoord = posizione.bottom + dragCurrentY / zoom;
                                    leftCoord = posizione.left + dragCurrentX / zoom;
                                    topCoord = posizione.top;
                                }
                                if(enlargeCenter) {
                                    rightCoord = posizione.right + dragCurrentX / zoom;
                                    bottomCoord = posizione.bottom;
                                    leftCoord = posizione.left;
                                    topCoord = posizione.top + dragCurrentY / zoom;
                                }

                                RectF nuovaPosizione = new RectF(leftCoord, topCoord, rightCoord, bottomCoord);

                                // Scale factors are new size over old size. A 200 × 100 box
                                // dragged (50, 20) at zoom 1 by its bottom-right handle becomes
                                // 250 × 120, giving scaleX 1.25 and scaleY 1.2 about its top-left.
                                scaleX = nuovaPosizione.width() / w;
                                scaleY = nuovaPosizione.height() / h;

                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "scaleX: " + scaleX), logLevel);
                                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "scaleY: " + scaleY), logLevel);

                                // setScale replaces the matrix, so it always holds the scale
                                // relative to the stored geometry, which ACTION_UP applies once.
                                if(enlargeRight) transformMatrix.setScale(scaleX, scaleY, nuovaPosizione.left, nuovaPosizione.top);
                                if(enlargeLeft) transformMatrix.setScale(scaleX, scaleY, nuovaPosizione.right, nuovaPosizione.top);
                                if(enlargeCenter) transformMatrix.setScale(scaleX, scaleY, nuovaPosizione.left, nuovaPosizione.bottom);

                                currentAction.getPath().transform(transformMatrix);
                            }

                            // Draws the previewed copy, then the same selection box as above.
                            RectF drawedArea = drawAction(resolution[1], canvas, currentAction);
                            if(drawedArea != null) {
                                //ora faccio il contorno a questa area
                                drawedArea.inset(-margin, -margin);
                                selectionPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));
                                selectionPaint.setPathEffect(new DashPathEffect(new float[]{dashLength,
                                        dashLength}, 0));
                                selectionPaint.setStrokeWidth(strokeWidth);
                                canvas.drawRect(drawedArea, selectionPaint);
                                //disegno il cerchio alto a sinistra che rappresenta la delete
                                selectionPaint.setStyle(Paint.Style.FILL);
                                selectionPaint.setPathEffect(null);
                                canvas.drawCircle(drawedArea.left, drawedArea.top, handleRadius, selectionPaint);
                                selectionPaint.setStyle(Paint.Style.STROKE);
                                selectionPaint.setColor(!lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));
                                selectionPaint.setStrokeWidth(displayWidth);

                                //disegno le due diagonali incrociate che formano il simbolo di cancella
                                canvas.drawLine(drawedArea.left - dashLength, drawedArea.top - dashLength,
                                        drawedArea.left + dashLength, drawedArea.top + dashLength, selectionPaint);
                                canvas.drawLine(drawedArea.left + dashLength, drawedArea.top - dashLength,
                                        drawedArea.left - dashLength, drawedArea.top + dashLength, selectionPaint);

                                //faccio le linee
                                selectionPaint.setStrokeWidth(strokeWidth);
                                selectionPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) :
                                        getResources().getColor(R.color.background_scuro));

                                //disegno le linee ad angolo agli estremi, per l'immagine solo quello in basso a destra
                                if(currentAction.getShapeType().ordinal() <= 8) {
                                    selectionPaint.setPathEffect(null);
                                    selectionPaint.setStrokeWidth(displayWidth);
                                    //bottom right
                                    canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right, drawedArea.bottom - cornerRadius,
                                            selectionPaint);
                                    canvas.drawLine(drawedArea.right, drawedArea.bottom, drawedArea.right - cornerRadius, drawedArea.bottom,
                                            selectionPaint);
                                    if (!currentAction.getShapeType().equals(ShapeType.PICTURE)) {
                                        //bottom left
                                        canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left, drawedArea.bottom - cornerRadius,
                                                selectionPaint);
                                        canvas.drawLine(drawedArea.left, drawedArea.bottom, drawedArea.left + cornerRadius, drawedArea.bottom,
                                                selectionPaint);
                                        //top right

                                        canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right - cornerRadius, drawedArea.top,
                                                selectionPaint);
                                        canvas.drawLine(drawedArea.right, drawedArea.top, drawedArea.right, drawedArea.top + cornerRadius,
                                                selectionPaint);

                                    }
                                }

                            }
                        }

                    }

                    break;
                case PICTURE_TOOL:

                    break;

                case POINTER_TOOL:


                    // Without the overlay setting the pointer is drawn here: a stick pointerLength
                    // long above the finger, with the filled triangle head on top.
                    if (!(Boolean) Preferences.getSetting(OVERLAY)) {
                        canvas.drawLine(dragX, dragY, dragX, dragY - pointerLength, paint);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(createPointer(dragX, dragY), paint);
                        paint.setStyle(Paint.Style.STROKE);
                    }

                    break;

                case TEXT_TOOL:

                    break;
                default:
                    // Freehand and fill previews draw the path in progress; in eraser mode, a
                    // circle as wide as the eraser shows where it clears.
                    canvas.drawPath(currentPath, paint);
                    //mostra il cerchio della gomma nel punto in cui si sta cancellando
                    if(clearingMode) {
                        borderPaint.setColor(lightBackground ? getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.background_scuro));
                        canvas.drawCircle(dragX, dragY, bitmapHelper.dpToPx(Preferences.getOperationStore().getOperation("").getSize()) / 2, borderPaint);
                    }

                    break;

            }

        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onDraw", "Errore: " + e.getMessage()), (short) 0);
        }
    }




    /**
     * The board size follows the view size. Both caches and their canvases are created at that
     * size and a full redraw is requested. Existing cache bitmaps are replaced, not scaled.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onSizeChanged", ""), (short) Math.min(logLevel, 2));
            // Stored in Preferences, which the drawing, export and clamp code read.
            Preferences.setWidth(w);
            Preferences.setHeight(h);
            canvasBounds = new Rect(0, 0, Preferences.getBoardWidth(), Preferences.getBoardHeight());
            if (Preferences.getBoardWidth() > 0 && Preferences.getBoardHeight() > 0) {
                Preferences.setDrawBitmap(Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(), Bitmap.Config.ARGB_8888));
                Preferences.setBitmapLayer(Bitmap.createBitmap(Preferences.getBoardWidth(), Preferences.getBoardHeight(), Bitmap.Config.ARGB_8888));
                needsRedraw = true;
                drawCanvas = new Canvas(Preferences.getDrawBitmap());
                bitmapLayer = new Canvas(Preferences.getBitmapLayer());
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onSizeChanged", "Errore: " + e.getMessage()), (short) 0);
        }

        super.onSizeChanged(Preferences.getBoardWidth(), Preferences.getBoardHeight(), oldw, oldh);
    }

    // Ricevo callback di touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Entry point for touches. Events are ignored while the picture overlay or the video bar
        // is shown. The first finger records its position; a second finger within 200 ms switches
        // to two-finger pan and zoom, and a later one freezes the gesture's position. A press in
        // the top or bottom margin band drops the whole gesture. Other events are converted to
        // board coordinates and passed to the handler of the current tool, or to the selection
        // handler when something is selected. Always returns true.
        try {
            // Ignoro il tocco se la picture o l'header del video sono visibili
            if (((MainActivity) activity).pictureView.getVisibility() == View.VISIBLE || ((MainActivity) activity).videoHeaderLayout.getVisibility() == View.VISIBLE) {
            } else {
                // Any touch closes the palette unless it is locked.
                if (!(boolean) Preferences.getSetting("lock_palette"))
                    ((MainActivity) activity).paletteView.setVisibility(View.GONE);//chiudo lo splash della palette
                boolean exit = false;
                // Gestisco lo scalo dello scala detector
                scaleDetector.onTouchEvent(event);
                // Operazione corrente
                String operation = Preferences.getOperationStore().getOperation("").getStringKey();
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "operazione:" + operation), logLevel);
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "selected:" + this.selectedIndex), logLevel);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Tocco schermo
                    case MotionEvent.ACTION_DOWN:
                        // Controllo se sono uscito dallo schermo
                        if (Math.abs(event.getY()) < margin || Math.abs(event.getY() - Preferences.getBoardHeight()) < margin) {
                            // The band is margin high at the top and bottom. With margin 75, a
                            // press at y 40 sets "offScreen", and the gesture is dropped until its
                            // UP or CANCEL clears the flag.
                            prefsEditor.putBoolean("offScreen", true).apply();
                            // In questo modo mi esco
                            return true;
                        }
                        // Prendo il tempo iniziale
                        touchDownTime = System.currentTimeMillis();
                        // Se il selezionato non c'è
                        if (this.selectedIndex == -1) {
                            // A temporary selection that has ended gives way to the pending tool
                            // before the press is handled.
                            if (operation.equalsIgnoreCase("select_provvisoria")) {
                                // Setto lo strumento corrente
                                setTool(currentMode, true);
                                // Rileggo l'operazione
                                operation = Preferences.getOperationStore().getOperation("").getStringKey();
                            }
                        }
                        // Setto le posizioni
                        final float x = event.getX();
                        final float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                        // Setto il riempimento
                        isFilling = this.selectedIndex > -1;
                        // Salvo l'indice del puntatore
                        activeIndex = event.getPointerId(0);
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_DOWN:" + touchCounter), logLevel);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_DOWN - mActivePointerId: " + activeIndex), logLevel);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            // In questo modo mi esco
                            return true;
                        }
                        // Prendo il tempo trascorso
                        touchDuration = System.currentTimeMillis() - touchDownTime;
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_DOWN - duration: " + touchDuration), logLevel);
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_DOWN - touchCounter: " + touchCounter), logLevel);
                        // Gestisco i tocchi
                        if (!isFilling) {
                            // Two fingers within 200 ms switch to pan and zoom, dropping any
                            // preview and selection.
                            if (touchDuration < 200) {
                                isMirrored = true;
                                drawing = false;
                                if (selectedIndex > -1) {
                                    // Resetto il selezionato
                                    selectedIndex = -1;
                                    // Applico l'operazione
                                    applyOperation("select");
                                }
                            } else {
                                // Late second finger: the board position at this moment is kept,
                                // and the gesture ends there.
                                if (!isDrawing) {
                                    // Inizio disegno
                                    isDrawing = true;
                                    // Posizione
                                    touchDownX = event.getX() / zoom + clipRect.left;
                                    // Screen to board: divide by zoom and add the visible area's
                                    // origin. At zoom 2 with clip left 300, x 100 maps to 350.
                                    touchDownY = event.getY() / zoom + clipRect.top;
                                }
                            }
                        }
                        exit = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) return true;
                        touchCounter = event.getPointerCount();
                        int pointerIndex = event.findPointerIndex(activeIndex);
                        final float x3 = event.getX(pointerIndex);
                        final float y3 = event.getY(pointerIndex);
                        final float dx = x3 - lastTouchX;
                        final float dy = y3 - lastTouchY;
                        // Two-finger pan, unless a pinch has already changed the zoom since the
                        // last pass.
                        if (isMirrored && !drawingPaused) {
                            // Sistemo l'offset dx
                            drawingHold = true;
                            mOffsetX += dx;
                            mOffsetY += dy;
                            invalidate();
                        }
                        // The drag of a selection accumulates in screen pixels; the previous
                        // totals are kept for the resize guard.
                        if (this.selectedIndex > -1) {
                            // Storicizzo le vecchie posizioni
                            tmpMoveX = dragCurrentX;
                            tmpMoveY = dragCurrentY;
                            // Vado in drag and zoom
                            dragCurrentX += dx;
                            dragCurrentY += dy;
                        }
                        // Aggiornamento posizione
                        lastTouchX = x3;
                        lastTouchY = y3;
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_MOVE:" + touchCounter), logLevel);
                        // Gestisco il disegno
                        if (isMirrored || isDrawing) {
                            exit = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            prefsEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        // Ending two-finger mode resets all view state, and the tool handler is
                        // not called. With a late second finger, the release is delivered at the
                        // frozen position.
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_UP - touchCounter: " + touchCounter), logLevel);
                        // Blocco il tutto
                        if (isMirrored) {
                            // Resetto i valori
                            reset();
                            // Segnalo l'uscita
                            exit = true;
                        } else {
                            // Fine disegno
                            if (isDrawing) {
                                // Reset posizione
                                dragX = touchDownX;
                                dragY = touchDownY;
                            }
                        }
                        activeIndex = -1;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) return true;
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - touchCounter: " + touchCounter), logLevel);
                        int pointerUpIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerUpIndex);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - activeIndex: " + activeIndex), logLevel);
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - pointerId: " + pointerId), logLevel);
                        // When the tracked finger lifts, tracking moves to a finger still on the
                        // screen.
                        if (pointerId == activeIndex) {
                            // This was our active pointer going up. Choose a new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = pointerUpIndex == 0 ? 1 : 0;
                            lastTouchX = event.getX(newPointerIndex);
                            lastTouchY = event.getY(newPointerIndex);
                            activeIndex = event.getPointerId(newPointerIndex);
                        }
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_POINTER_UP - activeIndex: " + activeIndex), logLevel);
                        // Finisco il disegno
                        drawing = false;
                        // Lifting one of several fingers ends any preview and skips the tool
                        // handler.
                        exit = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            prefsEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        touchCounter = event.getPointerCount();
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "ACTION_CANCEL - touchCounter: " + touchCounter), logLevel);
                        // Blocco il tutto
                        if (isMirrored) {
                            // Resetto i valori
                            reset();
                            // Segnalo l'uscita
                            exit = true;
                        } else {
                            // Fine disegno
                            if (isDrawing) {
                                // Reset posizione
                                dragX = touchDownX;
                                dragY = touchDownY;
                            }
                        }
                        activeIndex = -1;
                        break;
                    default:
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Default"), logLevel);
                        // Controllo se sono uscito dallo schermo
                        if (prefs.contains("offScreen")) {
                            prefsEditor.remove("offScreen").apply();
                            // In questo modo mi esco
                            return true;
                        }
                        exit = true;
                        break;
                }
                // Imposto la label
                ((MainActivity) activity).zoomLabel.setText(zoomLabel());
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Scale: " + isMirrored), logLevel);
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Exit: " + exit), logLevel);
                // Handlers run only for events not consumed above, and only while neither
                // "congela" nor "noDraw" is set.
                if ((!exit) && (!prefs.getBoolean("congela", false)) && (!prefs.contains("noDraw"))) {
                    // Finalizzo i dati posizione
                    if (isDrawing) {
                        dragX = touchDownX;
                        dragY = touchDownY;
                        // Fine disegno
                        isDrawing = false;
                    } else {
                        // Board coordinates for the handlers; with a frozen gesture the saved
                        // position is used instead.
                        dragX = event.getX() / zoom + clipRect.left;
                        dragY = event.getY() / zoom + clipRect.top;
                    }
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "mPathX: " + dragCurrentX), logLevel);
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "mPathY: " + dragCurrentY), logLevel);
                    // Normalizzo lo strumento in uso
                    switch (operation) {
                        // Maps the tool key to a handler key: picture uses the selection handler,
                        // shape uses its first instrument, and anything unknown (or a shape tool
                        // without instruments) uses freehand.
                        case "drawing":
                        case "eraser":
                        case "pointer":
                        case "filler":
                        case "select":
                        case "select_provvisoria":
                        case "text":
                            break;
                        case "picture":
                            operation = "select";
                            break;
                        case "shape": {
                            // Setto la figura selezionata nell'operation
                            List<Operation> shapes = Preferences.getOperationStore().getOperationInstruments();
                            if (shapes != null && shapes.size() > 0) {
                                operation = shapes.get(0).getStringKey();
                                break;
                            }
                            // Senza figure si ricade sul disegno
                        }
                        default:
                            operation = "drawing";
                            break;
                    }
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "op: " + operation), logLevel);
                    // Forzo il select se necessario
                    operation = this.selectedIndex > -1 ? "select" : operation;
                    // A selection sends every event to the selection handler.
                    switch (operation) {
                        case "drawing":
                        default:
                            onTouchSmoothLine(event);
                            break;
                        case "line":
                            onTouchLine(event);
                            break;
                        case "square":
                            onTouchSquare(event);
                            break;
                        case "rectangle":
                            onTouchRectangle(event);
                            break;
                        case "circle":
                            onTouchCircle(event);
                            break;
                        case "ellipse":
                            onTouchEllipse(event);
                            break;
                        case "select":
                        case "select_provvisoria":
                            onTouchDragZoom(event);
                            break;
                        case "text":
                            onTouchText(event);
                            break;
                        case "triangle":
                            onTouchTriangle(event);
                            break;
                        case "picture":
                            handlePictureTouch(event);
                            break;
                        case "filler":
                            onTouchFiller(event);
                            break;
                        case "pointer":
                            onTouchPointer(event);
                            break;
                    }
                } else {
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Non eseguo il Draw"), logLevel);
                }
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "onTouchEvent", "Errore: " + e.getMessage()), (short) 0);
        }
        return true;
    }

    /**
     * Starts playback: the pause between frames comes from the video operation's size, and the
     * first frame is shown at once.
     */
    public void refreshFrame() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "setFrame", ""), logLevel);
            // Preparo il delay
            playDelay = Preferences.getOperationStore().getOperation("video").getSize();
            // Avvio il frame
            playRunnable.run();
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "setFrame", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Steps back one action on the current page. A clear marker restores the previous start index,
     * or -1 (the whole page) when no cleaning is left. Preferences.restoreAction then receives the
     * action, and the caches are rebuilt. The buttons are updated even when there was nothing to
     * undo.
     */
    public void undo() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", ""), logLevel);
            // Controllo la lista
            if (!Preferences.isUndoEmpty(Preferences.getCurrentPage())) {
                // Reset della selezione
                deselect();
                // Richiesta il ridisegno
                needsRedraw = true;
                // Reset della cancellazione selettiva
                boolean resetClearingMode = false;
                // Eraser mode is suspended during the step and switched back on afterwards.
                if (clearingMode) {
                    // Ripristino i command
                    restorePaint(true);
                    // Segno di riattivare la cancellazione
                    resetClearingMode = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "size: " + Preferences.getActionCount(Preferences.getCurrentPage())), logLevel);
                // Prendo l'ultimo elemento
                BoardAction action = Preferences.getLastAction(Preferences.getCurrentPage());
                // Controllo se è una scrittura o se è stata cancellata
                if (action.getPath().isEmpty() && !action.getShapeType().equals(ShapeType.PICTURE)) {
                    // Controllo se ci sono pulizie nella pila
                    if (!Preferences.hasNoCleanings(Preferences.getCurrentPage())) {
                        // Tolgo la pulizia annullata
                        Preferences.removeLastCleaning(Preferences.getCurrentPage());
                    }
                    // Resetto la selezione
                    Preferences.setPageStartIndex(Preferences.getCurrentPage(), !Preferences.hasNoCleanings(Preferences.getCurrentPage()) ? Preferences.getLastCleaning(Preferences.getCurrentPage()) : -1);
                }
                // An edit reactivates its parent so it is drawn again, and clears the parent's
                // link to the undone edit.
                if (action.isDeleted() || action.getParentIndex() > -1) {
                    Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "Riattivo: " + action.getParentIndex()), logLevel);
                    // Controllo la presenza del collegamento
                    if (action.getParentIndex() > -1) {
                        // Riattivo l'oggetto
                        Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).setDeleted(false);
                        // Resetto il link
                        Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).setChildIndex(-1);
                    }
                }
                // Controllo se era una figura
                if (action.getShapeType() == ShapeType.PICTURE) {
                    // Prelevo l'immagine corrispondente
                    HashMap<Integer, Bitmap> imageMap = findImageMap(action);
                    if (imageMap != null) {
                        // Prendo la bitmap
                        Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                        // Prendo l'indice
                        int index = imageMap.keySet().iterator().next();
                        // Controllo la bitmap
                        if (bm != null && index > -1) {
                            // The opposite angle to the one adjustUndoRedo applied, so the shared
                            // bitmap matches the parent's rotation again.
                            Preferences.getAction(Preferences.getCurrentPage(), index).setBitmap(bitmapHelper.rotateBitmap(bm, 90 * (action.getRotation() - Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).getRotation())));
                        }
                    }
                }
                // Ripristino l'eliminazione dalla lista
                Preferences.restoreAction(Preferences.getCurrentPage(), action);
                // Pulisco lo schermo e ridisegno gli altri path
                clearScreen(true, true);
                // Ridisegno
                invalidate();
                // riattivo la cancellazione
                if (resetClearingMode) {
                    startEraser(true);
                }
            }

            //Se la lista è vuota
            ((MainActivity) activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
            ((MainActivity) activity).redoButton.setEnabled(Preferences.getRedoCount(Preferences.getCurrentPage()) > 0);

            //Setta il colore dei bottoni sulla base dello sfondo
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter((Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_chiaro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter((Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ?
                        getResources().getColor(R.color.background_scuro) : getResources().getColor(R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "undo", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Re-applies the next undone action, rebuilding the caches first. A picture's root bitmap is
     * rotated the same way as in adjustUndoRedo. The action is then appended again and the buttons
     * updated.
     */
    public void redo() {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", ""), logLevel);
            // Controllo la lista
            if (!Preferences.isRedoEmpty(Preferences.getCurrentPage())) {
                // Reset della selezione
                deselect();
                // Richiesta il ridisegno
                needsRedraw = true;
                // Reset della cancellazione selettiva
                boolean resetClearingMode = false;
                // Eraser mode is suspended during the step and switched back on afterwards.
                if (clearingMode) {
                    // Ripristino i command
                    restorePaint(true);
                    // Segno di riattivare la cancellazione
                    resetClearingMode = true;
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "size: " + Preferences.getRedoCount(Preferences.getCurrentPage())), logLevel);
                // Prendo l'ultimo elemento
                BoardAction action = Preferences.getNextAction(Preferences.getCurrentPage());
                // Pulisco lo schermo e ridisegno gli altri path
                clearScreen(true, true);
                // Marks that the parent must be linked to the action once it is appended again.
                boolean restoreId = false;
                // A clear marker moves the start index to where it is about to be appended and
                // stacks a cleaning, as recordAction does.
                if (action.getPath().isEmpty() && !action.getShapeType().equals(ShapeType.PICTURE)) {
                    // Controllo la selezione
                    Preferences.setPageStartIndex(Preferences.getCurrentPage(), Preferences.getActionCount(Preferences.getCurrentPage()));
                    Preferences.addCleaning(Preferences.getCurrentPage(), Preferences.getPageStartIndex(Preferences.getCurrentPage()));
                } else {
                    // An edit hides its parent again; after the append, the parent's childIndex is
                    // pointed at it.
                    if (action.isDeleted() || action.getParentIndex() > -1) {
                        Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "era un cancellato"), logLevel);
                        // Cancello l'oggetto
                        if (action.getParentIndex() > -1) {
                            // Marco l'oggetto come cancellato
                            Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).setDeleted(true);
                            // Setto l'id
                            restoreId = true;
                        }
                    }
                }
                Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "da: " + !action.getPath().isEmpty()), logLevel);
                // Controllo se era una figura
                if (action.getShapeType() == ShapeType.PICTURE) {
                    // Prelevo l'immagine corrispondente
                    HashMap<Integer, Bitmap> imageMap = findImageMap(action);
                    if (imageMap != null) {
                        // Prendo la bitmap
                        Bitmap bm = imageMap.get(imageMap.keySet().iterator().next());
                        // Prendo l'indice
                        int index = imageMap.keySet().iterator().next();
                        // Controllo la bitmap
                        if (bm != null && index > -1) {
                            Preferences.getAction(Preferences.getCurrentPage(), index).setBitmap(bitmapHelper.rotateBitmap(bm, -90 * (action.getRotation() - Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).getRotation())));
                        }
                    }
                }
                // Rimetto l'azione nella lista
                Preferences.addAction(Preferences.getCurrentPage(), action);
                // Controllo se era un eliminato
                if (restoreId) {
                    // Setto i link
                    Preferences.getAction(Preferences.getCurrentPage(), action.getParentIndex()).setChildIndex(Preferences.getActionCount(Preferences.getCurrentPage()) - 1);
                }
                // Ridisegno
                invalidate();
                // riattivo la cancellazione
                if (resetClearingMode) {
                    startEraser(true);
                }
            }
            //Se la lista è vuota
            ((MainActivity) activity).undoButton.setEnabled(Preferences.getActionCount(Preferences.getCurrentPage()) > 0);
            ((MainActivity) activity).redoButton.setEnabled(Preferences.getRedoCount(Preferences.getCurrentPage()) > 0);

            //Setta il colore dei bottoni sulla base dello sfondo
            if (MainActivity.getInstance().toolbarController.hasLightBackground()) {
                ((MainActivity) activity).undoButton.setColorFilter((Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_chiaro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            } else {
                ((MainActivity) activity).undoButton.setColorFilter((Preferences.getActionCount(Preferences.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
                ((MainActivity) activity).redoButton.setColorFilter((Preferences.getRedoCount(Preferences.getCurrentPage()) == 0) ?
                        ContextCompat.getColor(activity, R.color.background_scuro) : ContextCompat.getColor(activity, R.color.picture_selected), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            Logger.logDebug(activity, Logger.formatLogEntry(TAG, "redo", "Errore: " + e.getMessage()), (short) 0);
        }
    }

    /**
     * Saves every page's history, redo stack, cleaning indexes and start indexes into the
     * preferences file, using the same "_" and "!" layout as the "path" export, under a watchdog
     * (message 7). Old keys are removed first and only non-empty values are written. "noDraw" is
     * cleared at the end, which lets painting resume.
     */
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
                    // commit writes synchronously; this runs on the task's background thread.
                    prefsEditor.remove("immagineUNDO").commit();
                    prefsEditor.remove("immagineREDO").commit();
                    prefsEditor.remove("pulizia").commit();
                    prefsEditor.remove("lastClean").commit();
                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                        List<String> listaPercorsi = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getActionCount(i); k++) {
                            listaPercorsi.add(Preferences.getAction(i, k).serialize());
                        }
                        listaGruppiUNDO.add(listaPercorsi.size() > 0 ? TextUtils.join("_", listaPercorsi) : "");
                    }
                    String percorsiGruppiUNDO = listaGruppiUNDO.size() > 0 ? TextUtils.join("!", listaGruppiUNDO) : "";
                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                        List<String> listaPercorsi1 = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getRedoCount(i); k++) {
                            listaPercorsi1.add(Preferences.getRedoPath(i, k).serialize());
                        }
                        listaGruppiREDO.add(listaPercorsi1.size() > 0 ? TextUtils.join("_", listaPercorsi1) : "");
                    }
                    String percorsiGruppiREDO = listaGruppiREDO.size() > 0 ? TextUtils.join("!", listaGruppiREDO) : "";
                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                        List<String> listaBool = new ArrayList<String>();
                        for (int k = 0; k < Preferences.getCleaningCount(i); k++) {
                            listaBool.add(String.valueOf(Preferences.getCleaningAt(i, k)));
                        }
                        listaGruppiPulizia.add(listaBool.size() > 0 ? TextUtils.join("_", listaBool) : "");
                    }
                    String gruppiPulizia = listaGruppiPulizia.size() > 0 ? TextUtils.join("!", listaGruppiPulizia) : "";
                    for (int i = 0; i < Preferences.getPageCount(); i++) {
                        stringaPulizia.add(String.valueOf(Preferences.getPageStartIndex(i)));
                    }
                    String stringheGruppiPulizia = stringaPulizia.size() > 0 ? TextUtils.join("!", stringaPulizia) : "";
                    // Empty values leave their key absent, since all keys were removed above.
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
                    // Lets onDraw paint again after the save.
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

    /**
     * Moves the playback position. Integer.MIN_VALUE jumps to the first frame and
     * Integer.MAX_VALUE to the full page. Any other value steps by rif when the result stays
     * between frameIndex and finalDrawLimit and within frameTotal. Example: frameIndex 4,
     * finalDrawLimit 12, drawLimit 10 and rif 3 give 13, so the step is ignored.
     */
    public void setFrame(int rif) {
        try {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "setFrame", ""), logLevel);
            // At the first frame drawLimit equals frameIndex, so nothing after the clear is drawn.
            if (rif == Integer.MIN_VALUE) {
                drawLimit = frameIndex;
                frameCount = 0;
            } else if (rif == Integer.MAX_VALUE) {
                drawLimit = finalDrawLimit;
                frameCount = frameTotal;
            } else {
                // Both bounds are checked before changing drawLimit and frameCount together, so
                // they stay in step.
                if (drawLimit + rif <= finalDrawLimit && drawLimit + rif >= frameIndex) {
                    if (frameCount + rif <= frameTotal) {
                        drawLimit += rif;
                        frameCount += rif;
                    }
                }
            }
            ((MainActivity) activity).frameCurrentLabel.setText(String.valueOf(frameCount));
            needsRedraw = true;
            clearScreen(true, true);
            invalidate();
        } catch (Exception ex) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "setFrame", "Errore: " + ex.getMessage()), (short) 0);
        }
    }

    /**
     * Sets the brush width from a dp value.
     */
    public void setSpessore(int larghezza) {
        paint.setStrokeWidth(bitmapHelper.dpToPx(larghezza));
    }

    /**
     * Pinch zoom for two-finger mode. The zoom changes only while isMirrored is set, no pan has
     * started, the span has changed by more than 10 px and exactly two pointers are down.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.logDebug(activity, Logger.formatLogEntry("CustomView", "onScaleBegin", ""), logLevel);
            ((MainActivity) activity).zoomLayout.setVisibility(VISIBLE);
            // The pivot is set only when zooming from 1, so later pinches keep zooming about the
            // same point.
            if (zoom == 1) {
                startX = detector.getFocusX();
                startY = detector.getFocusY();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooming blocks panning for the rest of the pass through drawingPaused.
            if (isMirrored && !drawingHold && isBeyondTolerance(detector) && touchCounter == 2) {
                drawingPaused = true;
                previousZoom = zoom;
                zoom *= detector.getScaleFactor();
                // Clamped to 1..4: 3.5 × 1.3 gives 4.
                zoom = zoom < 1 ? 1 : Math.min(zoom, 4.0F);
                // Truncated to two decimals: 1.8 × 1.25 gives 2.25, and 1.2345 gives 1.23.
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
            // Back at zoom 1, a full redraw repaints the picture layer, which onDraw skips while
            // zoomed.
            if (zoom == 1) {
                needsRedraw = true;
            }
        }
    }
}
