// Stand-in for the publisher SDK's OnCheckPackageListener (the publisher SDK is not rebuilt): told when a cheat tool is found.
package com.dropbox.mfsdk.myinterface;

public interface OnCheckPackageListener {
    void onDisable();
}
