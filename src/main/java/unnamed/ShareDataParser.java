package unnamed;

public class ShareDataParser {
}
