package com.sp.here.t.face;

import java.io.File;
import java.util.Map;

/**
 * The same request parameters are exposed in three forms: a JSON string, string pairs and files.
 */
public interface RequestParams {

    /**
     *
     * @return  JSON 字符串形式的参数
     */
    String getJsonParams();

    /**
     *
     * @return  键值对形式的数据
     */
    Map<String, String> getStringParams();

    /**
     *
     * @return  文件形式的参数
     */
    Map<String, File> getFileParams();
}
