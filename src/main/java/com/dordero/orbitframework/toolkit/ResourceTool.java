/*
 * Static helpers that read a string or colour resource through the application held by
 * ContextDelegate, so callers need no Context of their own.
 */
package com.dordero.orbitframework.toolkit;

import com.dordero.app.application.ContextDelegate;

public class ResourceTool {

    public static String getString(int resId){
        return ContextDelegate.getInstance().getApplication().getString(resId);
    }
    public static int getColor(int resId){
        return ContextDelegate.getInstance().getApplication().getResources().getColor(resId);
    }
}
