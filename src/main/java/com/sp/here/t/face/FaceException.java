package com.sp.here.t.face;

/**
 * 人脸识别请求失败：错误码和错误信息
 */
public class FaceException extends Exception {
    private int errorCode;

    public FaceException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
