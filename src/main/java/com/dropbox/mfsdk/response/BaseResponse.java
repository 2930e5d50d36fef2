/*
 * Base callback that turns a JSON response into the type T named by the subclass and checks its
 * signature before reporting success. The concrete class must name T as a plain class in its
 * direct generic superclass, because onSuccess(String) and the VPN branch of onFailure both read
 * it by reflection.
 */
package com.dropbox.mfsdk.response;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseResponse<T> {
    /**
     * Removes the signature entry from the map, signs the remaining fields with Crypto.sign and
     * compares; a missing signature or any exception gives false.
     */
    private boolean verifySignature(Map fields) {
        try {
            String signature = (String) fields.get("signature");
            fields.remove("signature");
            String realSig = Crypto.sign(fields);
            return signature != null && signature.equals(realSig);
        } catch (Exception e) {
            LogUtils.e("IResponse", e.getMessage());
        }
        return false;
    }

    public void onFailure(int what, int code, String data, String msg) {
        // Only request id 6 with code 20200 parses data into T and goes to onVpnDisable; every
        // other pair falls back to onFailed with the code and message.
        if (what == 6 && code == 20200) {
            ParameterizedType superType = (ParameterizedType) this.getClass().getGenericSuperclass();
            Type[] actualTypeArguments = superType.getActualTypeArguments();
            T t = JSON.parseObject(data, (Class<T>) actualTypeArguments[0]);
            onVpnDisable(code, t, msg);
        } else {
            onFailed(code, msg);
        }
    }

    public void onVpnDisable(int code, T data, String msg) {

    }

    public void onFailed(int code, String msg) {
    }

    public abstract void onSuccess(T data);

    public void onSuccess(String response) {
        ParameterizedType superType = (ParameterizedType) this.getClass().getGenericSuperclass();
        Type[] actualTypeArguments = superType.getActualTypeArguments();
        T result = JSON.parseObject(response, (Class<T>) actualTypeArguments[0]);
        // Parsed again as a raw map for signing, so the body must be a JSON object; removing its
        // signature key does not touch result.
        Map resultSign = (Map) JSON.parse(response);
        if (verifySignature(resultSign))
            this.onSuccess(result);
        else {
            onFailed(-11, "signature error");
            Log.e("IResponse onFailed", "signature error");
        }
    }
}
