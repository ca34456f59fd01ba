/*
 * Holds the settings of a reaction run as one mutable object, with defaults set where the fields
 * are declared. Nested enums turn legacy integer codes into values, and small immutable holders
 * describe property names and property-copy rules. Setters that take collections or arrays store
 * immutable copies, and the array and String forms pass through to the collection or PropertyName
 * forms, so every stored list, set and map stays unmodifiable. The one mutable member is the
 * search-options object: an instance initializer builds it, setSearchOptionsString updates it in
 * place, and clone copies it separately. Package-private helpers combine several fields, such as
 * the reversal-aware ID property fallbacks.
 */
package beldetia.reaction;

import beldetia.marvin.io.MPropHandler;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ReactorOptions implements Cloneable {

    public static enum ResultType {
        PRODUCT, REACTION, FUSED_REACTION;

        /**
         * Maps the legacy codes 0, 1 and 4 to PRODUCT, REACTION and FUSED_REACTION; any other
         * code, including 2 and 3, throws IllegalArgumentException.
         */
        static ResultType fromLegacyIntValue(int intValue) {
            switch (intValue) {
                case 0:
                    return PRODUCT;
                case 1:
                    return REACTION;
                case 4:
                    return FUSED_REACTION;
            }
            throw new IllegalArgumentException("Unknown int value: " + intValue);
        }
    }

    public static enum DuplicateFiltering {
        NONE, ORDER_SENSITIVE, ORDER_INSENSITIVE;

        /**
         * Legacy codes 0 to 2 map in declaration order; any other value throws
         * IllegalArgumentException.
         */
        static DuplicateFiltering fromLegacyIntValue(int intValue) {
            switch (intValue) {
                case 0:
                    return NONE;
                case 1:
                    return ORDER_SENSITIVE;
                case 2:
                    return ORDER_INSENSITIVE;
            }
            throw new IllegalArgumentException("Unknown int value: " + intValue);
        }
    }

    public static enum IgnoreRule {
        /**
         * Each rule owns one bit, so several rules can be packed into one legacy int.
         */
        REACTIVITY(1), SELECTIVITY(2), TOLERANCE(4);

        private final int intValue;

        private IgnoreRule(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Treats the int as a bit mask. 5 (1|4) yields REACTIVITY and TOLERANCE, and 0 yields an
         * empty set. Bits no rule owns, such as 8, are ignored rather than rejected.
         */
        static Set<IgnoreRule> fromLegacyIntValue(int intValue) {
            return Arrays.stream(IgnoreRule.values())
                    .filter(v -> (v.intValue & intValue) != 0)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(IgnoreRule.class)));
        }
    }

    public static enum OutputReactionMappingStyle {
        NONE, CHANGING, COMPLETE, MATCHING;

        /**
         * Codes 0 to 3 follow declaration order; any other value throws IllegalArgumentException.
         */
        static OutputReactionMappingStyle fromLegacyIntValue(int intValue) {
            switch (intValue) {
                case 0:
                    return NONE;
                case 1:
                    return CHANGING;
                case 2:
                    return COMPLETE;
                case 3:
                    return MATCHING;
            }
            throw new IllegalArgumentException("Unknown int value: " + intValue);
        }
    }

    /**
     * Immutable rule that pairs a reactant index with a source property name and a target property
     * name; the index is stored unchecked.
     */
    public static final class ReactantPropertyToCopy {
        private final int reactantIndex;
        private final String source;
        private final String target;

        public ReactantPropertyToCopy(int reactantIndex, String property) {
            this(reactantIndex, property, property);
        }

        /**
         * The source name is required, and a null target falls back to the source, so passing a
         * null target gives the same result as the two-argument constructor.
         */
        public ReactantPropertyToCopy(int reactantIndex, String source, String target) {
            this.reactantIndex = reactantIndex;
            this.source = Objects.requireNonNull(source);
            this.target = target != null ? target : source;
        }

        public int reactantIndex() {
            return reactantIndex;
        }

        public String source() {
            return source;
        }

        public String target() {
            return target;
        }

        @Override
        public String toString() {
            return "ReactantPropertyToCopy{"
                    + "reactantIndex=" + reactantIndex
                    + ", source='" + source + '\''
                    + ", target='" + target + '\''
                    + '}';
        }
    }

    /**
     * Optional-like property name that can also read from and write to a molecule; the absent
     * state is one shared instance holding null.
     */
    public static final class PropertyName {
        private static final PropertyName NONE = new PropertyName(null);

        public static PropertyName none() {
            return NONE;
        }

        /**
         * Rejects null with a NullPointerException; ofNullable is the form that maps null to
         * none().
         */
        public static PropertyName of(String name) {
            return new PropertyName(Objects.requireNonNull(name));
        }

        /**
         * Null returns the shared NONE instance, while each non-null call creates a new holder.
         */
        public static PropertyName ofNullable(String name) {
            return name != null ? new PropertyName(name) : NONE;
        }

        private final String name;

        private PropertyName(String name) {
            this.name = name;
        }

        public boolean isPresent() {
            return name != null;
        }

        public String orNull() {
            return name;
        }

        /**
         * Returns null when no name is set; otherwise returns the molecule's property under that
         * name, converted to a String by MPropHandler.
         */
        String getOrNull(Molecule molecule) {
            return name != null ? MPropHandler.convertToString(molecule.properties(), name) : null;
        }

        /**
         * Does nothing when no name is set, so callers can write values without checking isPresent
         * first.
         */
        void setIfPresent(Molecule molecule, String value) {
            if (name != null) {
                molecule.setProperty(name, value);
            }
        }
    }

    /**
     * Shared empty value for ignoreRules. It is unmodifiable, so handing it out from
     * getIgnoreRules cannot let one caller change the default of every instance.
     */
    private static final Set<IgnoreRule> EMPTY_IGNORE_RULE_SET = Collections.unmodifiableSet(EnumSet.noneOf(IgnoreRule.class));

    private static final int DEFAULT_RESULT_QUEUE_SIZE_MULTIPLIER = 30;

    private ResultType resultType = ResultType.PRODUCT;
    private DuplicateFiltering duplicateFilteringMethod = DuplicateFiltering.ORDER_SENSITIVE;
    private Set<IgnoreRule> ignoreRules = EMPTY_IGNORE_RULE_SET;
    /**
     * Null means no ratio was set, and getRatio reports that as an empty Optional. An empty list
     * passed to setRatio is stored as an empty list and still counts as present.
     */
    private List<Integer> ratio = null;
    private List<Integer> pinds = List.of();
    private boolean reverse = false;
    private OutputReactionMappingStyle mappingStyle = OutputReactionMappingStyle.NONE;
    private boolean single = false;
    private boolean rmduprefs = true;
    private String searchOptionsString = null;
    private MolSearchOptions searchOptions;
    private PropertyName reactionIDProp = PropertyName.NONE;
    private List<PropertyName> reactantIDProps = List.of();
    private List<PropertyName> productIDProps = List.of();
    private boolean copyAllReactantProperties = false;
    private Collection<ReactantPropertyToCopy> propertiesToCopy = List.of();
    private Map<String, String> patternBasedProperties = Map.of();
    private boolean showUnsuccessfulReactions = false;
    private boolean generateMinorProducts = false;

    private boolean markReactionCenter = false;
    private int maxNumberOfProductSets = Integer.MAX_VALUE;
    private boolean ignoreReactionDefinedStandardizer = false;
    /**
     * Has no initializer, so parallelism starts at 0 until set.
     */
    private int parallelism;
    private int resultQueueSizeMultiplier = DEFAULT_RESULT_QUEUE_SIZE_MULTIPLIER;

    {
        // Runs for each constructed instance. Object.clone does not run initializers, which is why
        // clone builds its own copy of the search options.
        searchOptions = getDefaultSearchOptions();
    }

    /**
     * Each call builds a fresh object, so separately constructed instances never share default
     * search options.
     */
    private static MolSearchOptions getDefaultSearchOptions() {
        MolSearchOptions mso = new MolSearchOptions(2);
        mso.setOrderSensitiveSearch(true);
        mso.setDoubleBondStereoMatchingMode(0);
        mso.setMarkushEnabled(false);
        mso.setUndefinedRAtom(2);
        mso.setBridgingRAllowed(true);
        return mso;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = Objects.requireNonNull(resultType);
    }

    public DuplicateFiltering getDuplicateFiltering() {
        return duplicateFilteringMethod;
    }

    public void setDuplicateFiltering(DuplicateFiltering duplicateFilteringMethod) {
        this.duplicateFilteringMethod = Objects.requireNonNull(duplicateFilteringMethod);
    }

    public boolean hasIgnoreRule(IgnoreRule ignoreRule) {
        return ignoreRules.contains(ignoreRule);
    }

    public Set<IgnoreRule> getIgnoreRules() {
        return ignoreRules;
    }

    /**
     * Varargs form that delegates to the collection form, where null or empty means no rules.
     */
    public void setIgnoreRules(IgnoreRule... ignoreRules) {
        setIgnoreRules(ReactionUtil.asListOrNull(ignoreRules));
    }

    public void setIgnoreRules(Collection<IgnoreRule> ignoreRules) {
        // The emptiness check matters because EnumSet.copyOf throws on an empty collection that is
        // not itself an EnumSet. The copy also drops duplicates and detaches the stored set from
        // the caller's collection.
        this.ignoreRules = ignoreRules != null && !ignoreRules.isEmpty()
                ? Collections.unmodifiableSet(EnumSet.copyOf(ignoreRules))
                : EMPTY_IGNORE_RULE_SET;
    }

    /**
     * ReactorTask adds its ratio-handling layer only when this Optional is present.
     */
    public Optional<List<Integer>> getRatio() {
        return Optional.ofNullable(ratio);
    }

    public void setRatio(int[] ratio) {
        setRatio(ReactionUtil.asListOrNull(ratio));
    }

    public void setRatio(List<Integer> ratio) {
        // Null clears the ratio; otherwise an immutable copy is stored, and a null element makes
        // List.copyOf throw.
        this.ratio = unmodifiableListOrElse(ratio, null);
    }

    public List<Integer> getProductIndices() {
        return pinds;
    }

    public void setZeroBasedProductIndices(int[] pinds) {
        setZeroBasedProductIndices(ReactionUtil.asListOrNull(pinds));
    }

    public void setZeroBasedProductIndices(List<Integer> pinds) {
        // Null becomes the empty list, so getProductIndices never returns null.
        this.pinds = unmodifiableListOrElse(pinds, List.of());
    }

    public void setOneBasedProductIndices(int[] pinds) {
        setOneBasedProductIndices(ReactionUtil.asListOrNull(pinds));
    }

    public void setOneBasedProductIndices(List<Integer> pinds) {
        // Subtracts one from each index before storing, e.g. [1, 3] becomes [0, 2]. Null passes
        // through and ends up as the empty list.
        setZeroBasedProductIndices(pinds != null ? pinds.stream().map(i -> i - 1).collect(Collectors.toList()) : null);
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * True for every mapping style except NONE. ReactorTask maps output reactions only when this
     * holds and the result type is REACTION.
     */
    boolean isMappingResult() {
        return mappingStyle != OutputReactionMappingStyle.NONE;
    }

    public OutputReactionMappingStyle getOutputReactionMappingStyle() {
        return mappingStyle;
    }

    public void setOutputReactionMappingStyle(OutputReactionMappingStyle mappingStyle) {
        this.mappingStyle = Objects.requireNonNull(mappingStyle);
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    boolean validateShowUnsuccessfulReactionsOption() {
        // The flag only takes effect for REACTION and FUSED_REACTION results; with PRODUCT it
        // counts as off even when set.
        return showUnsuccessfulReactions && (resultType == ResultType.REACTION || resultType == ResultType.FUSED_REACTION);
    }

    public boolean isShowUnsuccessfulReactions() {
        return showUnsuccessfulReactions;
    }

    public void setShowUnsuccessfulReactions(boolean showUnsuccessfulReactions) {
        this.showUnsuccessfulReactions = showUnsuccessfulReactions;
    }

    public boolean isRemoveDuplicateProductReferences() {
        return rmduprefs;
    }

    public void setRemoveDuplicateProductReferences(boolean rmduprefs) {
        this.rmduprefs = rmduprefs;
    }

    public String getSearchOptionsString() {
        return searchOptionsString;
    }

    public void setSearchOptionsString(String searchOptionsString) {
        // Applies the string to the current search options in place, on top of the defaults and
        // any earlier calls. A clone taken before this call has its own copy and is not affected.
        this.searchOptionsString = searchOptionsString;
        searchOptions.setOptions(searchOptionsString);
    }

    /**
     * Returns the live mutable object rather than a copy, so changes made through it persist in
     * these options.
     */
    MolSearchOptions getSearchOptions() {
        return searchOptions;
    }

    /**
     * If set to true, minor products are also generated.
     */
    public boolean isGenerateMinorProducts() {
        return generateMinorProducts;
    }

    public void setGenerateMinorProducts(boolean generateMinorProducts) {
        this.generateMinorProducts = generateMinorProducts;
    }

    public PropertyName getReactionIdPropertyName() {
        return reactionIDProp;
    }

    public void setReactionIdPropertyName(String reactionIDProp) {
        setReactionIdPropertyName(PropertyName.ofNullable(reactionIDProp));
    }

    public void setReactionIdPropertyName(PropertyName reactionIDProp) {
        this.reactionIDProp = reactionIDProp;
    }

    public List<PropertyName> getReactantIdPropertyNames() {
        return reactantIDProps;
    }

    private List<PropertyName> getReactantIdPropsOrFallback() {
        // When the reactant ID properties are empty, the product ID properties are used instead.
        return !reactantIDProps.isEmpty() ? reactantIDProps : productIDProps;
    }

    /**
     * With reverse set, the two sides swap and the product-side lookup is used. E.g. reactant
     * names [A], product names empty, reverse true: the product list is empty, so [A] is returned.
     */
    List<PropertyName> getReactantIdPropsConsideringReversalOrFallback() {
        return reverse ? getProductIdPropsOrFallback() : getReactantIdPropsOrFallback();
    }

    public void setReactantIdPropertyNames(String[] reactantIDProps) {
        setReactantIdPropertyNames(toPropertyNameList(reactantIDProps));
    }

    public void setReactantIdPropertyNames(List<PropertyName> reactantIDProps) {
        this.reactantIDProps = unmodifiableListOrElse(reactantIDProps, List.of());
    }

    public List<PropertyName> getProductIdPropertyNames() {
        return productIDProps;
    }

    private List<PropertyName> getProductIdPropsOrFallback() {
        // Mirror of the reactant fallback: empty product ID properties fall back to the reactant
        // ones.
        return !productIDProps.isEmpty() ? productIDProps : reactantIDProps;
    }

    List<PropertyName> getProductIdPropsConsideringReversalOrFallback() {
        return reverse ? getReactantIdPropsOrFallback() : getProductIdPropsOrFallback();
    }

    public void setProductIdPropertyNames(String[] productIDProps) {
        setProductIdPropertyNames(toPropertyNameList(productIDProps));
    }

    public void setProductIdPropertyNames(List<PropertyName> productIDProps) {
        this.productIDProps = unmodifiableListOrElse(productIDProps, List.of());
    }

    public boolean isCopyAllReactantProperties() {
        return copyAllReactantProperties;
    }

    public void setCopyAllReactantProperties(boolean copyAllReactantProperties) {
        this.copyAllReactantProperties = copyAllReactantProperties;
    }

    public Collection<ReactantPropertyToCopy> getReactantPropertiesToCopy() {
        return propertiesToCopy;
    }

    public void setReactantPropertiesToCopy(Collection<ReactantPropertyToCopy> propertiesToCopy) {
        // Stores an immutable List copy of whatever collection is passed, with null meaning empty.
        this.propertiesToCopy = unmodifiableListOrElse(propertiesToCopy, List.of());
    }

    public Map<String, String> getPatternBasedReactantPropertiesToCopy() {
        return patternBasedProperties;
    }

    public void setPatternBasedReactantPropertiesToCopy(Map<String, String> patternBasedProperties) {
        // Map.copyOf makes the stored map immutable and throws NullPointerException on null keys
        // or values.
        this.patternBasedProperties = patternBasedProperties != null ? Map.copyOf(patternBasedProperties) : Map.of();
    }

    @Override
    public String toString() {
        return "ReactorOptions{" +
                "resultType=" + resultType +
                ", duplicateFilteringMethod=" + duplicateFilteringMethod +
                ", ignoreRules=" + ignoreRules +
                ", ratio=" + ratio +
                ", pinds=" + pinds +
                ", reverse=" + reverse +
                ", mappingStyle=" + mappingStyle +
                ", single=" + single +
                ", rmduprefs=" + rmduprefs +
                ", searchOptionsString='" + searchOptionsString + '\'' +
                ", reactionIDProp='" + reactionIDProp + '\'' +
                ", reactantIDProps=" + reactantIDProps +
                ", productIDProps=" + productIDProps +
                ", copyAllReactantProperties=" + copyAllReactantProperties +
                ", propertiesToCopy=" + propertiesToCopy +
                ", patternBasedProperties=" + patternBasedProperties +
                ", showUnsuccessfulReactions=" + showUnsuccessfulReactions +
                ", generateMinorProducts=" + generateMinorProducts +
                ", markReactionCenter=" + markReactionCenter +
                ", maxNumberOfProductSets=" + maxNumberOfProductSets +
                ", parallelism=" + parallelism +
                ", resultQueueSizeMultiplier=" + resultQueueSizeMultiplier +
                '}';
    }

    /**
     * Selects whether the reaction center is marked in reaction results.
     */
    public void setReactionCenterMarkEnabled(boolean enabled) {
        markReactionCenter = enabled;
    }

    public boolean isReactionCenterMarkEnabled() {
        return markReactionCenter;
    }

    /**
     * Default: {@link Integer#MAX_VALUE}
     */
    public int getMaxNumberOfProductSets() {
        return maxNumberOfProductSets;
    }

    public void setMaxNumberOfProductSets(int maxNumberOfProductSets) {
        this.maxNumberOfProductSets = maxNumberOfProductSets;
    }

    /**
     * Determines whether the standardizer defined in the reaction should be ignored. Default: {@code false}
     */
    public boolean isIgnoreReactionDefinedStandardizer() {
        return ignoreReactionDefinedStandardizer;
    }

    public void setIgnoreReactionDefinedStandardizer(boolean ignoreReactionDefinedStandardizer) {
        this.ignoreReactionDefinedStandardizer = ignoreReactionDefinedStandardizer;
    }

    public int getParallelism() {
        return parallelism;
    }

    public void setParallelism(int parallelism) {
        this.parallelism = parallelism;
    }

    public int getResultQueueSizeMultiplier() {
        return resultQueueSizeMultiplier;
    }

    public void setResultQueueSizeMultiplier(int resultQueueSizeMultiplier) {
        this.resultQueueSizeMultiplier = resultQueueSizeMultiplier;
    }

    /**
     * A shallow copy is enough for every field except searchOptions, because the others hold
     * enums, primitives, strings or immutable collections and holders. searchOptions is mutable,
     * so a new instance of the same search type is filled through clonecopy.
     */
    @Override
    public ReactorOptions clone() {
        ReactorOptions clone;
        try {
            clone = (ReactorOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not expected, because the class implements Cloneable, so it is rethrown as an Error
            // rather than a checked exception.
            throw new Error(e);
        }
        clone.searchOptions = new MolSearchOptions(searchOptions.getSearchType());
        searchOptions.clonecopy(clone.searchOptions);
        return clone;
    }

    /**
     * Null yields the given fallback, which may itself be null, as it is for ratio; otherwise
     * List.copyOf makes an immutable copy.
     */
    private static <T> List<T> unmodifiableListOrElse(Collection<T> list, List<T> valueIfNull) {
        return list != null ? List.copyOf(list) : valueIfNull;
    }

    /**
     * A null array gives an empty list, and null entries become PropertyName.none(), so positions
     * stay aligned with the array.
     */
    private static List<PropertyName> toPropertyNameList(String[] names) {
        return names != null
                ? Arrays.stream(names).map(PropertyName::ofNullable).collect(Collectors.toList())
                : List.of();
    }
}
