/*
 * Position, size and flag of a tagged guide element; the constructor takes width before height,
 * the reverse of the field order.
 */
package com.dordero.app.model;

public class GuideViewData {
    public String tag;
    public float left;
    public float top;
    public int height;
    public int width;
    public boolean flag;

    public GuideViewData(String tag, float left, float top, int width, int height, boolean flag) {
        this.tag = tag;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.flag = flag;
    }
}
