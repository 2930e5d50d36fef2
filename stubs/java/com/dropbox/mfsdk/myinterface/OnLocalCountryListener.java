// Stand-in for the publisher SDK's OnLocalCountryListener (the publisher SDK is not rebuilt): the country of the device.
package com.dropbox.mfsdk.myinterface;

import com.dropbox.mfsdk.entry.CountryInfo;

public interface OnLocalCountryListener {
    void onSuccess(CountryInfo info);

    void onFailure(String msg);
}
