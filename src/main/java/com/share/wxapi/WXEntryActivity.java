package com.share.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.share.util.Contacts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback. A successful sign-in stores its code under "VCode", which LoginActivity.onResume
 * picks up; any other answer just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Contacts.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getSharedPreferences("share", MODE_PRIVATE).edit().putString("VCode", ((SendAuth.Resp) resp).code).commit();
        }
        finish();
    }
}
