/*
 * Holds per-page figures for a PDF: a page index, a count, a duration, an asset string and a
 * thumbnail, all public and all set by the constructor.
 */
package com.dordero.app.beans;

public class PDFTraceData {
    public int page;
    public int count;
    public double duration;
    public String asset;
    public String thumbnail;
    public PDFTraceData(int page,int count,double duration,String asset,String thumbnail)
    {
        this.page = page;
        this.count = count;
        this.duration = duration;
        this.asset = asset;
        this.thumbnail = thumbnail;

    }
    public int getPage()
    {
        return page;
    }
    public void setPage(int page)
    {
        this.page = page;
    }
}
