package org.andengine.input.touch;

/** Stand-in for AndEngine's touch event, in scene coordinates. */
public class TouchEvent {
    private final float x, y;
    private final int action;

    public TouchEvent(float x, float y, int action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }
}
