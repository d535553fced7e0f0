/*
 * Parses a JSON array string into a list of Area objects with fastjson; null or whitespace-only
 * input returns null, not an empty list.
 */
package com.sp.here.util;

import com.alibaba.fastjson.JSON;
import com.sp.here.mode.Area;

import java.util.List;

/**
 * @describe : 地址处理(省市区)
 */

public class NowadayLocation {
    public static List<Area> jsonToProvince(final String input) {
        List<Area> list=null;
        final int length = input == null ? 0 : input.trim().length();
        if (length > 0) {
            list= JSON.parseArray(input,Area.class);
        }
        return list;
    }

}
