/*
 * Overrides only getEvent of the inherited trace history list and returns Event.findall.
 */
package com.dordero.app.view.fragments.sub.trace;

public class TraceAllFragment extends TraceHistoryFragment {

    @Override
    protected String getEvent() {
        return Event.findall;
    }
}
