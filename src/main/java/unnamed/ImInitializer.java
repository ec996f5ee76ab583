package unnamed;

/**
 * The IM data layer's start-up step, called once when ImData is built. No file of the app says what
 * it sets up beyond what ImData's constructor already does, so it does nothing more yet.
 */
public class ImInitializer {

    public static void init() {
    }
}
