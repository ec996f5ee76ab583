package unnamed;

public class OverlayPermission {
}
