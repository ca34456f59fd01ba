package beldetia.license;

/**
 * Thrown when a licensed component is used without a licence.
 */
public class LicenseException extends RuntimeException {

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public LicenseException(String message) {
        super(message);
    }
}
