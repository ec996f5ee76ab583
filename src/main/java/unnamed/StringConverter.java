package unnamed;

/**
 * Converts Strings forward and backward through a replaceable codec.
 */
public class StringConverter {

    /**
     * Shared by all callers. Replacing it affects every later conversion in the process.
     */
    private static StringCodec delegate = new DefaultStringCodec();

    /**
     * Converts a String forward using the current codec.
     *
     * @param data The string to convert using the delegate.
     * @return The converted string.
     */
    public static String convertForward(String data) {
        return delegate.encode(data);
    }

    /**
     * Converts a String backward using the current codec.
     *
     * @param data The string to convert using the delegate.
     * @return The converted string.
     */
    public static String convertBackward(String data) {
        return delegate.decode(data);
    }

    /**
     * Set the delegate to use for converting the Strings. Must implement {@link StringCodec}.
     * A null delegate is ignored.
     *
     * @param delegate The new codec to use.
     */
    public void setDelegate(StringCodec delegate) {
        if (delegate == null) {
            return;
        }
        StringConverter.delegate = delegate;
    }


}
