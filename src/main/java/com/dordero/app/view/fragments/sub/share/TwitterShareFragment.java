/*
 * Uses the inherited share form as is and only sets its own channel string.
 */
package com.dordero.app.view.fragments.sub.share;

public class TwitterShareFragment extends TencentShareFragment {

    @Override
    protected String getChannel() {
        return "twitter";
    }
}
