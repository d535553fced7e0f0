/*
 * Holds a license file name, an API key, a secret key and a license ID as mutable public static
 * strings.
 */
package com.sp.here.t.face;

public class Config {

    /**
     * 正式环境凭证文件名称
     */
    public static String licenseFileName = "idl-license.face-android";

    public static String apiKey ="YOUR_API_KEY";
    public static String secretKey ="YOUR_SECRET_KEY";

    /**  离线授权 **/
    public static String licenseID = "YOUR_LICENSE_ID";

}
