package unnamed;

public class PayTo {
}
