/*
 * Forwards the raw response body to BaseResponse.onSuccess(String), so signature checks apply but
 * no envelope is unwrapped. It never shows the progress dialog; it only dismisses it after each
 * outcome and at finish when SdkState allows.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.state.SdkState;
import com.dropbox.mfsdk.utils.LogUtils;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class DialogResponseListener implements OnResponseListener<String> {

    private BaseResponse callback;

    public DialogResponseListener(BaseResponse callback) {
        this.callback = callback;
    }

    /**
     * Called after success, after failure and at finish, so dismissal may be attempted twice for
     * one request.
     */
    public void dismissProgress(){
        if (MF.mProgressDialog != null && SdkState.getInstance().canDismissDialog()) {
            MF.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        LogUtils.e("response: ", response.get());
        callback.onSuccess(response.get());
        dismissProgress();
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        callback.onFailed(what, response.get());
        dismissProgress();
    }

    @Override
    public void onFinish(int what) {
        dismissProgress();
    }

}
