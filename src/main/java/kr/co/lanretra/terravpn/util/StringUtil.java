package kr.co.lanretra.terravpn.util;

import org.json.JSONObject;

public class StringUtil {

    /**
     * The value under key as text, or "" when the key is missing or null, so callers can compare
     * it without a null check.
     */
    public static String getStr(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
