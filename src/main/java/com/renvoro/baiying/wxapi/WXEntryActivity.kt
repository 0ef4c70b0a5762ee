package com.renvoro.baiying.wxapi

import android.app.Activity
import android.os.Bundle
import app.bridge.LogUtil
import com.renvoro.baiying.BCApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's entry activity: WeChat starts it with its answers, which go to the one IWXAPI; it then closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        /** Placeholder: the WeChat open-platform app id is not in the sources; put the real one here. */
        const val APP_ID = "YOUR_WX_APP_ID"
        val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(BCApplication.appContext, APP_ID, true).apply { registerApp(APP_ID) } }
        val wxAPI: IWXAPI get() = api
        fun wxApi(): IWXAPI = api
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
        LogUtil.log("wx", "onReq type = ${req.type}")
    }

    // A SendAuth answer goes to the pending wechatAuth call; other answers are only logged.
    override fun onResp(resp: BaseResp) {
        LogUtil.log("wx", "onResp type = ${resp.type}, errCode = ${resp.errCode}")
        if (resp is SendAuth.Resp) {
            val app = BCApplication.getInstance()
            app.wechatAuthPendingResult?.let {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) it.success(resp.code) else it.error(resp.errCode.toString(), resp.errStr, null)
            }
            app.wechatAuthPendingResult = null
        }
    }
}
