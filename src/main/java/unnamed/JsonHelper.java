package unnamed;

/**
 * 同 JsonUtils.
 */
public class JsonHelper extends JsonUtils {
}
