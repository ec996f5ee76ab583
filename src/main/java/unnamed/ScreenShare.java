package unnamed;

public class ScreenShare {
}
