// Stand-in for the publisher SDK's ShareCallback (the publisher SDK is not rebuilt): how a share ended.
package com.dropbox.mfsdk.myinterface;

public interface ShareCallback {
    void onSuccess();

    void onFailure(String msg);

    void onCancel();
}
