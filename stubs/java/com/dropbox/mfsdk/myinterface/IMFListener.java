// Stand-in for the publisher SDK's IMFListener (the publisher SDK is not rebuilt): the SDK's results, keyed by
// type (1 init, 2 login, 3 pay, 4 logout, 5 permission).
package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

public interface IMFListener {
    void onSuccess(int type, String msg);

    void onFailed(int type, int messageCode, String message);

    void onPurchasesUpdate(Purchase purchase, int orderType);

    void onQuit(int type, String msg);
}
