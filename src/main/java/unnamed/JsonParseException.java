package unnamed;

/**
 * A value could not be read or written as JSON.
 */
public class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }
}
