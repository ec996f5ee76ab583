package unnamed;

public class WatermarkHelper {
}
