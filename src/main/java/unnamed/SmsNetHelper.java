package unnamed;

public class SmsNetHelper {
}
