/*
 * Static string helpers: one splits a delimited string into a key-value map, one hex-encodes an
 * MD5 digest, and one cuts out the text between result tags.
 */
package com.baidu.roocontroller.utils;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {

    /**
     * 将字符串解析为kv对
     *
     * @param str 需要解析的字符串
     * @param split1 第一级分隔符
     * @param split2 第二级分隔符
     * @return 返回kv对
     */
    public static Map<String, String> getStrMap(String str, String split1, String split2) {
        Map<String, String> paramsMap = new HashMap<>();
        // Null or empty input returns an empty map.
        if (!TextUtils.isEmpty(str)) {

            // split treats both separators as regular expressions, so a separator such as | or .
            // must be escaped by the caller. Example: a=1&b=&c split on & and = gives a→1, b→empty
            // and c→empty. a=1=2 splits into three parts and is skipped. A repeated key keeps its
            // last value.
            String[] keyValuePair = str.split(split1);
            for (String pair : keyValuePair) {

                String[] kv = pair.split(split2);
                if (kv.length == 2) {
                    paramsMap.put(kv[0], kv[1]);
                } else if (kv.length == 1) {
                    paramsMap.put(kv[0], "");
                }
            }
        }
        return paramsMap;
    }

    public static String getStringMD5(String string) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] bytes = string.getBytes();
            md.update(bytes, 0, bytes.length);
            // Signum 1 keeps the 128-bit digest non-negative. toString(16) omits leading zeros, so
            // a short result is padded by the loop below.
            resultString = new BigInteger(1, md.digest()).toString(16);
            // 不足16位时前面补0
            while (resultString.length() < 16) {
                resultString = "0" + resultString;
            }
        } catch (NoSuchAlgorithmException e) {
            resultString = "";
        }
        return resultString;
    }

    /**
     * 截取返回数据中 <result> 和 </result> 中间的字符串
     *
     * @param str 返回数据字符串
     * @return 返回截取后的字符串
     */
    public static String yunjinSplitContent(String str) {
        String key_result = "<result>";
        String key_result_end = "</result>";
        // Without a start tag, the string is returned unchanged. With one, the text from just
        // after the tag up to the first end tag is returned; for example, x<result>ok</result>
        // gives ok.
        int start_offset = str.indexOf(key_result);
        if (start_offset >= 0) {
            int end_offset = str.indexOf(key_result_end);
            str = str.substring(start_offset + key_result.length(), end_offset);
        }
        return str;
    }

}
