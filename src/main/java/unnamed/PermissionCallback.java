package unnamed;

/**
 * Result of a runtime permission request made through DeviceUtils.
 */
public interface PermissionCallback {
    void onPermissionGranted(String[] permissions);

    /**
     * Most callers only act on a grant; a denial is then dropped.
     */
    default void onDenied(String[] permissions) {
    }
}
