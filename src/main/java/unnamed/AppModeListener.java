/*
 * Callbacks for background and foreground changes, mode entry and exit, and startup stages; every
 * method defaults to doing nothing.
 */
package unnamed;

/**
 * 应用前后台、模式切换与启动阶段的通知, 只需实现关心的方法.
 */
public interface AppModeListener {
    default void enterBackground() {
    }

    default void enterForeground() {
    }

    default void onModeEnter() {
    }

    default void onModeExit() {
    }

    default void onDestroyFGService() {
    }

    default void onAppStarted() {
    }

    default void onAppReady() {
    }

    default void onLeave() {
    }
}
