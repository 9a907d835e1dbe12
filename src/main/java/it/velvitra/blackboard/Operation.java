/*
 * Plain data holder for one board operation: an id, a string key, a size, a colour, a min/max pair
 * and a highlighted flag. Values come from the full constructor or from the setters. The key is
 * the only field that toString reads.
 */
package it.velvitra.blackboard;

public class Operation {
    private int operationId;
    private int size;
    private int color;
    private int min;
    private int max;
    private boolean highlighted;
    /**
     * The same key is looked up both as a string resource name (by toString) and as a drawable
     * name (by OperationAdapter). With the no-argument constructor it stays null until
     * setStringKey is called.
     */
    private String stringKey = null;


    public Operation() {
    }

    public Operation(int operationId, String stringKey, int size, int color, int min, int max, boolean highlighted) {
        this.operationId = operationId;

        this.stringKey = stringKey;
        this.size = size;
        this.color = color;
        this.min = min;
        this.max = max;
        this.highlighted = highlighted;
    }

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setStringKey(String stringKey) {
        this.stringKey = stringKey;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getStringKey() {
        return this.stringKey;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return this.color; }

    public void setMin(int min) { this.min = min; }

    public int getMin() { return this.min; }

    public void setMax(int max) { this.max = max; }

    public int getMax() { return this.max; }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public String toString() {
        int iconId = 0;
        // The key is resolved as a string resource in the app package through MainActivity's
        // single instance, and the localised text is returned, so list rows show a translated
        // label. A key with no matching resource gives id 0, and getString then throws.
        iconId = MainActivity.getInstance().getResources().getIdentifier(stringKey, "string", MainActivity.getInstance().getPackageName());
        return MainActivity.getInstance().getString(iconId);
    }

}
