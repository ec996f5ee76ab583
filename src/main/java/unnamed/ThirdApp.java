package unnamed;

public class ThirdApp {
}
