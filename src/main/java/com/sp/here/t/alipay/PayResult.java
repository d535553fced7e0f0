package com.sp.here.t.alipay;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果：resultStatus 为 "9000" 表示支付成功，result 为支付结果的内容。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
