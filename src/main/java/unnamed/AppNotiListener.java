/*
 * Default methods chain into each other: an app list change runs reload and then refresh, an app
 * link counts as a list change, an opened app reaches onAppNotiChanged, and onAppNotiUpdate
 * forwards to onAppNotiUpdated. Implementers override only the end hooks.
 */
package unnamed;

/**
 * 应用中心的通知: 应用列表变化、应用被打开(其提醒随之变化)、应用关联变化、应用提醒更新.
 * 以 "LISTENER_APP_NOTI" 注册, 只需实现关心的方法.
 */
public interface AppNotiListener extends com.ralreno.oncon.receiver.OnNotiReceiver.NotiListener {
    /** 应用列表变化: 重新载入应用 */
    default void onAppsChanged() {
        onReloadRequested();
        onRefreshRequested();
    }

    default void onReloadRequested() {
    }

    default void onRefreshRequested() {
    }

    default void onAppOpened(String appId) {
        onAppNotiChanged(appId);
    }

    default void onAppLinked(String targetAppId, String updateAppId) {
        onAppsChanged();
    }

    default void onAppNotiChanged(String appId) {
    }

    default void onAppNotiUpdate(String appId, String notiJson) {
        onAppNotiUpdated(appId, notiJson);
    }

    default void onAppNotiUpdated(String appId, String notiJson) {
    }
}
