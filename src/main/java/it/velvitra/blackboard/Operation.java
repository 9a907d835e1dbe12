package it.velvitra.blackboard;

public class Operation {
    private int operationId;
    private int groupId;
    private int position;
    private int padding;
    private int weight;
    private boolean highlighted;
    private String stringKey = null;


    public Operation() {
    }

    public Operation(int operationId, String stringKey, int groupId, int position, int padding, int weight, boolean highlighted) {
        this.operationId = operationId;

        this.stringKey = stringKey;
        this.groupId = groupId;
        this.position = position;
        this.padding = padding;
        this.weight = weight;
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

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public void setPosition(int position) { this.position = position; }

    public int getPosition() { return this.position; }

    public void setPadding(int padding) { this.padding = padding; }

    public int getPadding() { return this.padding; }

    public void setWeight(int weight) { this.weight = weight; }

    public int getWeight() { return this.weight; }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public String toString() {
        int iconId = 0;
        iconId = MainActivity.getInstance().getResources().getIdentifier(stringKey, "string", MainActivity.getInstance().getPackageName());
        return MainActivity.getInstance().getString(iconId);
    }

}
