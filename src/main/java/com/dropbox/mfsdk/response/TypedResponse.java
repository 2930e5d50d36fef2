package com.dropbox.mfsdk.response;

public class TypedResponse<T> extends BaseResponse<T> {
    // Parses the response into T after checking its signature
    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
    }

    /**
     * Successful typed results are ignored unless a subclass overrides this method.
     */
    @Override
    public void onSuccess(T data) {
    }
}
