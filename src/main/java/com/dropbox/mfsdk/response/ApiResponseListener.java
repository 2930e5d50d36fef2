/*
 * Adapts a NoHttp string response to a BaseResponse callback by first unwrapping an ApiResult
 * envelope. A success status hands the inner data string on for signature checking, any other
 * status goes to onFailure, and an unparseable body becomes code -99. It also shows the shared
 * progress dialog on start and hides it on failure and at finish when SdkState allows.
 */
package com.dropbox.mfsdk.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.state.SdkState;
import com.dropbox.mfsdk.utils.LogUtils;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class ApiResponseListener implements OnResponseListener<String> {

    private BaseResponse callback;

    public ApiResponseListener(BaseResponse callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
        if (MF.mProgressDialog != null && !MF.mProgressDialog.isShowing())
            MF.mProgressDialog.show();
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        LogUtils.e("response: ", response.get());
        ApiResult<String> apiResult;
        try {
            apiResult = JSON.parseObject(response.get(), new TypeReference<ApiResult<String>>(){});
            if (apiResult == null) {
                throw new JSONException("empty response");
            }
        }catch (Exception e){
            // A body that cannot be parsed as the envelope, or an empty one, is reported as code -99
            // with the parser message.
            callback.onFailed(-99, e.getMessage());
            return;
        }

        // callback is a raw BaseResponse and data is a String, so this picks the onSuccess(String)
        // overload, which parses and verifies the data rather than treating it as T. A null status
        // counts as failure.
        if (apiResult.status != null && apiResult.status.equals("success")) {
            callback.onSuccess(apiResult.data);
        } else {
            callback.onFailure(what, apiResult.messageCode, apiResult.data, apiResult.message);
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        LogUtils.e("onFailed:", what + "--------" + response.get());
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
        callback.onFailed(what, response.get());
    }

    @Override
    public void onFinish(int what) {
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
    }
}
