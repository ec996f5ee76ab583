package unnamed;

/**
 * The step ImCoreManager runs after login, between the chat settings refresh and the message sync.
 * No file of the app says what it starts beyond those, so it does nothing more yet.
 */
public class ImStartupHelper {

    public static void init() {
    }
}
