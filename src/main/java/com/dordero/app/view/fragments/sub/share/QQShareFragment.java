/*
 * Behaves like the Tencent share screen, except that shares carry the qq channel.
 */
package com.dordero.app.view.fragments.sub.share;

public class QQShareFragment extends TencentShareFragment {
    @Override
    protected String getChannel() {
        return "qq";
    }
}
