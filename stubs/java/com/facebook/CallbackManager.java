// Stand-in for the Facebook share SDK (the share service is not rebuilt): where share results are routed.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
