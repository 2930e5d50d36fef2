// Stand-in for the publisher SDK's MFHostType (the publisher SDK is not rebuilt): the SDK's server line.
package com.dropbox.mfsdk.enums;

public enum MFHostType {
    pro_hk,
    verify_tw
}
