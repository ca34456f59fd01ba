package beldetia.license;

/**
 * A component whose use needs a licence.
 */
public interface Licensable {

    /**
     * Sets the licence environment used by later licence checks.
     *
     * @param env licence environment
     */
    void setLicenseEnvironment(String env);

    /**
     * Returns true if a licence is available for this component.
     *
     * @return true if licensed
     */
    boolean isLicensed();
}
