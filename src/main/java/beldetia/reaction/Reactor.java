package beldetia.reaction;

import beldetia.license.Licensable;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Simulates chemical reactions. The
 * <code>setReaction</code> methods set the reaction definition to be
 * used in the reactor. The other setter methods of
 * <code>Reactor</code> class are for setting parameters that have influence on
 * how the <code>react()</code> method performs reaction calculation.
 *
 * <p>In order to demonstrate the basic usage of <code>Reactor</code>, please
 * consider the following code:
 *
 * <pre><code>
 * // Import required classes.
 * import beldetia.formats.MolImporter;
 * import beldetia.reaction.Reactor;
 * import beldetia.struc.Molecule;
 *
 * // Import reaction and reactant(s) from files.
 * // Must catch MolFormatException and IOException
 * // when calling MolImporter.importMol().
 * Molecule rxn = MolImporter.importMol("protonation.rxn");
 * Molecule mol = MolImporter.importMol("aniline.mol");
 *
 * // ...
 *
 * // Instantiate Reactor class.
 * Reactor reactor = new Reactor();
 *
 * // Set reaction definition.
 * // Must catch ReactionException
 * // when calling Reactor.setReaction().
 * reactor.setReaction(rxn);
 *
 * // Set reactant.
 * // Must catch ReactionException
 * // when calling Reactor.setReactants().
 * reactor.setReactants(new Molecule[]{mol});
 *
 * // Calculate product.
 * // Must catch ReactionException
 * // when calling Reactor.react().
 * Molecule[] products = reactor.react();
 *
 * // Do something with product(s) ...
 * for (Molecule product : products) {
 *     System.out.println(product.toFormat("smiles"));
 * }
 *
 * // ...
 * </code></pre>
 */
@PublicAPI
public class Reactor implements Licensable {

    /* ====================================================================== */
    /* *** Statics ********************************************************** */
    /* ====================================================================== */

    /**
     * Output type constant for reactor option <code>"output type"</code>.
     *
     * @see #setResultType(int) setResultType(int)
     */
    public static final int PRODUCT_OUTPUT = 0;


    /**
     * Output type constant for reactor option <code>"output type"</code>.
     *
     * @see #setResultType(int) setResultType(int)
     */
    public static final int REACTION_OUTPUT = 1;


    /**
     * Output type constant for reactor option <code>"output type"</code>.
     *
     * @see #setResultType(int) setResultType(int)
     */
    public static final int FUSED_REACTION_OUTPUT = 4;


    /**
     * No duplicate filtering option is set
     */
    public static final int NO_DUPLICATE_FILTERING = 0;


    /**
     * <p>Duplicates of reaction results (without regarding original reactants) are
     * to be removed from the result set.</p>
     *
     * @see #setDuplicateFiltering(int)
     */
    public static final int ORDER_SENSITIVE_DUPLICATE_FILTERING = 1;


    /**
     * <p>Duplicates of original reactants + reaction results or reaction products
     * are to be removed the result set.</p>
     *
     * @see #setDuplicateFiltering(int)
     */
    public static final int ORDER_INSENSITIVE_DUPLICATE_FILTERING = 2;


    /**
     * Output reaction mapping style constant.
     *
     * @see #setOutputReactionMappingStyle(int) setOutputReactionMappingStyle(int)
     */
    public static final int MAPPING_STYLE_NONE = 0;


    /**
     * Output reaction mapping style constant.
     *
     * @see #setOutputReactionMappingStyle(int) setOutputReactionMappingStyle(int)
     */
    public static final int MAPPING_STYLE_CHANGING = 1;


    /**
     * Output reaction mapping style constant.
     *
     * @see #setOutputReactionMappingStyle(int) setOutputReactionMappingStyle(int)
     */
    public static final int MAPPING_STYLE_COMPLETE = 2;


    /**
     * Output reaction mapping style constant.
     *
     * @see #setOutputReactionMappingStyle(int) setOutputReactionMappingStyle(int)
     */
    public static final int MAPPING_STYLE_MATCHING = 3;


    /**
     * Constant for setting the ignore rule "R" (reactivity rule).
     *
     * @see #setIgnoreRules(int) setIgnoreRules(int)
     */
    public static final int IGNORE_REACTIVITY = 1;


    /**
     * Constant for setting the ignore rule "S" (selectivity rule).
     *
     * @see #setIgnoreRules(int) setIgnoreRules(int)
     */
    public static final int IGNORE_SELECTIVITY = 2;


    /**
     * Constant for setting the ignore rule "T" (space tolerance rule).
     *
     * @see #setIgnoreRules(int) setIgnoreRules(int)
     */
    public static final int IGNORE_TOLERANCE = 4;


    /**
     * Default value for distance tolerances
     */
    public static final double DEF_TOLERANCE = 0.0001;

    public static final String MINOR_PRODUCT_TAG = "CXN_REACTOR_MINOR_PRODUCT";

    private static final Logger logger = Logger.getLogger(Reactor.class.getName());

    /* ====================================================================== */
    /* *** End of Statics *************************************************** */
    /* ====================================================================== */

    private ReactorTask task;
    /**
     * The caller's own array, kept as passed so getReactants() returns the same objects. The
     * reactor itself works on the clones in reactants. Stays null until setReactants() succeeds.
     */
    private Molecule[] originalInputReactants = null;
    /**
     * Clones of the input reactants with their dimension reset to 0. These clones, not the
     * caller's molecules, are wrapped for the reaction.
     */
    private List<Molecule> reactants = null;
    // wrapped reactants of the current task; rebuilt when null
    private List<Reactant> cachedReactants = null;
    /**
     * Holds the reaction, options, standardizer and license environment. It is final, so every
     * accessor below reaches the same instance.
     */
    private final ReactorConfig config = new ReactorConfig();


    /**
     * Constructor.
     *
     * @throws LicenseException       when license check fails
     */
    public Reactor() {
        // Fails at construction when no license is available, so an unlicensed Reactor is never
        // created. react() checks the license again on every call.
        config.checkLicense();
    }


    /**
     * Returns the live configuration, not a copy, so changes made through it act on this reactor.
     */
    ReactorConfig config() {
        return config;
    }

    private Reaction reaction() {
        return config.getReaction();
    }

    private ReactorOptions options() {
        return config.getOptions();
    }

    /**
     * Sets license environment to be used in subsequent API calls.
     *
     * @param env license environment
     */
    public void setLicenseEnvironment(String env) {
        config.setLicenseEnvironment(env);
    }

    /**
     * Returns <code>id</code> of the reaction.
     *
     * @return <code>id</code> of the reaction, or <code>null</code> if no
     *     reaction is set
     */
    public String getReactionID() {
        // Null until a setReaction or setReactionString call has succeeded.
        if (this.reaction() != null) {
            return this.reaction().getID();
        } else {
            return null;
        }
    }

    /**
     * Sets the rules of the active reaction to be ignored. Possible values are
     * defined by the constants <code>IGNORE_REACTIVITY</code>,
     * <code>IGNORE_SELECTIVITY</code> and <code>IGNORE_TOLERANCE</code>.
     * The actual ignore rules are the bitwise OR.
     *
     * @param ignore sets of ignore rules
     * @see #IGNORE_REACTIVITY
     * @see #IGNORE_SELECTIVITY
     * @see #IGNORE_TOLERANCE
     */
    public void setIgnoreRules(int ignore) {
        // Clearing the cache only takes effect when react() next builds a task. This method does
        // not restart, so a running sequence keeps its wrapped reactants.
        this.options().setIgnoreRules(ReactorOptions.IgnoreRule.fromLegacyIntValue(ignore));
        this.cachedReactants = null; // forces standardization
    }

    /**
     * Sets whether <code>react()</code> returns a single product per call.
     *
     * @param single when true, react() returns a single product in a sequence.
     */
    public void setSingle(boolean single) {
        this.options().setSingle(single);
    }


    /**
     * Returns true if <code>react()</code> is set to return a single product
     * per call.
     *
     * @return true when <code>react()</code> returns a single product per call
     */
    public boolean isSingle() {
        return this.options().isSingle();
    }

    /**
     * Sets whether reactions with no product are to be returned.
     *
     * @param showUnsuccessfulReactions true if reactions with no product are
     *     to be returned
     */
    public void setShowUnsuccessfulReactions(boolean showUnsuccessfulReactions) {
        this.options().setShowUnsuccessfulReactions(showUnsuccessfulReactions);
    }

    /**
     * Returns true if reactions with no product are set to be returned.
     *
     * @return true if reactions with no product are set to be returned.
     */
    boolean isShowUnsuccessfulReactions() {
        return this.options().isShowUnsuccessfulReactions();
    }

    /**
     * Sets duplicate filter type. Possible types are as follows:
     *
     * <ul>
     * <li><code>NO_DUPLICATE_FILTERING</code>:
     * no duplicate filtering is
     * performed.</li>
     *
     * <li><code>ORDER_SENSITIVE_DUPLICATE_FILTERING</code>:
     * duplicates of reaction results (without
     * regarding original reactants) are to be removed from the
     * result set.</li>
     *
     * <li><code>ORDER_INSENSITIVE_DUPLICATE_FILTERING</code>:
     * duplicates of original
     * reactants + reaction results or reaction products are to be removed
     * the result set.</li>
     * </ul>
     *
     * @param duplicateFilteringMethod type of duplicate filter
     * @see #NO_DUPLICATE_FILTERING
     * @see #ORDER_SENSITIVE_DUPLICATE_FILTERING
     * @see #ORDER_INSENSITIVE_DUPLICATE_FILTERING
     */
    public void setDuplicateFiltering(int duplicateFilteringMethod) {
        this.options().setDuplicateFiltering(ReactorOptions.DuplicateFiltering.fromLegacyIntValue(duplicateFilteringMethod));
    }

    /**
     * Sets the maximal number of product sets to be returned by method
     * react().
     *
     * @param pieces maximal number of product sets, -1 if no limit should be
     *     taken.
     */
    public void setMaxNumberOfProductSets(int pieces) {
        // -1 means no limit and is stored as Integer.MAX_VALUE. Any other value, including other
        // negatives, is passed on unchanged.
        if (pieces == -1) {
            pieces = Integer.MAX_VALUE;
        }

        this.options().setMaxNumberOfProductSets(pieces);

        // The running task counts the product sets it has already returned. Resetting that count
        // makes the new limit start from zero without restarting the sequence. Does nothing before
        // the first react().
        this.resetNumberOfReturnedProductSets();
    }

    private void resetNumberOfReturnedProductSets() {
        if (this.task != null) {
            this.task.resetNumberOfReturnedProductSets();
        }
    }

    /**
     * Sets the indexes of products to be generated by the reaction.
     * Elements of <code>inds</code> are 1-based product indexes of the
     * reaction definition.
     *
     * @param inds 1-based indexes of the products to be generated
     */
    public void setProductIndexes(int[] inds) {
        // Indexes are kept 1-based as given. For example, {1, 3} selects the first and third
        // product of the definition.
        this.options().setOneBasedProductIndices(inds);
    }


    /**
     * <p>Sets the type of result to be returned by method <code>react()</code>.</p>
     *
     * @param type type of result
     * @see #PRODUCT_OUTPUT
     * @see #REACTION_OUTPUT
     * @see #FUSED_REACTION_OUTPUT
     */
    public void setResultType(int type) {
        this.options().setResultType(ReactorOptions.ResultType.fromLegacyIntValue(type));
        // Drops the current task so the next react() starts a new sequence with the new result
        // type.
        this.restart();
    }


    /**
     * <p>Sets the mapping style that takes effect if the result type is set to
     * <code>REACTION_OUTPUT</code>.
     * The constants <code>MAPPING_STYLE_NONE</code>, <code>MAPPING_STYLE_CHANGING</code>,
     * <code>MAPPING_STYLE_COMPLETE</code>, and <code>MAPPING_STYLE_MATCHING</code>
     * corresponds to the styles 0-3 respectively.</p>
     *
     * @param style dedicated mapping style
     * @see #MAPPING_STYLE_NONE
     * @see #MAPPING_STYLE_CHANGING
     * @see #MAPPING_STYLE_COMPLETE
     * @see #MAPPING_STYLE_MATCHING
     */
    public void setOutputReactionMappingStyle(int style) {
        this.options().setOutputReactionMappingStyle(ReactorOptions.OutputReactionMappingStyle.fromLegacyIntValue(style));
    }


    /**
     * Sets whether reaction center atoms are marked in the output reaction
     * when the result type is set to reaction.
     *
     * @param enabled true to mark the reaction center atoms
     */
    public void setReactionCenterMarkEnabled(boolean enabled) {
        this.options().setReactionCenterMarkEnabled(enabled);
    }

    /*========================================================================*/
    /* *** Standardizer ***                                                   */
    /*------------------------------------------------------------------------*/
    /**
     * Sets <code>Standardizer</code> object to be used for standardizing reactant
     * molecules before these are processed.
     *
     * @param standardizer <code>Standardizer</code> object to be used for
     *     standardizing reactant molecules
     */
    public void setStandardizer(Standardizer standardizer) {
        this.config.setStandardizer(standardizer);
        this.cachedReactants = null; // forces standardization
    }


    /**
     * Returns the <code>Standardizer</code> object set for
     * standardizing reactant molecules (<code>null</code> if no standardizer
     * specified).
     *
     * @return the <code>Standardizer</code> object set for
     *     standardizing reactant molecules
     */
    public Standardizer getStandardizer() {
        return this.config.getStandardizer();
    }

    /**
     * Sets whether the reaction-defined standardizer is to be ignored.
     *
     * @param ignore if <code>false</code> reaction-defined standardizer are
     *     used, if any specified.
     */
    public void setIgnoreReactionDefinedStandardizer(boolean ignore) {
        this.options().setIgnoreReactionDefinedStandardizer(ignore);
        this.cachedReactants = null; // forces standardization
    }


    /*========================================================================*/
    /* *** reverse setting ***                                                */
    /*------------------------------------------------------------------------*/

    /**
     * Sets the state of reverse reaction, so that substrates are passed as
     * products.
     *
     * @param reverse if set to <code>true</code>, the reaction is reversed.
     */
    public void setReverse(boolean reverse) {
        this.options().setReverse(reverse);
        this.cachedReactants = null; // forces standardization
    }


    /**
     * Returns true if the reverse reaction is needed.
     *
     * @return true if the reverse reaction is needed.
     */
    public boolean isReverse() {
        return this.options().isReverse();
    }

    /*========================================================================*/
    /* *** search options ***                                                 */
    /*------------------------------------------------------------------------*/

    /**
     * Sets search options used when reactant patterns of the reaction definition
     * are matched.
     *
     * @param searchOptions search options string
     */
    public void setSearchOptions(String searchOptions) {
        this.options().setSearchOptionsString(searchOptions);
        this.cachedReactants = null; // forces standardization
    }

    /*========================================================================*/
    /* *** generateMinorProducts ***                                          */
    /*------------------------------------------------------------------------*/
    public void setGenerateMinorProducts(boolean generateMinorProducts) {
        this.options().setGenerateMinorProducts(generateMinorProducts);
    }

    public boolean isGenerateMinorProducts() {
        return this.options().isGenerateMinorProducts();
    }

    public void setReactionIDPropertyName(String reactionIDProp) {
        this.options().setReactionIdPropertyName(reactionIDProp);
    }

    public String getReactionIDPropertyName() {
        // orNull yields null when no property name has been set.
        return this.options().getReactionIdPropertyName().orNull();
    }

    public void setComponentIDPropertyNames(String reactantIDProp,
                                            String productIDProp) {
        // Single names are wrapped into one-element arrays so the array overload handles both
        // forms.
        setComponentIDPropertyNames(
                new String[]{reactantIDProp},
                new String[]{productIDProp});
    }

    public void setComponentIDPropertyNames(String[] reactantIDProps,
                                            String[] productIDProps) {
        this.options().setReactantIdPropertyNames(reactantIDProps);
        this.options().setProductIdPropertyNames(productIDProps);
    }

    public void setCopyAllReactantProperties(boolean copyAllReactantProperties) {
        this.options().setCopyAllReactantProperties(copyAllReactantProperties);
    }

    public void setCopyReactantProperties(String[][] reactantPropertiesToCopy) {
        // Passes no target names, so every entry gets a null target.
        setCopyReactantProperties(reactantPropertiesToCopy, null);
    }

    public void setCopyReactantProperties(Map<String, String> patternBasedProperties) {
        this.options().setPatternBasedReactantPropertiesToCopy(patternBasedProperties);
    }

    /**
     * Row i of sourceProperties becomes entries with index i. A target name is taken from the same
     * [i][j] position of targetProperties when that position exists; otherwise it is null. Null
     * rows and null names are skipped. Example: sources {{"A","B"}, null} with targets {{"X"}}
     * give (0,"A","X") and (0,"B",null).
     */
    public void setCopyReactantProperties(String[][] sourceProperties, String[][] targetProperties) {
        // A null source array clears the list, and targetProperties is then ignored.
        if (sourceProperties == null) {
            this.options().setReactantPropertiesToCopy(null);
            return;
        }

        List<ReactorOptions.ReactantPropertyToCopy> propertiesToCopy = new ArrayList<>();
        for (int i = 0; i < sourceProperties.length; i++) {
            if (sourceProperties[i] != null) {
                for (int j = 0; j < sourceProperties[i].length; j++) {
                    if (sourceProperties[i][j] != null) {
                        String source = sourceProperties[i][j];
                        // Each bound is checked so that short or missing target rows fall back to
                        // null instead of throwing.
                        String target = targetProperties != null
                                        && targetProperties.length > i
                                        && targetProperties[i] != null
                                        && targetProperties[i].length > j
                                            ? targetProperties[i][j]
                                            : null;
                        propertiesToCopy.add(new ReactorOptions.ReactantPropertyToCopy(i, source, target));
                    }
                }
            }
        }

        this.options().setReactantPropertiesToCopy(propertiesToCopy);
    }

    /*========================================================================*/
    /* *** ratio ***                                                          */
    /*------------------------------------------------------------------------*/

    /**
     * Sets the reactant ratio.
     *
     * @param ratio ratio of reactants as integer array
     * @see #setReactants(Molecule[])
     */
    public void setRatio(int[] ratio) {
        // A new ratio needs both steps: the next react() rebuilds the task and rewraps the
        // reactants.
        this.options().setRatio(ratio);
        this.restart();
        this.cachedReactants = null; // forces standardization
    }


    /*========================================================================*/
    /* *** reaction ***                                                       */
    /*------------------------------------------------------------------------*/

    /**
     * Sets the reaction definition. Reaction has to be an
     * <code>RxnMolecule</code> or any <code>Molecule</code> which can be
     * converted unambiguously to an <code>RxnMolecule</code> object.
     *
     * @param rxmol reaction to be set up
     */
    public void setReaction(Molecule rxmol) throws ReactionException {
        this.setReaction(rxmol, null);
    }


    /**
     * Sets the reaction definition. Reaction must be an
     * <code>RxnMolecule</code> or any <code>Molecule</code> which can be
     * converted unambiguously to an <code>RxnMolecule</code> object.
     *
     * @param rxmol reaction to be set up
     * @param rid   String to be used as ID of reaction
     */
    public void setReaction(Molecule rxmol, String rid)
            throws ReactionException {
        // The cast selects the double[] overload. A bare null would be ambiguous with the String
        // overload.
        this.setReaction(rxmol, rid, null, null, (double[]) null);
    }


    /**
     * Sets the reaction definition. Reaction must be an
     * <code>RxnMolecule</code> or any <code>Molecule</code> which can be
     * converted unambiguously to an <code>RxnMolecule</code> object.
     *
     * @param rxmol        reaction to be set up
     * @param rid          String to be used as ID of reaction
     * @param reactivity   String describing reactivity rule
     * @param selectivity  String describing selectivity rule
     * @param tolerances   String describing space tolerance rules
     */
    public void setReaction(Molecule rxmol, String rid,
                            String reactivity, String selectivity,
                            String tolerances) throws ReactionException {
        // The tolerance string is parsed here, so every variant ends in the double[] overload.
        setReaction(rxmol, rid, reactivity, selectivity,
                Reaction.getTolerances(tolerances));
    }


    /**
     * Sets the reaction definition. Reaction must be an
     * <code>RxnMolecule</code> or any <code>Molecule</code> which can be
     * converted unambiguously to an <code>RxnMolecule</code> object.
     *
     * @param rxmol        reaction to be set up
     * @param rid          String to be used as ID of reaction
     * @param reactivity   String describing reactivity rule
     * @param selectivity  String describing selectivity rule
     * @param tolerances   tolerance rule in a double array
     */
    public void setReaction(Molecule rxmol, String rid,
                            String reactivity, String selectivity,
                            double[] tolerances) throws ReactionException {
        // The config builds the Reaction before storing it. On a ReactionException the previous
        // reaction and task therefore stay in place.
        this.config.setReaction(rxmol, rid, reactivity, selectivity, tolerances);
        this.restart();
        this.cachedReactants = null; // forces standardization
    }


    /**
     * Returns the reaction set up.
     *
     * @return reaction set up, or <code>null</code> if no reaction is set
     */
    public RxnMolecule getReaction() {
        return this.reaction() == null
                ? null
                : this.reaction().getReaction();
    }


    /**
     * Sets a reaction encoded by the given reaction string. The first item of
     * the string is the reaction structure, optionally followed by rule items.
     *
     * <p>Rules are the followings:</p>
     *
     * <ol>
     * <li>r:reactivity rule</li>
     * <li>s:selectivity rule</li>
     * <li>t:tolerances rule</li>
     * </ol>
     *
     * @param str reaction string
     */
    public void setReactionString(String str) throws ReactionException {
        this.setReactionString(str, null);
    }


    /**
     * Sets a reaction encoded by the given reaction string. The first item of
     * the string is the reaction structure, optionally followed by rule items.
     *
     * <p>Rules are the followings:</p>
     *
     * <ol>
     * <li>r:reactivity rule</li>
     * <li>s:selectivity rule</li>
     * <li>t:tolerances rule</li>
     * </ol>
     *
     * @param str reaction string
     * @param rid ID of the reaction, can be omitted
     */
    public void setReactionString(String str, String rid) throws ReactionException {
        this.config.setReactionString(str, rid);
        this.restart();
        this.cachedReactants = null; // forces standardization
    }


    /**
     * Returns reactant count set up for the reaction. Reaction must have
     * previously been set up by using one of the methods
     * <code>setReaction</code> or <code>setReactionString</code>.
     *
     * @return reactant count set up for the reaction
     */
    public int getReactantCount() {
        return this.config.getReactantCount();
    }


    /**
     * Returns product count set up for the reaction. Reaction must have
     * previously been set up by using one of the methods
     * <code>setReaction</code> or <code>setReactionString</code>.
     *
     * @return product count set up for the reaction
     */
    public int getProductCount() {
        return this.config.getProductCount();
    }


    /**
     * Returns i-th reactant molecule of the reaction. If
     * <code>setReverse(true)</code> is called, then returns the i-th product
     * molecule.
     *
     * @param i index of the reaction substrate
     * @return substrate molecule
     */
    public Molecule getReactionReactant(int i) {
        // A reaction must be set. With reverse on the sides swap, so reactant i is product i of
        // the definition.
        return this.options().isReverse() ? this.reaction().getProduct(i) : this.reaction().getReactant(i);
    }


    /**
     * Returns i-th product molecule of the reaction. If
     * <code>setReverse(true)</code> is called, then returns the i-th reactant
     * molecule of the reaction.
     *
     * @param i index of the reaction product
     * @return product molecule
     */
    public Molecule getReactionProduct(int i) {
        return this.options().isReverse() ? this.reaction().getReactant(i) : this.reaction().getProduct(i);
    }


    /**
     * Returns the <code>Molecule</code> objects passed as reactants, in the
     * same order.
     *
     * @return the <code>Molecule</code> objects passed as reactants
     */
    public Molecule[] getReactants() {
        // Returns the caller's array itself, not the clones. Null before the first successful
        // setReactants().
        return this.originalInputReactants;
    }


    /**
     * Only drops the task. The next react() starts the sequence from the beginning and reuses the
     * cached wrapped reactants if they are still set.
     */
    public void restart() {
        task = null;
    }

    /*========================================================================*/
    /* *** reactants ***                                                      */
    /*------------------------------------------------------------------------*/

    /**
     * <p>Sets reactant molecules to the reactor. The number of the
     * reactants must match the number of reactants defined by the reaction.
     * The reactants being passed are cloned, the passed objects are not
     * altered.</p>
     *
     * <p>Subsequent calls of <code>react()</code> return the products of
     * the new reactant set.</p>
     *
     * @param mols molecule array to be set up as reactants
     * @throws ReactionException if reaction is not set, mols is
     *     <code>null</code>, length of mols differs from the number of
     *     reactants of the reaction, or an element of mols is <code>null</code>
     */
    public void setReactants(Molecule[] mols) throws ReactionException {
        // The reaction check comes first because the count check below reads the reaction's
        // reactant count.
        if (this.reaction() == null) {
            throw new ReactionException("Reaction is not set.");
        }

        if (mols == null) {
            throw new ReactionException("Reactant array should not be null.");
        }

        // With reverse on, the expected count is the product count of the definition.
        if (mols.length != this.getReactantCount()) {
            throw new ReactionException(
                "Number of reactants should be " + this.getReactantCount() +
                " instead of " + mols.length + "."
            );
        }

        // All checks run before any field changes, so a rejected call leaves the previous
        // reactants and task intact.
        if (Arrays.asList(mols).contains(null)) {
            throw new ReactionException("None of the reactants can be null.");
        }

        originalInputReactants = mols;
        // Cloning keeps the caller's molecules unchanged by the dimension reset below and by later
        // standardization.
        reactants = Arrays.stream(mols).map(Molecule::clone).collect(Collectors.toList());
        cachedReactants = null; // forces standardization

        // The guard ensures the SMILES, CXSMILES and MRV conversion runs only when CONFIG logging
        // is on.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.config("Reactants: " + ReactionUtil.toFormat(reactants, "smiles", "cxsmiles", "mrv"));
        }

        for (Molecule reactant : reactants) {
            // the reaction works on 0D copies of the reactants
            if (reactant.getDim() != 0) {
                reactant.setDim(0);
            }
        }

        // A new reactant set always starts a new product sequence.
        this.restart();
    }


    /**
     * Returns the next products obtained from applying the reaction to
     * the reactants which have been previously set up by a
     * <code>setReactants</code> call.
     * Can be called repeatedly to fetch the next products of the sequence.
     *
     * @return array of molecule objects of next products of the sequence, or
     *     <code>null</code> if there are no more products
     * @throws ReactionException when reaction was not set
     */
    public Molecule[] react() throws ReactionException {
        // The license is checked on every call, not only at construction, because the license
        // environment may have changed in between.
        this.config.checkLicense();

        // The task is built lazily on the first call after a restart. It is then reused, so
        // repeated calls walk one sequence.
        if (this.task == null) {
            if (config.getReaction() == null) {
                throw new ReactionException("Reaction is not set.");
            }

            // The wrapped reactants are reused across restarts until a setter clears the cache.
            if (cachedReactants == null) {
                cachedReactants = Reactant.OnDemandReactant.wrapAll(reactants, config);
            }

            this.task = new ReactorTask(cachedReactants, config);
        }

        // A null result means the sequence is exhausted. It is passed on as null, not as an empty
        // array.
        AdvancedReactor.ProductSet result = task.react();

        return result != null
                ? result.toArray(new Molecule[0])
                : null;
    }


    public boolean isLicensed() {
        return this.config.isLicensed();
    }


    public Map<MolAtom, AtomIdentifier> getReactionMap() {
        // Returns an empty immutable map before the first react() or after a restart.
        return task != null ? task.getReactionMap() : Map.of();
    }

}
