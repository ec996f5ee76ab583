/*
 * An abstract base for errors during resolution, with two nested concrete kinds: one for a
 * detected loop and one for reaching the step limit. Each kind supplies a fixed message.
 */
package unnamed;

/**
 * Represents an error during resolution.
 */
public abstract class ResolutionException extends BaseException {

    private static final long serialVersion = 1L;

    /**
     * Protected, so only subclasses create instances, each passing its message on to
     * BaseException.
     */
    protected ResolutionException(final String message) {
        super(message);
    }

    /**
     * Represents a resolution loop error.
     */
    public static class ResolutionLoopException extends ResolutionException {

        private static final long serialVersionUID2 = 1L;

        public ResolutionLoopException() {
            super("Resolution loop detected");
        }
    }

    /**
     * Represents a maximum step error.
     */
    public static class MaxStepsException extends ResolutionException {

        private static final long serialVersionUID3 = 1L;

        public MaxStepsException() {
            super("Maxmimum steps reached");
        }
    }
}
