/*
 * Keeps two stacks of BoardAction objects, back and forward, plus a stack of integer positions and
 * a current index that starts at -1. The getters hand out the live stacks, so callers change them
 * in place.
 */
package it.velvitra.blackboard;

import java.util.Stack;

public class BlackboardHistory {
    private Stack<BoardAction> backStack = new Stack<>();
    private Stack<BoardAction> forwardStack = new Stack<>();
    private Stack<Integer> positions = new Stack<>();
    private int currentIndex = -1;

    public Stack<BoardAction> getBackStack() {
        return backStack;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Stack<BoardAction> getForwardStack() {
        return forwardStack;
    }

    public Stack<Integer> getPositions() {
        return positions;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
