/*
 * Sends HTTP requests through HttpURLConnection. Every public helper, and the GET subclass, ends
 * in request(). request() resets the stored status, configures the connection and writes any body.
 * It then reads the response, un-gzipping it when needed and decoding it as UTF-8. The three
 * fields belong to the instance and are overwritten by each call, so the getters describe only the
 * most recent request. The return value is the body for 2xx codes and null otherwise, so callers
 * that need a failure's details read getResponseCode, getResponseBody or getErrorMessage
 * afterwards.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP 请求. 2xx 时返回响应文本, 否则返回 null; 最近一次的响应码、响应体和错误信息可以取出.
 */
public class HttpPostClient {

    /**
     * Stays 0 when no status line was received, for example when the connection fails or the URL
     * is malformed.
     */
    private int responseCode;
    private String responseBody = "";
    private String errorMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String post(String url, byte[] body, int timeout, String contentType) {
        return postWithHeaders(url, body, timeout, contentType, null);
    }

    public String postEncodedBody(String url, String body, int timeout, String contentType) {
        // String.getBytes() with no argument encodes with the platform default charset, not
        // explicitly UTF-8.
        return post(url, body.getBytes(), timeout, contentType);
    }

    public String postWithHeaders(String url, byte[] body, int timeout, String contentType, Map<String, String> headers) {
        return request("POST", url, body, timeout, contentType, headers);
    }

    /** GET, 参数编码后加在地址后面 */
    public String getWithParams(String url, Map<String, Object> params, int timeout) throws Exception {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            char sep = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Keys and values are encoded as UTF-8. A null value goes through String.valueOf
                // and is sent as the text "null".
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                sep = '&';
            }
        }
        return request("GET", sb.toString(), null, timeout, null, null);
    }

    protected String request(String method, String url, byte[] body, int timeout, String contentType,
                             Map<String, String> headers) {
        // Resetting first means a failed call never reports the status or body of an earlier one.
        responseCode = 0;
        responseBody = "";
        errorMessage = "";
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(timeout);
            // The same timeout applies to connecting and to each read.
            con.setReadTimeout(timeout);
            con.setUseCaches(false);
            // Asks for gzip; the stream is unwrapped further down only when the server's
            // Content-Encoding says gzip.
            con.setRequestProperty("Accept-Encoding", "gzip");
            if (!TextUtils.isEmpty(contentType)) {
                con.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    con.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = con.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; the body
            // then stays "".
            InputStream in = responseCode >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bos.write(buf, 0, n);
                }
                in.close();
                responseBody = new String(bos.toByteArray(), "UTF-8");
            }
            // A non-2xx reply, e.g. a 404 with an error page, returns null, but its body is still
            // kept in responseBody.
            return responseCode >= 200 && responseCode < 300 ? responseBody : null;
        } catch (Exception e) {
            // The exception message can itself be null.
            errorMessage = e.getMessage();
            return null;
        } finally {
            if (con != null) {
                // Runs on both the success and the exception path, so every connection opened here
                // is released.
                con.disconnect();
            }
        }
    }
}
