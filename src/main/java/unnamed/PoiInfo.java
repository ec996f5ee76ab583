package unnamed;

public class PoiInfo {
}
