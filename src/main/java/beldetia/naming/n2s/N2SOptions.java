/*
 * Carries the settings for name-to-structure conversion as public mutable fields with their
 * defaults, along with a list of property filters; callers set the fields directly.
 */
package beldetia.naming.n2s;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class N2SOptions implements Cloneable {
    public enum OnOffDefault {
        On, Off, Default;
        /**
         * Maps a boolean to On or Off; Default is never produced here.
         */
        public static OnOffDefault create(boolean value) {
            return value ? On : Off;
        }
    }

    // OCR correction
    public boolean ocrCorrection = false;
    public boolean ocrCorrectionAdvanced = false;
    public boolean dataMining = false;

    /**
     * Boxed so that it may also be null, unlike the primitive flags.
     */
    public Boolean systematic = null;
    public OnOffDefault opsin = OnOffDefault.Off;
    public boolean common = true;
    public boolean candidate = false;
    public OnOffDefault convertElements = OnOffDefault.On;
    public boolean convertIons = true;
    public boolean convertExplicitIons = true;
    public boolean convertGroups = true;
    public boolean specificOnly = false;
    public Ambiguity.Settings ambiguitySettings = new Ambiguity.Settings(5);
    public boolean useRGroupAttachments = false;
    public boolean expectGroup = false;
    public boolean casNames = true;
    public boolean casNumbers = true;
    public boolean ECNumbers = true;
    public boolean valenceCheck = true;
    public String userDictPath = null;
    public String webservice = null;
    public boolean detectFormulas = false;
    public String termDictionary = null;
    public String excludeList = null;

    public boolean displayEnglish = false;
    public boolean exemplified = false;

    public List<Filter> filters = new ArrayList<N2SOptions.Filter>(2);

    /**
     * Pairs a property name with a compiled regular expression.
     */
    public static class Filter {
        String property;
        Pattern regex;
        public Filter(String property, Pattern regex) {
            this.property = property;
            this.regex = regex;
        }
    }

    /**
     * Object.clone is shallow: the clone shares the filters list and the ambiguitySettings object
     * with the original, so adding a filter to one shows up in both.
     */
    @Override
    public N2SOptions clone() {
        try {
            return (N2SOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Cannot happen, implements Cloneable", e);
        }
    }

    /**
     * Replaces the settings object instead of changing it, so a clone made earlier keeps its own
     * settings.
     */
    public void setAmbiguous(int ambiguous) {
        ambiguitySettings = new Ambiguity.Settings(ambiguous);
    }

}
