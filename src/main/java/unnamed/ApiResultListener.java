/*
 * Callback that receives the ApiResult when a request finishes.
 */
package unnamed;

/**
 * 请求完成时收到结果.
 */
public interface ApiResultListener {
    void finish(ApiResult result);
}
