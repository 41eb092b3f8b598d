/*
 * Receives WeChat SDK callbacks: onCreate passes the launching intent to WxApiTool with this
 * activity as the handler. onResp turns the share result into a message string and success flag,
 * records a revoke stat and clears the showcase on cancel or failure, resets Utils.mWxType,
 * finishes and posts a WxShareResultMessage.
 */
package com.dordero.orbitframework.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dordero.app.message.WxShareResultMessage;
import com.dordero.app.utility.Utils;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.WxApiTool;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiTool.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.w("debug5", "mWxHandle   onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.w("debug5", "mWxHandle   onResp");
        String result;
        boolean isSuccess = false;

        // 0 counts as success, -2 maps to the cancel string and -4 to share failed; any other code
        // gives "Unknown", leaves isSuccess false and keeps the showcase.
        switch (baseResp.errCode) {
            case 0:
                result = getString(R.string.SHARE_SUCCESS);
                isSuccess = true;
                if (Utils.mShowCase != null) {
                }
                break;
            case -2:
                result = getString(R.string.CANCEL);
                if (Utils.mShowCase != null) {
                    // The uuid is read here, before removeShowCase runs below.
                    StatsParamGen.getInstance().localizeStatsParam("showcase", "revoke", Utils.mShowCase.uuid, "");
                }
                Utils.removeShowCase();
                break;
            case -4:
                result = getString(R.string.ERROR_SHARE_FAILED);
                if (Utils.mShowCase != null) {
                    StatsParamGen.getInstance().localizeStatsParam("showcase", "revoke", Utils.mShowCase.uuid, "");
                }
                Utils.removeShowCase();
                break;
            default:
                result = "Unknown";
                break;
        }
        // Cleared on every response, whatever the code.
        Utils.mWxType = "";

        // finish only schedules the close, so the post below still runs and subscribers get the
        // result.
        finish();

        EventBus.getDefault().post(new WxShareResultMessage(isSuccess, result));
    }
}
