/*
 * Holds what a reactor needs to run: the reaction definition, the options, an optional explicit
 * standardizer and the license environment string. Each reaction is kept two ways, as a built
 * Reaction and as a ReactionCreator holding cloned inputs, so clone() can build a separate
 * Reaction rather than share one. getReactantCount and getProductCount swap sides in reverse mode
 * and read the reaction directly, so a reaction must be set before they are called.
 * standardizeReactant chooses the standardizer for one reactant position.
 */
package beldetia.reaction;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;
import beldetia.util.ConfigUtils;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

class ReactorConfig implements Licensable, Cloneable {

    /**
     * Joined with the 1-based reactant index to name a standardizer group, so index 0 gives
     * "reactant1".
     */
    private static final String REACTANT_STANDARDIZER_TASK_GROUP_PREFIX = "reactant";

    private String licenseEnvironment = "ReactorLicenseEnvironmentForProfessionalUse";
    private ReactorOptions options;

    private Reaction reaction = null;
    private ReactionCreator reactionCreator = null;
    private Standardizer explicitStandardizer = null;

    ReactorConfig() {
        this.options = new ReactorOptions();
    }


    /**
     * Copies the options and the explicit standardizer, shares the creator, whose fields are final
     * and whose inputs were cloned, and builds a new Reaction from that creator. A
     * ReactionException here is rethrown as IllegalStateException because clone() declares no
     * checked exception.
     */
    private ReactorConfig(ReactorConfig other) {
        this.options = other.options.clone();

        this.explicitStandardizer = other.explicitStandardizer != null
                ? new Standardizer(other.explicitStandardizer)
                : null;

        this.reactionCreator = other.reactionCreator;

        this.licenseEnvironment = other.licenseEnvironment;

        if (this.reactionCreator != null) {
            try {
                this.reaction = reactionCreator.buildReaction();
            } catch (ReactionException e) {
                throw new IllegalStateException(e);
            }
        } else {
            this.reaction = null;
        }
    }


    void setOptions(ReactorOptions options) {
        this.options = Objects.requireNonNull(options);
    }

    ReactorOptions getOptions() {
        return this.options;
    }

    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }


    void setStandardizer(Standardizer standardizer) {
        this.explicitStandardizer = standardizer;
    }

    Standardizer getStandardizer() {
        return this.explicitStandardizer;
    }

    /**
     * In reverse mode the reaction's products act as reactants, so the counts swap; with no
     * reaction set this throws NullPointerException.
     */
    int getReactantCount() {
        return this.options.isReverse()
                ? this.reaction.getProductCount()
                : this.reaction.getReactantCount();
    }

    int getProductCount() {
        return this.options.isReverse()
                ? this.reaction.getReactantCount()
                : this.reaction.getProductCount();
    }


    /**
     * The explicit standardizer wins; otherwise the reaction-defined one is used unless the
     * options say to ignore it. Only the group for this position is activated, so index 2 runs
     * group "reactant3". With no standardizer or a null reactant, the molecule is left unchanged.
     */
    void standardizeReactant(Molecule reactant, int index) {
        Standardizer standardizer = (this.explicitStandardizer != null)
                ? this.explicitStandardizer
                : (this.options.isIgnoreReactionDefinedStandardizer()
                    ? null
                    : this.reaction.getReactionDefinedStandardizer());

        if (standardizer != null && reactant != null) {
            standardizer.setLicenseEnvironment(this.licenseEnvironment);
            String group = REACTANT_STANDARDIZER_TASK_GROUP_PREFIX + Integer.toString(index + 1);
            standardizer.setActiveGroups(new String[]{group});
            standardizer.standardize(reactant);
        }
    }


    Reaction getReaction() {
        return this.reaction;
    }

    void setReaction(Molecule rxmol, String rid) throws ReactionException {
        this.setReaction(rxmol, rid, null, null, null);
    }

    /**
     * The reaction is built before either field is assigned, so if buildReaction throws, the
     * previous reaction and creator stay in place.
     */
    void setReaction(Molecule rxmol, String rid,
               String reactivity, String selectivity, double[] tolerances) throws ReactionException {
        ReactionCreator reactionCreator = new ReactionCreator(rid, rxmol, reactivity, selectivity, tolerances);
        this.reaction = reactionCreator.buildReaction();
        this.reactionCreator = reactionCreator;
    }


    /**
     * items[0] is the structure, read as a query molecule, and an IOException there is wrapped in
     * ReactionException. Each later item is a one-letter code, a colon and a value, so "s:abc"
     * sets the selectivity rule to "abc". A later item with the same code overwrites an earlier
     * one.
     */
    void setReactionString(String str, String rid) throws ReactionException {
        String[] items = ConfigTools.getItems(str);
        String structure = items[0];

        Molecule mol;
        String reactivity = null;
        String selectivity = null;
        String tolerances = null;

        try {
            mol = ConfigUtils.getQueryMolecule(structure, "string", null);

        } catch (IOException e) {
            throw new ReactionException(e);
        }

        for (int i = 1; i < items.length; i++) {
            String item = items[i];

            // Checking the length first keeps charAt(1) in range, and it also rejects an item with
            // an empty value such as "r:".
            if (item.length() < 3 || item.charAt(1) != ':') {
                throw new ReactionException("Invalid rule string: " + item);
            }

            char code = item.charAt(0);
            item = item.substring(2);

            switch (code) {
                case 'r':
                    reactivity = item;
                    break;
                case 's':
                    selectivity = item;
                    break;
                case 't':
                    tolerances = item;
                    break;
                default:
                    throw new ReactionException("Invalid rule code: " + code);
            }
        }

        this.setReaction(mol, rid, reactivity, selectivity, Reaction.getTolerances(tolerances));
    }


    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Reactor", this.licenseEnvironment);
    }


    void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(
                "Reactor",
                this.licenseEnvironment
        );
    }


    @Override
    public ReactorConfig clone() {
        return new ReactorConfig(this);
    }

    /**
     * Locks this config while it is copied, so concurrent calls to this method run one at a time.
     */
    synchronized ReactorConfig threadsafeClone() {
        return this.clone();
    }


    /**
     * Stores the inputs of the last setReaction so that a Reaction can be rebuilt for each clone;
     * the tolerances are cloned again on every build, so built reactions never share one array.
     */
    private static final class ReactionCreator {
        private final String id;
        private final Molecule molecule;
        private final String reactivityRule;
        private final String selectivityRule;
        private final double[] tolerances;

        ReactionCreator(String id,
                        Molecule molecule,
                        String reactivityRule, String selectivityRule, double[] tolerances) {
            this.id = id;
            // A null molecule fails here with a NullPointerException carrying this message, before
            // any field of the config changes.
            this.molecule = Objects.requireNonNull(molecule, "Molecule cannot be null.").clone();
            this.reactivityRule = reactivityRule;
            this.selectivityRule = selectivityRule;
            this.tolerances = ArrayUtils.clone(tolerances);
        }

        Reaction buildReaction() throws ReactionException {
            Reaction reaction = new Reaction();
            reaction.setID(this.id);
            reaction.setReactivityRule(this.reactivityRule);
            reaction.setSelectivityRule(this.selectivityRule, ArrayUtils.clone(this.tolerances));
            reaction.setReaction(this.molecule);
            return reaction;
        }
    }
}
