package com.dropbox.mfsdk.state;

/**
 * The SDK's process-wide state.
 */
public class SdkState {
    private static final SdkState instance = new SdkState();

    public static SdkState getInstance() {
        return instance;
    }

    /**
     * True while the SDK does not hold the shared dialog, so a listener may dismiss it. Nothing in
     * this build holds it.
     */
    public boolean canDismissDialog() {
        return true;
    }
}
