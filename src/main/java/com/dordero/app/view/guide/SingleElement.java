package com.dordero.app.view.guide;

import android.graphics.Bitmap;

/**
 * One picture of a guide page: where it stands, how big and how opaque it is when its page starts
 * to scroll away (start) and when the next page has come in (end). GuideView draws it between the
 * two by the scroll offset.
 */
public class SingleElement {
    public float xStart;
    public float yStart;
    public float xEnd;
    public float yEnd;
    public int startWidth;
    public int startHeight;
    public int endWidth;
    public int endHeight;
    /**
     * 1 is opaque, 0 is invisible.
     */
    public float alphaStart;
    public float alphaEnd;
    public Bitmap contentBitmap;

    public SingleElement(float xStart, float yStart, float xEnd, float yEnd, float alphaStart, float alphaEnd, Bitmap content) {
        this.xStart = xStart;
        this.yStart = yStart;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.alphaStart = alphaStart;
        this.alphaEnd = alphaEnd;
        this.contentBitmap = content;
    }
}
