/*
 * Shows a short multi-line Snackbar with the given text on the given activity, and hides the soft
 * keyboard when it appears. The Snackbar is built from the application context taken through
 * ContextDelegate; the activity is used only as the display target. Of the event callbacks, only
 * onShow does anything.
 */
package com.dordero.orbitframework.toolkit;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import com.dordero.app.application.ContextDelegate;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.EventListener;

public class HintTool {

    public static void hint(Activity activity, String hint) {
        Snackbar.with(ContextDelegate.getInstance().getApplication())
                .type(SnackbarType.MULTI_LINE)
                .text(hint)
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .eventListener(new EventListener() {
                    @Override
                    public void onShow(Snackbar snackbar) {
                        InputMethodManager inputManager = (InputMethodManager) snackbar.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when the input method manager reports it is
                        // active, using the Snackbar's window token.
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(snackbar.getApplicationWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onShowByReplace(Snackbar snackbar) {

                    }

                    @Override
                    public void onShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismiss(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissByReplace(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(Snackbar snackbar) {

                    }
                })
                .show(activity);
    }

}
