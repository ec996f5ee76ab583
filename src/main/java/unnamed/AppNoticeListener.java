package unnamed;

/**
 * The app center's notices under the names AppCenterNewFragment takes them: the apps to
 * refresh, an app's reminder removed or changed.
 */
public interface AppNoticeListener extends AppNotiListener {
    void onNotiRefresh();

    void onNotiRemoved(String appId);

    void onNotiChanged(String appId, String noti);

    @Override
    default void onAppsChanged() {
        onNotiRefresh();
    }

    @Override
    default void onAppNotiChanged(String appId) {
        onNotiRemoved(appId);
    }

    @Override
    default void onAppNotiUpdated(String appId, String notiJson) {
        onNotiChanged(appId, notiJson);
    }
}
