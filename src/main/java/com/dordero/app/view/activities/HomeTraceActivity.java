/*
 * Hosts a trace-detail fragment built from a showcase passed as JSON in the launching Intent, and
 * goes back when an "InvokeShowcase" message arrives.
 */
package com.dordero.app.view.activities;

import android.support.v4.app.Fragment;

import com.dordero.app.view.fragments.sub.trace.TraceDetailFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.model.ShowCase;
import com.dordero.orbitframework.toolkit.SentryTool;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTraceActivity extends ContainerActivity {
    @Override
    public void onMessage(IMessage message) {
        // The base class handles the message first; only "InvokeShowcase" gets extra handling
        // here.
        super.onMessage(message);
        switch (message.getHeader().name) {
            case "InvokeShowcase":
                back();
                break;
        }
    }

    @Override
    protected Fragment getFragment() {
        ShowCase showCase = null;
        String json = getIntent().getStringExtra("showcase");
        // If the JSON fails to parse, the error is reported and showCase stays null, yet the
        // fragment is still created with it.
        try {
            showCase = new ShowCase(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return new TraceDetailFragment().setExtra(showCase);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the layout named reset_pwd_activity as this container's layout.
        return R.layout.reset_pwd_activity;
    }
}
