/*
 * Builds the value of an OAuth 1.0 Authorization header for a POST request. buildRequestHeader
 * collects the protocol parameters, and generateBaseString turns them into the string to sign. The
 * HMAC-SHA1 result is Base64-encoded and added as the signature. headerParamsToString then renders
 * every parameter after the "OAuth " prefix.
 */
package com.vellefen.plus.network.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class RequestUtil {

    public static class AccessTokenParams{
        public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
        public static final String USER_AGENT = "User-Agent";
        public static final String OAUTH_NONCE = "oauth_nonce";
        public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
        public static final String OAUTH_SIGNATURE = "oauth_signature";
        public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
        public static final String OAUTH_TOKEN = "oauth_token";
        public static final String OAUTH_VERSION = "oauth_version";
        public static final String X_AUTH_PASSWORD = "x_auth_password";
        public static final String X_AUTH_USERNAME = "x_auth_username";
        public static final String X_AUTH_MODE = "client_auth";
        public static final String OAUTH_CALLBACK = "oauth_callback";
    }

    public static final String OAUTH_SIGNATURE_METHOD = "HMAC-SHA1";
    public static final String OAUTH_HEADER_KEY = "Authorization";
    public static final String USER_AGENT = "User-Agent";
    public static final String OAUTH_VERSION = "1.0";
    public static final String DEFAULT_CHARSET = "utf8";
    public static final String HEADER_STRING_PREFIX = "OAuth ";

    public static String buildRequestHeader(String url,String mToken,String secret){
        RequestParams headerParams = new RequestParams();
        headerParams.add(AccessTokenParams.OAUTH_CONSUMER_KEY,"YOUR_CONSUMER_KEY");
        // The nonce is a random UUID and the timestamp is System.currentTimeMillis, so each call
        // yields a different base string and signature.
        headerParams.add(AccessTokenParams.OAUTH_NONCE,String.valueOf(UUID.randomUUID()));
        headerParams.add(AccessTokenParams.OAUTH_SIGNATURE_METHOD,OAUTH_SIGNATURE_METHOD);
        headerParams.add(AccessTokenParams.OAUTH_TIMESTAMP,String.valueOf(System.currentTimeMillis()));
        headerParams.add(AccessTokenParams.OAUTH_TOKEN,mToken);
        headerParams.add(AccessTokenParams.OAUTH_VERSION,OAUTH_VERSION);

        String baseStr = generateBaseString("POST",url,headerParams);
        // The signing key is the consumer secret, "&", then the token secret passed in. The
        // signature is added only after the base string is built, so it is not part of what gets
        // signed, but it does appear in the header.
        String base64Str = new BASE64Encoder().encode(HMACSHA1.getHmacSHA1(baseStr, "YOUR_CONSUMER_SECRET" + "&" + secret));
        headerParams.add(AccessTokenParams.OAUTH_SIGNATURE,base64Str);
        return HEADER_STRING_PREFIX + headerParamsToString(headerParams);
    }

    public static String headerParamsToString(RequestParams headerParams) {
        StringBuilder headerString = new StringBuilder();
        // Renders entries as key=value joined by ", " in the map's iteration order, with no
        // quoting or encoding. For example {a=1, b=2} gives "a=1, b=2".
        for (Map.Entry<String, Object> param : headerParams.entrySet()) {
            headerString.append(param.getKey())
                    .append("=")
                    .append(param.getValue())
                    .append(", ");
        }
        // Drops the trailing ", " left by the last entry; with no entries the builder stays empty
        // and nothing is trimmed.
        if (headerString.length() > 0){
            headerString.setLength(headerString.length() - 2);
        }
        return headerString.toString();
    }

    public static String generateBaseString(String methods,String url,RequestParams headerParams){
        StringBuilder baseStrBuilder = new StringBuilder();
        try {
            baseStrBuilder.append(methods)
                    .append("&")
                    .append(URLEncoder.encode(url, DEFAULT_CHARSET))
                    .append("&");
            int position = 0;
            // Keys are URL-encoded once and values twice, while the separators between pairs are
            // written already encoded as %3D and %26. Each value is cast to String, so a
            // non-String value throws ClassCastException.
            for (Map.Entry<String, Object> header : headerParams.entrySet()) {
                if (position != 0){
                    baseStrBuilder.append("%26");
                }
                baseStrBuilder.append(URLEncoder.encode(header.getKey(),DEFAULT_CHARSET))
                        .append("%3D")
                        .append(URLEncoder.encode(URLEncoder.encode((String) header.getValue(),DEFAULT_CHARSET),DEFAULT_CHARSET));
                position++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return baseStrBuilder.toString();
    }
}
