// Stand-in for the Facebook share SDK (the share service is not rebuilt): told how a share ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
