package unnamed;

/**
 * Loads faces into views; see ImageLoader.loadFace.
 */
public class FaceImageLoader extends ImageLoader {
}
