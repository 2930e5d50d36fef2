/*
 * Abstract share-result callback with success, error and cancel handlers, plus an optional hook
 * that passes Activity results to a registered OnActivityResultCallback.
 */
package com.melnovo.morning.lib.sdk.share;

import android.content.Intent;

/**
 * 分享回调
 */

public abstract class ShareCallback {

    private OnActivityResultCallback onActivityResult;

    /**
     * 分享成功
     */
    public abstract void onSuccess(String msg);

    public abstract void onError(String errorString);

    public abstract void onCancel();

    public OnActivityResultCallback getOnActivityResult() {
        return onActivityResult;
    }

    public void setOnActivityResult(OnActivityResultCallback onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    /**
     * Forwards to the registered hook and returns its answer, or returns false when no hook has
     * been set.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(onActivityResult != null)
            return onActivityResult.onActivityResult(requestCode,resultCode,data);
        else
            return false;
    }

    /**
     * activity 内部回调回调
     */
    public interface OnActivityResultCallback{
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
