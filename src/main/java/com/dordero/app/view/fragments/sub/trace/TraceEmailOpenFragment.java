/*
 * Lists a showcase's email-open records using the shared history list.
 */
package com.dordero.app.view.fragments.sub.trace;

public class TraceEmailOpenFragment extends TraceHistoryFragment {
    @Override
    protected String getEvent() {
        return TraceHistoryFragment.Event.email_read_receipt;
    }
}
