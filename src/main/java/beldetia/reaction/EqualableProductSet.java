package beldetia.reaction;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One reaction result, equal to another as its duplicate filtering says: ORDER_SENSITIVE
 * compares the unique SMILES of the products in order, ORDER_INSENSITIVE those of the reactants
 * and products as one unordered collection, NONE makes every result distinct.
 */
final class EqualableProductSet {

    private final List<Molecule> reactants;
    private final List<Molecule> products;
    private final ReactorOptions.ResultType resultType;
    private final List<String> key;

    private EqualableProductSet(List<Molecule> reactants, List<Molecule> products,
                                ReactorOptions.ResultType resultType, ReactorOptions.DuplicateFiltering filtering) {
        this.reactants = reactants;
        this.products = products;
        this.resultType = resultType;
        if (filtering == ReactorOptions.DuplicateFiltering.NONE) {
            this.key = null;
        } else {
            List<Molecule> compared = new ArrayList<>(products);
            if (filtering == ReactorOptions.DuplicateFiltering.ORDER_INSENSITIVE) {
                compared.addAll(reactants);
            }
            this.key = new ArrayList<>();
            compared.forEach(mol -> this.key.add(mol.toFormat("smiles")));
            if (filtering == ReactorOptions.DuplicateFiltering.ORDER_INSENSITIVE) {
                Collections.sort(this.key);
            }
        }
    }

    /**
     * Creates a result.
     *
     * @param reactants  the input reactants
     * @param products   the products, or null when the reaction gave none
     * @param resultType the result type; null gives a reaction
     * @param filtering  the duplicate filtering that equality follows; with NONE products may be null
     */
    static EqualableProductSet createProductSet(List<Molecule> reactants, List<Molecule> products,
                                                ReactorOptions.ResultType resultType,
                                                ReactorOptions.DuplicateFiltering filtering) {
        return new EqualableProductSet(reactants, products, resultType, filtering);
    }

    /**
     * Returns the products, or, for reaction results and for a result with no products, one
     * reaction from copies of the reactants to the products.
     */
    List<Molecule> getResultAsMoleculeList() {
        if (this.products != null && this.resultType != ReactorOptions.ResultType.REACTION) {
            return new ArrayList<>(this.products);
        }
        RxnMolecule rxn = new RxnMolecule();
        this.reactants.forEach(reactant -> rxn.addReactant(reactant.clone()));
        if (this.products != null) {
            this.products.forEach(rxn::addProduct);
        }
        return new ArrayList<>(List.of(rxn));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (this.key != null && o instanceof EqualableProductSet
                && this.key.equals(((EqualableProductSet) o).key));
    }

    @Override
    public int hashCode() {
        return this.key != null ? this.key.hashCode() : System.identityHashCode(this);
    }
}
