package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction: a molecule that holds reactant and product molecules.
 */
public class RxnMolecule extends Molecule {

    private List<Molecule> reactants = new ArrayList<>();
    private List<Molecule> products = new ArrayList<>();

    /**
     * Returns the molecule as a reaction if it is one.
     *
     * @param mol a molecule
     * @return the reaction, or null if the molecule is no reaction
     */
    public static RxnMolecule getReaction(Molecule mol) {
        return mol instanceof RxnMolecule ? (RxnMolecule) mol : null;
    }

    /**
     * Adds a reactant.
     *
     * @param reactant the reactant
     */
    public void addReactant(Molecule reactant) {
        reactants.add(reactant);
    }

    /**
     * Adds a product.
     *
     * @param product the product
     */
    public void addProduct(Molecule product) {
        products.add(product);
    }

    /**
     * Returns the reactants.
     *
     * @return the reactants
     */
    public Molecule[] getReactants() {
        return reactants.toArray(new Molecule[0]);
    }

    /**
     * Returns the products.
     *
     * @return the products
     */
    public Molecule[] getProducts() {
        return products.toArray(new Molecule[0]);
    }

    /**
     * Returns the number of reactants.
     *
     * @return the number of reactants
     */
    public int getReactantCount() {
        return reactants.size();
    }

    /**
     * Returns the number of products.
     *
     * @return the number of products
     */
    public int getProductCount() {
        return products.size();
    }

    /**
     * Returns a reactant.
     *
     * @param i index of the reactant
     * @return the reactant
     */
    public Molecule getReactant(int i) {
        return reactants.get(i);
    }

    /**
     * Returns a product.
     *
     * @param i index of the product
     * @return the product
     */
    public Molecule getProduct(int i) {
        return products.get(i);
    }

    /**
     * Returns a deep copy with copies of the reactants and products.
     *
     * @return the copy
     */
    @Override
    public RxnMolecule clone() {
        RxnMolecule copy = (RxnMolecule) super.clone();
        copy.reactants = new ArrayList<>();
        copy.products = new ArrayList<>();
        reactants.forEach(m -> copy.reactants.add(m.clone()));
        products.forEach(m -> copy.products.add(m.clone()));
        return copy;
    }
}
