package unnamed;

public class NewsMessage {
}
