package unnamed;

public class Org {
}
