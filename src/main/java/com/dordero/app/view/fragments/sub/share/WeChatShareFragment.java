/*
 * Keeps the inherited share form; only the channel string on each IMShare differs.
 */
package com.dordero.app.view.fragments.sub.share;

public class WeChatShareFragment extends TencentShareFragment {

    @Override
    protected String getChannel() {
        return "wechat";
    }
}
