package com.selnorio.android.puma.model;

/**
 * A pixel of a layer image, x to the right and y down from the top left corner.
 */
public class PixelPosition {

    private int x;
    private int y;

    public PixelPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
