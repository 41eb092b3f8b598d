/*
 * Behaves like the Tencent share screen, except that shares carry the facebook channel.
 */
package com.dordero.app.view.fragments.sub.share;

public class FacebookShareFragment extends TencentShareFragment {
    @Override
    protected String getChannel() {
        return "facebook";
    }
}
