package unnamed;

/**
 * A type-150 message shown in the window at the top right (position "window-top-right").
 */
public class TopRightWindowMessage extends TopWindowMessage {
}
