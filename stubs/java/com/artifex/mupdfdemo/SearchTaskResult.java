package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * Stand-in for the MuPDF viewer's search result: the hits of one text on one page, and the one
 * result that the reader view highlights.
 */
public class SearchTaskResult {
    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    private static SearchTaskResult sResult;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return sResult;
    }

    public static void set(SearchTaskResult result) {
        sResult = result;
    }
}
