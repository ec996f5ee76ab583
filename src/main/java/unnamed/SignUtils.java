package unnamed;

public class SignUtils {
}
