package unnamed;

public class SelectedImageCache {
}
