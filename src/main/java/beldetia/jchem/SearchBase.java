/*
 * Turns command-line arguments for a molecular search into search options, an optional target
 * standardizer and an ignore-error flag, and holds the help text for the options it accepts.
 * setParameters works in three stages. First, search-type arguments go to initSearchType, which
 * may replace the options object. Next, each "--name:value" argument is applied to the options
 * returned by getSearchOptions. Last, the arguments left over go to a CLQ for the -S and -g
 * lookups and are returned to the caller. Subclasses hold the options object behind the two
 * abstract accessors, and the static initializer builds the help strings once when the class
 * loads.
 */
package beldetia.jchem;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.standardizer.Standardizer;
import beldetia.util.CLQ;
import beldetia.util.standardizer.StandardizerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Until a subclass calls setParameters, clq, targetStandardizer and ignoreError keep their
 * defaults of null, null and false.
 */
public abstract class SearchBase implements SearchConstants {
    /**
     * Read once in the static initializer; every help string uses it to join its lines, so the
     * text breaks lines in the platform's native way when printed.
     */
    protected static final String LINE_SEP;
    /**
     * Built as the concatenation of two large parts in the static initializer.
     */
    public static final String searchOptionsHelp;
    /**
     * Help for the query and target absolute stereo flags only.
     */
    public static final String absoluteStereoHelp;
    /**
     * Same flags as absoluteStereoHelp, plus notes on database mode and the extra
     * --DBAbsoluteStereo option.
     */
    public static final String absoluteStereoDBIncludedHelp;
    /**
     * Null unless -S/--standardize was given. It is then built from a file when the value names an
     * existing file, otherwise from the value text itself.
     */
    protected Standardizer targetStandardizer;
    /**
     * Reassigned on every setParameters call: true only when -g/--ignore-error is among the
     * leftover arguments.
     */
    protected boolean ignoreError = false;
    /**
     * Null before setParameters. Afterwards it parses only the arguments that neither the
     * search-type stage nor setOption consumed.
     */
    protected CLQ clq = null;
    /**
     * Starts at 2 and is changed only by initSearchType: to COUNTHITS for value "c", to 3 for a
     * value starting with "i", and otherwise to whatever the new MolSearchOptions reports.
     */
    protected int searchType = 2;
    /**
     * Marks a count-only run. The options object built for it still uses type 2, so this value
     * exists only in the searchType field.
     */
    protected static final int COUNTHITS = 100;
    /**
     * Only read together with the "i" search type. It stays 0.3 unless a number follows that type
     * value, as parsed in initSearchType.
     */
    protected float dissimilarityThreshold = 0.3f;
    /**
     * Set by any argument starting with "-t" or "--t:", even one whose form initSearchType ignores
     * without changing anything.
     */
    protected boolean searchTypeSet = false;

    /**
     * Read by setParameters after the search-type stage, so it must return the object that
     * initSearchType may just have stored.
     */
    protected abstract MolSearchOptions getSearchOptions();

    /**
     * Called by initSearchType with a fresh options object, and again by setParameters after all
     * "--" options are applied.
     */
    protected abstract void setSearchOptions(MolSearchOptions searchOptions);

    /**
     * Returns the arguments that were neither a search type nor an option accepted by setOption;
     * this is the same array handed to CLQ. Throws IllegalArgumentException when -S has no value,
     * and passes on whatever the Standardizer constructors, the standardizer check or threshold
     * parsing throw.
     */
    public String[] setParameters(String[] argsInput) throws Exception {
        // Works on a copy, so the loop and initSearchType read a private array; nothing here
        // writes to the caller's array.
        String[] args = argsInput.clone();
        ArrayList<String> notSearchTypeOptions = new ArrayList<>();

        for(int argumentIndex = 0; argumentIndex < args.length; ++argumentIndex) {
            String s = args[argumentIndex];
            // Long options such as "--tautomerSearch:y" fall through to the next stage, because
            // "--t:" needs the colon directly after the t. By contrast, any argument starting "-t"
            // is consumed here and never reaches setOption or CLQ.
            if (!s.startsWith("-t") && !s.startsWith("--t:")) {
                notSearchTypeOptions.add(s);
            } else {
                // The first 't' sits at index 1 for "-t…" and at index 2 for "--t:…", so
                // initSearchType always gets the position just before the separator.
                this.initSearchType(args, argumentIndex, s.indexOf('t'));
                this.searchTypeSet = true;
            }
        }

        // Fetched only after every search-type argument was handled. Options set on it below
        // therefore survive; setting them before the loop would lose them whenever initSearchType
        // replaced the object.
        MolSearchOptions mso = this.getSearchOptions();
        ArrayList<String> notHandledOptions = new ArrayList<>();
        Iterator<String> iterator = notSearchTypeOptions.iterator();

        while(iterator.hasNext()) {
            String s = iterator.next();
            // Single-dash arguments such as -S or -g never reach setOption; they are kept for CLQ.
            if (!s.startsWith("--")) {
                notHandledOptions.add(s);
            } else {
                // For example, "--charge:e" yields name "charge" and value "e", and
                // "--orderSensitive" yields value "".
                String[] nameValue = this.splitNV(s);

                try {
                    // An option that setOption rejects with IllegalArgumentException is not an
                    // error at this stage. It is kept for CLQ and the subclass; any other
                    // exception propagates.
                    mso.setOption(nameValue[0], nameValue[1]);
                } catch (IllegalArgumentException e) {
                    notHandledOptions.add(s);
                }
            }
        }

        // Stores the options with every accepted "--" option applied.
        this.setSearchOptions(mso);
        String[] argumentsToHandle = new String[notHandledOptions.size()];
        notHandledOptions.toArray(argumentsToHandle);
        // CLQ sees only the leftovers, so search-type and accepted "--" options cannot clash with
        // the lookups below.
        this.clq = new CLQ(argumentsToHandle, (String)null);
        CLQ.Parameter parameter = this.clq.lookup("-S", "--standardize", "", 2, false, false);
        if (parameter != null) {
            String stconfig = parameter.getString();
            // The flag given with nothing usable after it is an error rather than being silently
            // ignored.
            if (stconfig == null) {
                throw new IllegalArgumentException("error: no standardizer configuration supplied after -S/--standardize");
            }

            File file = new File(stconfig);
            // For "-S rules.xml", the file is loaded if it exists. Otherwise the same text is
            // passed as the configuration itself, so a mistyped path is read as a configuration
            // string.
            this.targetStandardizer = file.exists() ? new Standardizer(file) : new Standardizer(stconfig);
            // Checks the new standardizer before anything uses it.
            StandardizerUtil.checkStandardizer(this.targetStandardizer);
        }

        // Only presence counts; no value is read.
        this.ignoreError = this.clq.lookup("-g", "--ignore-error", "", 1, false, false) != null;
        return argumentsToHandle;
    }

    /**
     * Accepts a type only when ':' or '=' follows the t directly and at least one character
     * follows the separator. "-t:c" selects counting, while "-tx" or a bare "-t:" leaves
     * searchType and the options unchanged.
     */
    protected void initSearchType(String[] arguments, int argumentIndex, int positionOfTOption) {
        String argument = arguments[argumentIndex];
        // For "-t:", positionOfTOption is 1 and the length is 3, so 1 < 1 fails. For "-t:s", 1 < 2
        // passes.
        if (positionOfTOption < argument.length() - 2) {
            char c = argument.charAt(positionOfTOption + 1);
            if (c == ':' || c == '=') {
                MolSearchOptions searchOptions;
                String value = argument.substring(positionOfTOption + 2);
                // Must match exactly; "cx" falls through to the last branch and reaches setOption.
                if ("c".equals(value)) {
                    searchOptions = new MolSearchOptions(2);
                    this.searchType = COUNTHITS;
                } else if (value.startsWith("i")) {
                    searchOptions = new MolSearchOptions(3);
                    this.searchType = 3;
                    // The character right after the i is skipped. For "-t:i:0.2",
                    // positionOfTOption + 4 is 5, the length 8 exceeds it, and substring(5) is
                    // "0.2". "-t:i" or "-t:ix" keeps the default 0.3, and non-numeric text throws
                    // NumberFormatException out of setParameters.
                    if (argument.length() > positionOfTOption + 4) {
                        this.dissimilarityThreshold = Float.parseFloat(argument.substring(positionOfTOption + 4));
                    }
                } else {
                    // MolSearchOptions interprets every other type value through its "t" option,
                    // and searchType is read back from it so the field matches what it chose.
                    searchOptions = new MolSearchOptions(2);
                    searchOptions.setOption("t", value);
                    this.searchType = searchOptions.getSearchType();
                }

                // Replaces the whole options object, so settings on the previous one are not
                // carried over; with several -t arguments the last accepted one wins.
                this.setSearchOptions(searchOptions);
            }
        }
    }

    /**
     * Drops the leading "--" and splits at the first colon only: "--a:b:c" gives name "a" and
     * value "b:c". Without a colon the value is "".
     */
    private String[] splitNV(String s) {
        int colonIndex = s.indexOf(':');
        String[] result = new String[2];
        if (colonIndex == -1) {
            result[0] = s.substring(2);
            result[1] = "";
        } else {
            result[0] = s.substring(2, colonIndex);
            result[1] = colonIndex == s.length() ? "" : s.substring(colonIndex + 1);
        }

        return result;
    }

    static {
        // Must run before the help strings below, which all use LINE_SEP.
        LINE_SEP = System.getProperty("line.separator");
        // First half of the option help, ending with the --HCountMatching heading whose value list
        // follows in the second part.
        String optionsHelpPart = "--orderSensitive              Switches on order sensitive search" + LINE_SEP + "--tautomerSearch:d/y/is/n     Tautomer search mode: d - default, y - on, is - on with" + LINE_SEP + "\t\t\t       ignore stereo information in tautomer regions, n - off." + LINE_SEP + "                              When set to d, tautomer search is off," + LINE_SEP + "                              except in case of duplicate search in" + LINE_SEP + "                              a tautomer duplicate database table." + LINE_SEP + "--exactAtomMatching:y/n       Exact atom matching (y) or not (n). Default is n." + LINE_SEP + "                              (Deprecated.)" + LINE_SEP + "--exactQueryAtomMatching:y/n  Exact query atom matching (y) or not (n)." + LINE_SEP + "                              Default is n (except in case of duplicate search)." + LINE_SEP + "--exactBondMatching:y/n       Exact bond matching (y) or not (n)." + LINE_SEP + "                              Default is n (except in case of duplicate search)." + LINE_SEP + "--exactRadicalMatching:y/n    Exact radical matching (y) or not (n)." + LINE_SEP + "                              Default is n. (--radical is preferred instead.)" + LINE_SEP + "--exactIsotopeMatching:y/n    Exact isotope matching (y) or not (n)." + LINE_SEP + "                              Default is n. (--isotope is preferred instead.)" + LINE_SEP + "--exactChargeMatching:y/n     Exact charge matching (y) or not (n)." + LINE_SEP + "                              Default is n. (--charge is preferred instead.)" + LINE_SEP + "--charge:d/e/i                Charge matching mode: d - default," + LINE_SEP + "                              e - exact, i - ignore" + LINE_SEP + "                              --charge:i forces --implicitHMatching:i in case of" + LINE_SEP + "                              duplicate search" + LINE_SEP + "--isotope:d/e/i               Isotope matching mode: d - default," + LINE_SEP + "                              e - exact, i - ignore" + LINE_SEP + "--radical:d/e/i               Radical matching mode: d - default," + LINE_SEP + "                              e - exact, i - ignore" + LINE_SEP + "--valence:d/i                 Valence matching mode: d - default, i - ignore" + LINE_SEP + "--vagueBond:n/h/1/2/3/4       Vague handling of bond types:" + LINE_SEP + "                               n - off" + LINE_SEP + "                               h - half: handling of certain 5-membered ambiguous" + LINE_SEP + "                                   aromatic rings like [C,N]1C=CC=C1 (default" + LINE_SEP + "                                   from version 15.9.14)" + LINE_SEP + "                               1 - handling of certain 5-membered ambiguous" + LINE_SEP + "                                   aromatic rings like [C,N]1C=CC=C1 and 1-atom-long" + LINE_SEP + "                                   aromatic ring ligands and bridging bonds" + LINE_SEP + "                                   between two aromatic rings (default in versions" + LINE_SEP + "                                   prior to 15.9.14)" + LINE_SEP + "                               2 - all single and double ring bonds" + LINE_SEP + "                                   match aromatic" + LINE_SEP + "                               3 - all single and double bonds" + LINE_SEP + "                                   match aromatic " + LINE_SEP + "                               4 - ignore all bond types" + LINE_SEP + "--completeHG:y/n              Sets if only such structures can match on a " + LINE_SEP + "                              homology group that form an entire group. (e.g. " + LINE_SEP + "                              alkyl can't match on a cycloalkyl). default:y" + LINE_SEP + "--chekSpHyb                   Switch on sp hybridization checking." + LINE_SEP + "--mix:d/i                     Handling of com, mix and for brackets: d - default," + LINE_SEP + "                                i - ignore" + LINE_SEP + "--polymer:d/i                 Handling of polymer brackets: d - default," + LINE_SEP + "                                i - ignore" + LINE_SEP + "--endGroupMatching:y/n        Polymer end groups must match: y - yes," + LINE_SEP + "                                n - no (default: yes)" + LINE_SEP + "--transformMonomer:y/n        Polymer in their source based representation" + LINE_SEP + "                              are transformed to structure based : y - yes," + LINE_SEP + "                                n - no (default: yes)" + LINE_SEP + "--phaseShift:y/n              Polymers match the phase shifted variant:" + LINE_SEP + "                              y - yes, n - no (default: yes)" + LINE_SEP + "--copolymerMatching:y/n       Polymers in copolymers can only be matched by" + LINE_SEP + "                              copolymers: y-yes, n-no (default: no)" + LINE_SEP + "--homologyNarrowTranslation:n/a/m  Query homology pseudo atoms are matching" + LINE_SEP + "                              on the represented group or only on pseudo: " + LINE_SEP + "                              n - none, a - all, m - marked atoms only  " + LINE_SEP + "                              (default: none)" + LINE_SEP + "--homologyBroadTranslation:n/a/m  If specific atoms can match target  " + LINE_SEP + "                              homology atoms: " + LINE_SEP + "                              n - none, a - all, m - marked atoms only  " + LINE_SEP + "                              (default: none)" + LINE_SEP + "--doubleBondStereo:N/M/A      Double bond stereo Matching mode: None/Marked/All" + LINE_SEP + "                              Default is M (marked)." + LINE_SEP + "--stereoSearchType:s/i/e/d/a  Sets the stereo search type." + LINE_SEP + "                              Possible values:" + LINE_SEP + "                                s - stereo specific searching (default)" + LINE_SEP + "                                i - ignore stereo" + LINE_SEP + "                                e - exact stereo" + LINE_SEP + "                                d - diastereomer search" + LINE_SEP + "                                a - enantiomer search" + LINE_SEP + "--stereoModel:d/l/g/c         Sets the used stereo model (for tetrahedral and " + LINE_SEP + "                              double bond stereo). Possible values: d - default," + LINE_SEP + "                              l - local, g - global, c - comprehensive" + LINE_SEP + "--ignoreTetrahedralStereo:y/n Option for ignoring tetrahedral stereo " + LINE_SEP + "                              during searching: y - yes (ignore), n - no" + LINE_SEP + "                              (default: no)" + LINE_SEP + "--ignoreDoubleBondStereo:y/n  Option for ignoring double bond stereo during " + LINE_SEP + "                              searching: y - yes (ignore), n - no" + LINE_SEP + "                              (default: no)" + LINE_SEP + "--ignoreCumuleneOrRingCisTransStereo:y/n      Option for ignoring cumulene " + LINE_SEP + "                              or ring cis-trans stereo during " + LINE_SEP + "                              searching: y - yes (ignore), n - no" + LINE_SEP + "                              (default: yes)" + LINE_SEP + "--ignoreAxialStereo:y/n       Option for ignoring axial stereo during " + LINE_SEP + "                              searching: y - yes (ignore), n - no" + LINE_SEP + "                              (default: yes)" + LINE_SEP + "--ignoreSynAntiStereo:y/n     Option for ignoring syn-anti stereo during " + LINE_SEP + "                              searching: y - yes (ignore), n - no" + LINE_SEP + "                              (default: yes)" + LINE_SEP + "--reactionUnpairedMap:All/unpairedOnly   Option for matching unpaired maps in " + LINE_SEP + "                                         reaction search:" + LINE_SEP + "                                   All(default): match to any atom map, " + LINE_SEP + "                                   unPairedOnly: match to unpaired map only. " + LINE_SEP + "--HCountMatching:G/E/A        Hydrogen count query property interpretation.";
        // Second half, starting with the --HCountMatching values. It ends with a line separator,
        // unlike the first part.
        String optionsHelpValues = LINE_SEP + "      Values:" + LINE_SEP + "        G    (greater or equal, mdl behavior) target atom must have H-s" + LINE_SEP + "             greater or equal to query H-s, in excess of explicit H-s. " + LINE_SEP + "             H0 means no extra H other than explicitly drawn." + LINE_SEP + "        E    (equal, daylight behavior) target atom must have H-s equal to " + LINE_SEP + "             H count number." + LINE_SEP + "        A    automatically determine whether G or E should be used, from the" + LINE_SEP + "             query source. (smiles and smarts source: E, all other: G)." + LINE_SEP + "--implicitHMatching:d/y/n/i   Describes the matching of implicit and " + LINE_SEP + "                              explicit hydrogens." + LINE_SEP + "      Values:" + LINE_SEP + "        d   Default: its value is y in almost every cases." + LINE_SEP + "            There is only one exception: its value is n in case of duplicate" + LINE_SEP + "            search against a query table in a database." + LINE_SEP + "        y   Implicit and explicit hydrogens can match. In case of duplicate" + LINE_SEP + "\t     search, the sum of implicit and explicit hydrogens of the query atom" + LINE_SEP + "\t     and the sum on the matched target atom must equal." + LINE_SEP + "        n   An explicit hydrogen matches only on another explicit hydrogen. The " + LINE_SEP + "            number of implicit hydrogens (of the matching atoms) are not checked." + LINE_SEP + "        i   Implicit and explicit hydrogens are ignored. Hydrogens are excluded" + LINE_SEP + "            from the matching." + LINE_SEP + "            For a more detailed explanation see:" + LINE_SEP + "\t     http://docs.example/search/SearchOptions.html#setImplicitHMatching(int)" + LINE_SEP + "--ssrType:s/c   Describes the set of smallest rings to use for atom " + LINE_SEP + "                              property calculations." + LINE_SEP + "      Values:" + LINE_SEP + "        s   Smallest set of smallest rings(SSSR), may vary depending on atom orders." + LINE_SEP + "        c   Complete set of smallest rings(CSSR)." + LINE_SEP + "--keepQueryOrder              Does not rearrange the atoms of the query which " + LINE_SEP + "                              is done to achieve best search performance." + LINE_SEP + "--markush:n/y                 Disable/enable special handling of" + LINE_SEP + "                              Markush targets. Default is n." + LINE_SEP + "                              Enabling requires special license. " + LINE_SEP + "--hitIndexType:m/i            For Markush targets returns hits for the " + LINE_SEP + "                              original Markush diagram (m - default) or for the" + LINE_SEP + "                              inner compiled representation (i)(See --allHits)." + LINE_SEP + "--hitOrdering:n/g             Hit ordering type for undefined R-atom" + LINE_SEP + "                              atom-group matches." + LINE_SEP + "                               Possible values:" + LINE_SEP + "                               n - none (default)," + LINE_SEP + "                               g - order hits by R-atom matches processed" + LINE_SEP + "                                   in the order of R-group numbers:" + LINE_SEP + "                                   1. heavy group, 2. H atom, 3. empty group" + LINE_SEP + "--optimizeQueries:y/n         Tries to speed up search when query molecule " + LINE_SEP + "                              contains special query features (atom lists, " + LINE_SEP + "                              bond lists) Default is y." + LINE_SEP + "--distinctFirstAtomMatching:n/y   Disable/enable special findAll algorithm." + LINE_SEP + "                              If set, the hits must have different first atoms." + LINE_SEP + "                              Default is n." + LINE_SEP + "--attachedDataMatch           Describes whether attached data" + LINE_SEP + "                              is compared." + LINE_SEP + "      Values:" + LINE_SEP + "        i   Default: ignores attached data when checks matching." + LINE_SEP + "        g   general: if attached data is present in query, it must be" + LINE_SEP + "            present in target as well." + LINE_SEP + "        e   exact: existing attached data must match" + LINE_SEP + "            both in query and target." + LINE_SEP + "--attachedDataMatchPrefixes   Comma separated list of name prefixes" + LINE_SEP + "                              (of attached data labels), that will be" + LINE_SEP + "                              compared. When not set or set to empty" + LINE_SEP + "                              string all attached data is checked. " + LINE_SEP + "                              Effective only when attachedDataMatch" + LINE_SEP + "                              is not set to 'i'." + LINE_SEP + "--timeoutLimitMilliseconds    The search timeouts reaching this number" + LINE_SEP + "\t\t\t       of milliseconds. Setting to -1 means no " + LINE_SEP + "\t\t\t       timeout (Default 120000)" + LINE_SEP + "--exhaustiveModeLimit         Upon reaching this number of steps, the " + LINE_SEP + "\t\t\t       search switches to exhaustive mode from " + LINE_SEP + "\t\t\t       fast mode. Setting to -1 means never." + LINE_SEP + "\t\t\t       (Default -1)" + LINE_SEP;
        // searchOptionsHelp is the full text: the first part followed directly by the second.
        searchOptionsHelp = optionsHelpPart + optionsHelpValues;
        absoluteStereoHelp = "--queryAbsoluteStereo:y/n     All chiral atoms are absolute(y, default) or" + LINE_SEP + "                              consider chiral flag(n) in case of MDL mol files" + LINE_SEP + "                              w/o enhanced stereo labels." + LINE_SEP + "--targetAbsoluteStereo:y/n    All chiral atoms are absolute(y, default) or" + LINE_SEP + "                              consider chiral flag(n) in case of MDL mol files" + LINE_SEP + "                              w/o enhanced stereo labels.";
        // Repeats the two flags from absoluteStereoHelp, adds a database-mode note to each, and
        // then describes --DBAbsoluteStereo.
        absoluteStereoDBIncludedHelp = "--queryAbsoluteStereo:y/n     All chiral atoms are absolute(y, default) or" + LINE_SEP + "                              consider chiral flag(n) in case of MDL mol files" + LINE_SEP + "                              w/o enhanced stereo labels. Has no effect in" + LINE_SEP + "                              database mode." + LINE_SEP + "--targetAbsoluteStereo:y/n    All chiral atoms are absolute(y, default) or" + LINE_SEP + "                              consider chiral flag(n) in case of MDL mol files" + LINE_SEP + "                              w/o enhanced stereo labels. Has no effect in" + LINE_SEP + "                              database mode." + LINE_SEP + "--DBAbsoluteStereo:T/C/A      In database mode, sets the above two" + LINE_SEP + "                              AbsoluteStereo flags." + LINE_SEP + "                                T:(default) as set for table in database." + LINE_SEP + "                                C: always check chiral flag(false)" + LINE_SEP + "                                A: always absolute stereo(true)";
    }
}
