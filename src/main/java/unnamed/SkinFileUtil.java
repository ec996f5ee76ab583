package unnamed;

public class SkinFileUtil {
}
