package unnamed;

/**
 * HTTP GET, 2xx 时返回响应文本, 否则返回 null.
 */
public class HttpGetClient extends HttpPostClient {

    public String fetchText(String url, int timeout) {
        return request("GET", url, null, timeout, null, null);
    }
}
