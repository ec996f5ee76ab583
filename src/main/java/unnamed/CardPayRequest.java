package unnamed;

/**
 * An order a web page asks to refund; the same parameters and password as a payment.
 */
public class CardPayRequest extends WalletPayRequest {
}
