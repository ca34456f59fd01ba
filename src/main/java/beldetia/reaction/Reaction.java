package beldetia.reaction;

import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Arrays;

/**
 * A reaction definition: the mapped reaction molecule with its ID and rules. The rules are kept
 * as given; they are not evaluated.
 */
class Reaction {

    /**
     * Name of the reaction molecule property that holds the reaction-defined standardizer
     * configuration.
     */
    static final String STANDARDIZER_PROPERTY = "standardizer";

    private String id = null;
    private String reactivityRule = null;
    private String selectivityRule = null;
    private double[] tolerances = null;
    private RxnMolecule reaction = null;

    void setID(String id) {
        this.id = id;
    }

    String getID() {
        return this.id;
    }

    void setReactivityRule(String reactivityRule) {
        this.reactivityRule = reactivityRule;
    }

    void setSelectivityRule(String selectivityRule, double[] tolerances) {
        this.selectivityRule = selectivityRule;
        this.tolerances = tolerances;
    }

    /**
     * Sets the reaction molecule.
     *
     * @throws ReactionException if the molecule is no reaction, or it has no reactant or no product
     */
    void setReaction(Molecule mol) throws ReactionException {
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn == null) {
            throw new ReactionException("The reaction definition is not a reaction.");
        }
        if (rxn.getReactantCount() == 0 || rxn.getProductCount() == 0) {
            throw new ReactionException("The reaction definition needs at least one reactant and one product.");
        }
        this.reaction = rxn;
    }

    RxnMolecule getReaction() {
        return this.reaction;
    }

    Molecule getReactant(int i) {
        return this.reaction.getReactant(i);
    }

    Molecule getProduct(int i) {
        return this.reaction.getProduct(i);
    }

    int getReactantCount() {
        return this.reaction.getReactantCount();
    }

    int getProductCount() {
        return this.reaction.getProductCount();
    }

    /**
     * Parses a tolerance string: numbers separated by commas, semicolons or white space.
     *
     * @return the tolerances, or null for a null string
     * @throws ReactionException if an item is no number
     */
    static double[] getTolerances(String tolerances) throws ReactionException {
        if (tolerances == null) {
            return null;
        }
        try {
            return Arrays.stream(tolerances.trim().split("[,;\\s]+")).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            throw new ReactionException("Invalid tolerances: " + tolerances);
        }
    }

    /**
     * Returns the standardizer that the reaction molecule's {@value #STANDARDIZER_PROPERTY}
     * property configures, or null when it has none.
     */
    Standardizer getReactionDefinedStandardizer() {
        Object configuration = this.reaction.getProperty(STANDARDIZER_PROPERTY);
        return configuration != null ? new Standardizer(configuration.toString()) : null;
    }
}
