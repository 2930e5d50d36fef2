/*
 * Passes the raw body straight to BaseResponse.onSuccess(String), so the whole response must be
 * the signed object, unlike ApiResponseListener, which unwraps an envelope first. It shows the
 * shared progress dialog at start and dismisses it after success, after failure and at finish,
 * each time only when SdkState allows.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.state.SdkState;
import com.dropbox.mfsdk.utils.LogUtils;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class SimpleResponseListener implements OnResponseListener<String> {

    private BaseResponse callback;

    public SimpleResponseListener(BaseResponse callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
        if (MF.mProgressDialog != null && !MF.mProgressDialog.isShowing()) {
            MF.mProgressDialog.show();
        }
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        LogUtils.e("response: ", response.get());
        //如果想处理错误请自行处理这里面的逻辑;
        callback.onSuccess(response.get());
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // NoHttp's request id arrives here as the code argument, and the raw body arrives as the
        // message.
        callback.onFailed(what, response.get());
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFinish(int what) {
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
    }
}
