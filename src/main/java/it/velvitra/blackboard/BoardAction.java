/*
 * Holds one board action: its own copy of a DrawPath and DrawPaint, plus shape type, placement
 * (position, rotation, orientation, scale), text, state flags, parent and child indexes and an
 * optional bitmap. Both constructors and setPath copy the path and paint they receive, so later
 * changes by the caller do not reach a stored action. serialize flattens everything into 17
 * semicolon-separated fields, and deserialize reads them back by position, so both must keep the
 * same field order. Text, recorded path commands and the PNG image are Base64-encoded, and that
 * alphabet contains none of the separators.
 */
package it.velvitra.blackboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Azione della lavagna: un oggetto disegnato (tratto, forma, testo, riempimento, immagine) o una pulizia della
 * pagina (percorso vuoto), con i legami verso l'azione da cui deriva e quella che la sostituisce.
 */
public class BoardAction {
    private DrawPath path;
    private DrawPaint paint;
    /**
     * Written by name in serialize and read back with valueOf, so renaming an enum constant makes
     * older saved text fail to load.
     */
    private BlackboardView.ShapeType shapeType = BlackboardView.ShapeType.UNDEFINED;
    private Point position;
    private int rotation;
    private int orientation;
    private float scale = 1.0f;
    private String text = "";
    private boolean hasText;
    private boolean selected;
    private boolean filled;
    private boolean deleted;
    /**
     * Both indexes start at -1, and this class only stores, copies and serializes them.
     */
    private int parentIndex = -1;
    private int childIndex = -1;
    /**
     * The copy constructor shares this reference rather than copying it. When it is set, serialize
     * stores it as PNG in the last field.
     */
    private Bitmap bitmap;

    /**
     * Nuova azione con una copia del percorso e del pennello, che la vista continua a riusare.
     */
    public BoardAction(DrawPath path, DrawPaint paint) {
        // The caller may keep drawing into its own path and paint after handing them over, so the
        // action keeps copies. The DrawPath copy also carries the recorded commands and text.
        this.path = new DrawPath(path);
        this.paint = new DrawPaint(paint);
    }

    /**
     * Copia completa di un'azione.
     */
    public BoardAction(BoardAction source) {
        // The position gets a new Point, so moving the copy leaves the source in place, while the
        // bitmap object stays shared.
        this(source.path, source.paint);
        shapeType = source.shapeType;
        position = source.position == null ? null : new Point(source.position);
        rotation = source.rotation;
        orientation = source.orientation;
        scale = source.scale;
        text = source.text;
        hasText = source.hasText;
        selected = source.selected;
        filled = source.filled;
        deleted = source.deleted;
        parentIndex = source.parentIndex;
        childIndex = source.childIndex;
        bitmap = source.bitmap;
    }

    /**
     * Returns the stored path itself, so drawing on it changes this action.
     */
    public DrawPath getPath() {
        return path;
    }

    public void setPath(DrawPath path) {
        this.path = new DrawPath(path);
    }

    /**
     * Svuota il percorso dell'azione (un'immagine si disegna dalla sua bitmap).
     */
    public void setEmptyPath(boolean emptyPath) {
        if (emptyPath) {
            // DrawPath.reset also drops the recorded commands and text, so this action then
            // serializes with empty points and commands fields. Passing false changes nothing.
            path.reset();
        }
    }

    public DrawPaint getPaint() {
        return paint;
    }

    public BlackboardView.ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(BlackboardView.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasText() {
        return hasText;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    /**
     * Il segnaposto si mostra finché non è stato scritto un testo.
     */
    public void setShowPlaceholder(boolean showPlaceholder) {
        this.hasText = !showPlaceholder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Testo dell'azione per il salvataggio: campi separati da ';', senza '_', '!' e '|' che separano azioni,
     * pagine e sezioni. Il percorso è salvato come spezzata (Path.approximate).
     */
    public String serialize() {
        // Path.approximate with 0.5 px error yields a flat list of (fraction, x, y) triples, which
        // are joined by commas with none before the first value. An empty path leaves the field
        // empty.
        StringBuilder points = new StringBuilder();
        if (!path.isEmpty()) {
            for (float value : path.approximate(0.5f)) {
                points.append(points.length() > 0 ? "," : "").append(value);
            }
        }
        String image = "";
        // PNG ignores the quality value. Base64 without line wrapping keeps the field on one line.
        if (bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            image = encode(png.toByteArray());
        }
        Typeface typeface = paint.getTypeface();
        // The paint field keeps only color, style ordinal, stroke width, text size, typeface style
        // and whether an xfermode is set.
        return shapeType.name() + ";" + rotation + ";" + orientation + ";" + scale + ";"
                + (position == null ? "" : position.x + "," + position.y) + ";"
                + hasText + ";" + selected + ";" + filled + ";" + deleted + ";" + parentIndex + ";" + childIndex + ";"
                + encode(text.getBytes()) + ";" + encode(path.getCommands().getBytes()) + ";"
                + paint.getColor() + "," + paint.getStyle().ordinal() + "," + paint.getStrokeWidth() + ","
                + paint.getTextSize() + "," + (typeface == null ? 0 : typeface.getStyle()) + ","
                + (paint.getXfermode() != null ? 1 : 0) + ";" + path.getFillType().ordinal() + ";" + points + ";" + image;
    }

    /**
     * Ricostruisce un'azione dal testo di serialize().
     */
    public static BoardAction deserialize(String data) {
        // The limit -1 keeps trailing empty strings, so a record with no image still yields all 17
        // fields, and field[16] reads as empty.
        String[] field = data.split(";", -1);
        DrawPaint paint = new DrawPaint();
        String[] style = field[13].split(",");
        // Anti-aliasing, round joins and round caps are not saved, so every restored paint gets
        // them.
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Integer.parseInt(style[0]));
        paint.setStyle(Paint.Style.values()[Integer.parseInt(style[1])]);
        paint.setStrokeWidth(Float.parseFloat(style[2]));
        paint.setTextSize(Float.parseFloat(style[3]));
        // Only the typeface style number is saved, and it is applied to the Arial family.
        paint.setTypeface(Typeface.create("Arial", Integer.parseInt(style[4])));
        // Any saved xfermode comes back as PorterDuff CLEAR, since only its presence was recorded.
        if (style[5].equals("1")) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        DrawPath path = new DrawPath();
        path.setFillType(Path.FillType.values()[Integer.parseInt(field[14])]);
        if (!field[15].isEmpty()) {
            String[] values = field[15].split(",");
            // Reads one (fraction, x, y) triple per step and skips an incomplete tail. A triple
            // whose fraction equals the previous one starts a new contour. For example,
            // 0,1,1,0.5,5,5,0.5,10,10,1,20,20 gives moveTo(1,1), lineTo(5,5), moveTo(10,10),
            // lineTo(20,20).
            for (int i = 0; i + 2 < values.length; i += 3) {
                float x = Float.parseFloat(values[i + 1]), y = Float.parseFloat(values[i + 2]);
                if (i == 0 || values[i].equals(values[i - 3])) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        // The recorded commands are only restored as text; the geometry comes from the points
        // above.
        path.addCommands(new String(decode(field[12])));
        BoardAction action = new BoardAction(path, paint);
        action.shapeType = BlackboardView.ShapeType.valueOf(field[0]);
        action.rotation = Integer.parseInt(field[1]);
        action.orientation = Integer.parseInt(field[2]);
        action.scale = Float.parseFloat(field[3]);
        // An empty field means no position was saved, and it stays null.
        if (!field[4].isEmpty()) {
            String[] xy = field[4].split(",");
            action.position = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        }
        action.hasText = Boolean.parseBoolean(field[5]);
        action.selected = Boolean.parseBoolean(field[6]);
        action.filled = Boolean.parseBoolean(field[7]);
        action.deleted = Boolean.parseBoolean(field[8]);
        action.parentIndex = Integer.parseInt(field[9]);
        action.childIndex = Integer.parseInt(field[10]);
        action.text = new String(decode(field[11]));
        // BitmapFactory returns null when the bytes are not a decodable image.
        if (!field[16].isEmpty()) {
            byte[] png = decode(field[16]);
            action.bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        return action;
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
