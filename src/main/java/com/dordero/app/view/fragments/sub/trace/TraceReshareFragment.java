/*
 * Shows the trace log for reshare events by passing that event name to the base fragment.
 */
package com.dordero.app.view.fragments.sub.trace;

public class TraceReshareFragment extends TraceHistoryFragment {

    @Override
    protected String getEvent() {
        return Event.reshare;
    }
}
