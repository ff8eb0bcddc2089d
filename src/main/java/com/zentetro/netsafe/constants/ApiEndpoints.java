/*
 * Holds header names and endpoint URLs as plain static strings. The derived URLs are joined from
 * apiBaseUrl once, at class initialization, so reassigning apiBaseUrl later does not move them.
 */
package com.zentetro.netsafe.constants;

public class ApiEndpoints {

    public static String authHeaderName = "Authorization";
    public static String authTokenHeaderName = "X-Yolo-Auth";

    public static String apiBaseUrl = "https://api-one.example/v1";

    public static String visitorLoginUrl = apiBaseUrl + "/login/visitor";

    public static String serverConfigUrl = apiBaseUrl + "/cfg/ssv3";


    public static String blockWhiteListUrl = apiBaseUrl + "/goddo/block_white_list";
    /**
     * An absolute URL on a separate host, so it does not follow apiBaseUrl.
     */
    public static String addBlockWhiteUidUrl = "https://api-two.example/v1/goddo/add_block_white_uid";



}
