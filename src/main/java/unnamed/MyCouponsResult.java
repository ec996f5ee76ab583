package unnamed;

public class MyCouponsResult {
}
