// Stand-in for the Facebook share SDK (the share service is not rebuilt): an error of the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
