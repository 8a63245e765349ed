package jp.evvetro.android.obfuscated.aws;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AWS Signature Version 4 for one request, signed in the Authorization header with temporary
 * (STS) credentials.
 */
public final class AwsSignedRequest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final URL url;
    private final String method;
    private final String service;
    private final String region;

    public AwsSignedRequest(final URL url, final String method, final String service, final String region) {
        this.url = url;
        this.method = method;
        this.service = service;
        this.region = region;
    }

    /**
     * Adds the headers that the signature covers (host, x-amz-date, x-amz-content-sha256 and, with
     * a session token, x-amz-security-token) to headers, and returns the Authorization value.
     *
     * @param headers request headers; the signed ones are added to it
     * @param query the request's query parameters, unencoded
     * @param payloadSha256 hex SHA-256 of the request body
     * @return value of the Authorization header
     */
    public String sign(final Map<String, String> headers, final Map<String, String> query, final String payloadSha256,
                       final String accessKey, final String secretKey, final String sessionToken) {
        final Date now = new Date();
        final String amzDate = utc("yyyyMMdd'T'HHmmss'Z'", now);
        final String dateStamp = utc("yyyyMMdd", now);

        // The Host header must be the one the HTTP client sends: the port is part of it unless
        // it is the scheme's default.
        String host = url.getHost();
        if (url.getPort() != -1 && url.getPort() != url.getDefaultPort()) {
            host = host + ":" + url.getPort();
        }
        headers.put("host", host);
        headers.put("x-amz-date", amzDate);
        headers.put("x-amz-content-sha256", payloadSha256);
        if (sessionToken != null && sessionToken.length() > 0) {
            headers.put("x-amz-security-token", sessionToken);
        }

        final TreeMap<String, String> sortedHeaders = new TreeMap<String, String>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sortedHeaders.put(header.getKey().toLowerCase(Locale.US), header.getValue().trim().replaceAll("\\s+", " "));
        }
        final StringBuilder canonicalHeaders = new StringBuilder();
        final StringBuilder signedHeaders = new StringBuilder();
        for (Map.Entry<String, String> header : sortedHeaders.entrySet()) {
            canonicalHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            signedHeaders.append(signedHeaders.length() == 0 ? "" : ";").append(header.getKey());
        }

        final TreeMap<String, String> sortedQuery = new TreeMap<String, String>();
        if (query != null) {
            for (Map.Entry<String, String> param : query.entrySet()) {
                sortedQuery.put(uriEncode(param.getKey()), uriEncode(param.getValue()));
            }
        }
        final StringBuilder canonicalQuery = new StringBuilder();
        for (Map.Entry<String, String> param : sortedQuery.entrySet()) {
            canonicalQuery.append(canonicalQuery.length() == 0 ? "" : "&")
                    .append(param.getKey()).append('=').append(param.getValue());
        }

        final String path = url.getPath() == null || url.getPath().isEmpty() ? "/" : url.getPath();
        final String canonicalRequest = method + "\n" + path + "\n" + canonicalQuery + "\n"
                + canonicalHeaders + "\n" + signedHeaders + "\n" + payloadSha256;

        final String scope = dateStamp + "/" + region + "/" + service + "/aws4_request";
        final String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(UTF8)));

        byte[] key = hmac(("AWS4" + secretKey).getBytes(UTF8), dateStamp);
        key = hmac(key, region);
        key = hmac(key, service);
        key = hmac(key, "aws4_request");
        final String signature = hex(hmac(key, stringToSign));

        return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    private static String utc(final String pattern, final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format.format(date);
    }

    /** RFC 3986 percent-encoding: all but the unreserved characters. */
    private static String uriEncode(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(final byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(final byte[] key, final String data) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
