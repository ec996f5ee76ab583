package unnamed;

public class PersonAppHelper {
}
