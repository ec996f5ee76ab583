package unnamed;

public class VideoFileHelper {
}
