/*
 * Callback with no arguments, invoked after the user's own avatar upload completes.
 */
package unnamed;

/**
 * 本人头像上传完成.
 */
public interface ContactPhotoListener {
    void onPhotoUploaded();
}
