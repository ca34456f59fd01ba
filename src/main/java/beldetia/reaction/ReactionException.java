package beldetia.reaction;

/**
 * Thrown when a reaction cannot be set up or performed.
 */
public class ReactionException extends Exception {

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public ReactionException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a cause.
     *
     * @param cause the cause
     */
    public ReactionException(Throwable cause) {
        super(cause);
    }
}
