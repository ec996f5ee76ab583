package unnamed;

public class UrlImageLoader {
}
