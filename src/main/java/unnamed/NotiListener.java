package unnamed;

/**
 * The app center's notices under the names AppCenterFragment2 takes them: a sync of the apps,
 * an app's reminder removed or updated.
 */
public interface NotiListener extends AppNotiListener {
    void onNotiRemoved(String appId);

    void onNotiUpdated(String appId, String noti);

    default void onSyncRequested() {
    }

    @Override
    default void onAppsChanged() {
        onSyncRequested();
    }

    @Override
    default void onAppNotiChanged(String appId) {
        onNotiRemoved(appId);
    }

    @Override
    default void onAppNotiUpdated(String appId, String notiJson) {
        onNotiUpdated(appId, notiJson);
    }
}
