/*
 * Holds the video, action and photo strings of one face check.
 */
package unnamed;

/**
 * 人脸核验的参数: 视频、动作和照片(Base64).
 */
public class FaceVerifyParam {
    public String faceVideo;
    public String faceAction;
    public String faceImage;
}
