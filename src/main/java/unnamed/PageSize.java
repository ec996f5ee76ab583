package unnamed;

public class PageSize {
}
