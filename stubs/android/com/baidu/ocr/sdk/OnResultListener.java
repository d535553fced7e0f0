// Stand-in for the Baidu OCR SDK's OnResultListener (the OCR SDK is not served): the outcome of an OCR SDK call.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
