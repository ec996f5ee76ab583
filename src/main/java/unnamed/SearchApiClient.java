package unnamed;

public class SearchApiClient {
}
