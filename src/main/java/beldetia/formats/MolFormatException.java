package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a molecule cannot be read from its source.
 */
public class MolFormatException extends IOException {

    /**
     * Creates the exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
