package unnamed;

public class Page {
}
