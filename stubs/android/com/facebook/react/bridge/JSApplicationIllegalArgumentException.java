// Stand-in for React Native's JSApplicationIllegalArgumentException (the RN runtime can't run off-device): a JS call with bad arguments.
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {

    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
