/*
 * Two helpers that drain an InputStream into a String using the platform default charset; read
 * errors are printed, and whatever was read so far is returned.
 */
package com.sp.here.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpUtils {
    /**
     * 将InputStream转换成String
     */
    public static String getResponseString(InputStream in) {
        // Lines are joined with no separator, so line breaks are dropped: "a\nb" comes back as
        // "ab".
        StringBuffer buffer = new StringBuffer();
        String line = ""; //每行的字符串
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    public static String readStreamToString(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            // Copies raw bytes in 1 KB chunks and then closes the caller's stream; an empty stream
            // yields an empty string.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toString();
    }

}
