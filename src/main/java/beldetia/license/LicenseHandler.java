/*
 * STAND-IN for the licence system, which is not rebuilt here. It holds no licence: isLicensed
 * always answers false and checkLicense always throws LicenseException. Nothing can make it pass.
 */
package beldetia.license;

/**
 * Stand-in licence handler: every product is unlicensed in every environment.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    /**
     * Returns the shared handler.
     *
     * @return the handler
     */
    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether the product is licensed in the environment; always false here.
     *
     * @param product     product name
     * @param environment licence environment
     * @return false
     */
    public boolean isLicensed(String product, String environment) {
        return false;
    }

    /**
     * Checks the licence of the product; always fails here.
     *
     * @param product     product name
     * @param environment licence environment
     * @throws LicenseException always
     */
    public void checkLicense(String product, String environment) throws LicenseException {
        throw new LicenseException("No valid license for " + product + " in environment " + environment + ".");
    }
}
