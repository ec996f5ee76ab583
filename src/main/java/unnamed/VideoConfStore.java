package unnamed;

public class VideoConfStore {
}
