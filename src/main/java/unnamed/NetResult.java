package unnamed;

public class NetResult {
}
