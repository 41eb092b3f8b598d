/*
 * Plain holder for one guide page: its element list, a custom fragment and a background drawable.
 */
package com.dordero.app.view.guide;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SinglePage {
    public List<SingleElement> mElementsList = new ArrayList<>();
    public Fragment mCustomFragment;
    public Drawable mBackground;
}
