package unnamed;

public class TransferAccountInfo {
}
