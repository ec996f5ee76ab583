package unnamed;

public class PayApiClient {
}
