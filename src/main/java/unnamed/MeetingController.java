package unnamed;

/**
 * Conferences booked through the meeting server, whose HTTPS address comes from the server config.
 */
public class MeetingController {
    public static String commonHttpsUrl;
}
