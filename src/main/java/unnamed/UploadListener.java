package unnamed;

/**
 * Progress and outcome of a file upload, by upload id.
 */
public interface UploadListener {
    void onUploading(String fileId, long sent, long total);

    void onUploaded(String fileId, String resultCode, String resultDesc);

    void onError(String fileId, String resultCode, String resultDesc);
}
