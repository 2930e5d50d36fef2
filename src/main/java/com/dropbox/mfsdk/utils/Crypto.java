/*
 * Signs a parameter map: keys are turned into strings and sorted, the entries are joined into
 * key=value text, and the MD5 of that text is returned as 32 hex digits.
 */
package com.dropbox.mfsdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Crypto {
    /**
     * The signature of a map's entries: sorted by key, joined as key=value with '&', MD5 in
     * lower-case hex. {"b":"2","a":1} signs "a=1&b=2".
     */
    public static String sign(Map<?, ?> params) throws NoSuchAlgorithmException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // A signum of 1 reads the digest as a positive number, and %032x puts back the leading
        // zeros that BigInteger drops, so a digest that begins with a zero byte still gives 32
        // characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static TreeMap<String, Object> sorted(Map<?, ?> params) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // Keys become strings before sorting, so the keys 1 and "1" land on the same entry and
            // the value put last wins; a null key becomes "null".
            sorted.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return sorted;
    }
}
