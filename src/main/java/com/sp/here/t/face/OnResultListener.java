package com.sp.here.t.face;

/**
 * Success delivers a T to onResult, and failure delivers a FaceException to onError.
 */
public interface OnResultListener<T> {
    /**
     * 成功回调
     * @param result
     */
    void onResult(T result);

    /**
     * 失败回调
     * @param error
     */
    void onError(FaceException error);
}
