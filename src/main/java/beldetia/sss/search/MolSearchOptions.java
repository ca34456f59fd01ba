package beldetia.sss.search;

/**
 * Options of the substructure search that matches reaction templates. Of the typed settings only
 * order sensitivity changes the search; the others are kept for the callers that set them.
 * {@link #setOptions(String)} takes the options the search honours: <code>orderSensitive:y|n</code>,
 * <code>charge:d|i</code> and <code>isotope:d|i|e</code>.
 */
public class MolSearchOptions {

    /** Charges must be equal. */
    public static final int CHARGE_MATCHING_DEFAULT = 0;
    /** Charges are not compared. */
    public static final int CHARGE_MATCHING_IGNORE = 1;
    /** An isotope set on the query atom must be equal. */
    public static final int ISOTOPE_MATCHING_DEFAULT = 0;
    /** Isotopes are not compared. */
    public static final int ISOTOPE_MATCHING_IGNORE = 1;
    /** Isotopes are always compared, an unset one included. */
    public static final int ISOTOPE_MATCHING_EXACT = 2;

    private final int searchType;
    private boolean orderSensitive = false;
    private int doubleBondStereoMatchingMode = 0;
    private boolean markushEnabled = false;
    private int undefinedRAtom = 0;
    private boolean bridgingRAllowed = false;
    private int chargeMatching = CHARGE_MATCHING_DEFAULT;
    private int isotopeMatching = ISOTOPE_MATCHING_DEFAULT;

    /**
     * Creates options for a search type.
     *
     * @param searchType the search type
     */
    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Returns the search type.
     *
     * @return the search type
     */
    public int getSearchType() {
        return searchType;
    }

    /**
     * Sets whether hits that differ only in the order of their atoms are all reported.
     *
     * @param orderSensitive true to report every order
     */
    public void setOrderSensitiveSearch(boolean orderSensitive) {
        this.orderSensitive = orderSensitive;
    }

    /**
     * Returns whether hits that differ only in the order of their atoms are all reported.
     *
     * @return true if every order is reported
     */
    public boolean isOrderSensitiveSearch() {
        return orderSensitive;
    }

    /**
     * Sets the double bond stereo matching mode.
     *
     * @param mode the mode
     */
    public void setDoubleBondStereoMatchingMode(int mode) {
        this.doubleBondStereoMatchingMode = mode;
    }

    /**
     * Sets whether Markush structures are searched.
     *
     * @param markushEnabled true to enable
     */
    public void setMarkushEnabled(boolean markushEnabled) {
        this.markushEnabled = markushEnabled;
    }

    /**
     * Sets the handling of undefined R-atoms.
     *
     * @param undefinedRAtom the handling
     */
    public void setUndefinedRAtom(int undefinedRAtom) {
        this.undefinedRAtom = undefinedRAtom;
    }

    /**
     * Sets whether bridging R-groups are allowed.
     *
     * @param bridgingRAllowed true to allow
     */
    public void setBridgingRAllowed(boolean bridgingRAllowed) {
        this.bridgingRAllowed = bridgingRAllowed;
    }

    /**
     * Returns the charge matching mode.
     *
     * @return {@link #CHARGE_MATCHING_DEFAULT} or {@link #CHARGE_MATCHING_IGNORE}
     */
    public int getChargeMatching() {
        return chargeMatching;
    }

    /**
     * Returns the isotope matching mode.
     *
     * @return one of the ISOTOPE_MATCHING constants
     */
    public int getIsotopeMatching() {
        return isotopeMatching;
    }

    /**
     * Applies options given as <code>name:value</code> items separated by white space; null or
     * blank changes nothing.
     *
     * @param options the options string
     * @throws IllegalArgumentException for an unknown option name or value
     */
    public void setOptions(String options) {
        if (options == null || options.isBlank()) {
            return;
        }
        for (String item : options.trim().split("\\s+")) {
            String[] nameValue = item.split(":", 2);
            String value = nameValue.length == 2 ? nameValue[1] : "";
            if ("orderSensitive".equals(nameValue[0]) && value.matches("[yn]")) {
                orderSensitive = "y".equals(value);
            } else if ("charge".equals(nameValue[0]) && value.matches("[di]")) {
                chargeMatching = "i".equals(value) ? CHARGE_MATCHING_IGNORE : CHARGE_MATCHING_DEFAULT;
            } else if ("isotope".equals(nameValue[0]) && value.matches("[die]")) {
                isotopeMatching = "d".equals(value) ? ISOTOPE_MATCHING_DEFAULT
                        : "i".equals(value) ? ISOTOPE_MATCHING_IGNORE : ISOTOPE_MATCHING_EXACT;
            } else {
                throw new IllegalArgumentException("Unknown search option: " + item);
            }
        }
    }

    /**
     * Copies every setting but the search type into another options object.
     *
     * @param other the target
     */
    public void clonecopy(MolSearchOptions other) {
        other.orderSensitive = orderSensitive;
        other.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
        other.markushEnabled = markushEnabled;
        other.undefinedRAtom = undefinedRAtom;
        other.bridgingRAllowed = bridgingRAllowed;
        other.chargeMatching = chargeMatching;
        other.isotopeMatching = isotopeMatching;
    }
}
