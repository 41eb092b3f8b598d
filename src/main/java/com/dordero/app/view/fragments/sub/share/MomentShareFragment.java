/*
 * Behaves like the Tencent share screen, except that shares carry the moment channel.
 */
package com.dordero.app.view.fragments.sub.share;

public class MomentShareFragment extends TencentShareFragment {
    @Override
    protected String getChannel() {
        return "moment";
    }

}
