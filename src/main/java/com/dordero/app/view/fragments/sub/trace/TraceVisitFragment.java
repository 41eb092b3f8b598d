/*
 * Shows the trace log for visit events by passing that event name to the base fragment.
 */
package com.dordero.app.view.fragments.sub.trace;

public class TraceVisitFragment extends TraceHistoryFragment {

    @Override
    protected String getEvent() {
        return Event.visit;
    }

}
