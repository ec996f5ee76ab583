package unnamed;

public class ThirdAppFactory {
}
