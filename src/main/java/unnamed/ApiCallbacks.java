/*
 * Namespace for API callback interfaces. The nested one carries no result and only signals
 * completion.
 */
package unnamed;

/**
 * 接口调用的回调.
 */
public interface ApiCallbacks {

    /** 控制器的请求完成时调用 */
    interface ControllerCallback {
        void onComplete();
    }
}
