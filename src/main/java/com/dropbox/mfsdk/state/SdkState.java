package com.dropbox.mfsdk.state;

/**
 * The SDK's process-wide state.
 */
public class SdkState {
    private static final SdkState instance = new SdkState();

    /** True while the SDK itself holds the shared progress dialog open. */
    private volatile boolean holdingDialog;

    public static SdkState getInstance() {
        return instance;
    }

    /** True while the SDK does not hold the dialog, so a listener may dismiss it. */
    public boolean canDismissDialog() {
        return !holdingDialog;
    }
}
