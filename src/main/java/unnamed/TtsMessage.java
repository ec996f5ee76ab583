package unnamed;

/**
 * A message that the voice broadcast can read aloud.
 */
public interface TtsMessage {
    /** True when the message carries text to be spoken. */
    boolean isSpeakable();
}
