/*
 * Turns a reaction template and a fixed list of reactants into product sets that are built lazily,
 * one set per call to react. The constructor runs the substructure search once for each template
 * and keeps every hit list. A counter array then walks through every combination of one hit per
 * reactant, and each combination is built into fresh product molecules whose atoms are tied to
 * their source atoms by AtomIdentifier objects. Product sets equal to an earlier one are dropped
 * through a set of earlier results. The identifiers of the last build and the atom map of the last
 * returned result live in fields, so getReactionMap describes only the most recent result react
 * returned.
 */
package beldetia.reaction;

import beldetia.sss.search.MolSearch;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The reaction engine. Matches the template reactants (the template products when reversed) in
 * the reactants and enumerates every combination of hits, one product set per call. Matched atoms
 * whose map number stands in a template product become that product's atoms, with the element
 * and bonds of the template, the charge changed as the template changes it and the hydrogen count
 * adjusted to the changes; unmatched reactant atoms stay attached as they were; matched atoms
 * whose map is in no product leave with what hangs only on them; other template product atoms are
 * added new.
 */
class ReactionPerformer implements ReactionResultEnumerator {

    /**
     * Joins the IDs of the reactants written onto a product.
     */
    static final String ID_SEPARATOR = "+";

    /**
     * Each reactant supplies a prepared molecule, which is searched and rebuilt, and an original
     * molecule, whose properties and IDs go into the result.
     */
    private final List<Reactant> reactants;
    private final ReactorOptions options;
    private final Reaction reaction;
    /**
     * The side searched in the reactants; it swaps with productTemplates when the options ask for
     * the reverse reaction, so template i always pairs with reactant i.
     */
    private final Molecule[] templates;
    private final Molecule[] productTemplates;
    /**
     * One hit list per template, each hit mapping a template atom index to a reactant atom index;
     * filled in the constructor and only read afterwards.
     */
    private final List<List<int[]>> hits = new ArrayList<>();
    /**
     * The hit of each list that the next build uses; null once every combination has been built,
     * or from the start when some template has no hit.
     */
    private int[] combination;
    /**
     * Every product set seen so far, so a combination that gives an already seen set is skipped.
     */
    private final Set<EqualableProductSet> results = new HashSet<>();
    private final Deque<Molecule> singles = new ArrayDeque<>();
    /**
     * Stays empty until react returns a result.
     */
    private Map<MolAtom, AtomIdentifier> reactionMap = Map.of();
    // identifiers of the reactant atoms in the last built result, by reactant and atom index
    private AtomIdentifier[][] ids;

    ReactionPerformer(List<Reactant> reactants, ReactorConfig config) throws ReactionException {
        this.reactants = reactants;
        this.options = config.getOptions();
        this.reaction = config.getReaction();
        if (this.reaction == null) {
            throw new ReactionException("Reaction is not set.");
        }
        RxnMolecule rxn = this.reaction.getReaction();
        this.templates = this.options.isReverse() ? rxn.getProducts() : rxn.getReactants();
        this.productTemplates = this.options.isReverse() ? rxn.getReactants() : rxn.getProducts();
        // hits and combination are indexed by reactant, so the counts must agree before any search
        // runs.
        if (reactants.size() != this.templates.length) {
            throw new ReactionException("Number of reactants should be " + this.templates.length
                    + " instead of " + reactants.size() + ".");
        }
        for (int i = 0; i < this.templates.length; i++) {
            this.hits.add(MolSearch.findAll(this.templates[i], reactants.get(i).molecule(), this.options.getSearchOptions()));
        }
        // One empty hit list leaves no combination at all; otherwise the walk starts at the first
        // hit of every list.
        this.combination = this.hits.stream().anyMatch(List::isEmpty) ? null : new int[this.templates.length];
    }

    @Override
    public List<Molecule> react() throws ReactionException {
        // Loops past repeated product sets, so a call returns null only when the combinations run
        // out and no single molecule is queued.
        while (this.singles.isEmpty() && this.combination != null) {
            // A fresh map for each combination; it becomes reactionMap only if its product set is
            // new.
            Map<MolAtom, AtomIdentifier> map = new IdentityHashMap<>();
            List<Molecule> products = buildProducts(map);
            // The counter moves on before the duplicate check, so the continue below cannot
            // rebuild the same combination.
            nextCombination();
            // The set is formed from the original reactants, although the products were built from
            // the prepared ones.
            List<Molecule> originals = ReactionUtil.unwrap(this.reactants, false);
            EqualableProductSet set = EqualableProductSet.createProductSet(originals, products,
                    this.options.getResultType(), this.options.getDuplicateFiltering());
            if (!this.results.add(set)) {
                continue;
            }
            for (int p = 0; p < products.size(); p++) {
                // Properties are written after the set is formed, and p is the position in the
                // built list, which skips templates left out by the product indices option.
                setProperties(products.get(p), p);
            }
            List<Molecule> result = set.getResultAsMoleculeList();
            if (this.options.getResultType() == ReactorOptions.ResultType.REACTION) {
                // Only a reaction result holds reactant copies, and their atoms need identifiers
                // too; result.get(0) is taken as that reaction.
                mapReactantCopies(RxnMolecule.getReaction(result.get(0)), map);
            }
            this.reactionMap = map;
            if (!this.options.isSingle()) {
                return result;
            }
            // In single mode the molecules of one set come back one per call, drawn from this
            // queue before any new combination is built.
            this.singles.addAll(result);
        }
        return this.singles.isEmpty() ? null : new ArrayList<>(List.of(this.singles.poll()));
    }

    @Override
    public Map<MolAtom, AtomIdentifier> getReactionMap() {
        return this.reactionMap;
    }

    /**
     * Advances like an odometer, the last reactant's hit changing fastest. With hit counts 2 and 3
     * the order is {0,0}, {0,1}, {0,2}, {1,0}, {1,1}, {1,2}, after which combination becomes null.
     */
    private void nextCombination() {
        for (int i = this.combination.length - 1; i >= 0; i--) {
            if (++this.combination[i] < this.hits.get(i).size()) {
                return;
            }
            this.combination[i] = 0;
        }
        this.combination = null;
    }

    /**
     * Builds the selected products of the current combination of hits and maps their atoms.
     */
    private List<Molecule> buildProducts(Map<MolAtom, AtomIdentifier> map) {
        int n = this.reactants.size();
        // map number of a template atom -> {reactant index, target atom index, template atom index}
        Map<Integer, int[]> matchedByMap = new HashMap<>();
        // templateAtomOf[i][t] is the template atom matched to reactant atom t, or -1 when the hit
        // leaves t unmatched.
        int[][] templateAtomOf = new int[n][];
        this.ids = new AtomIdentifier[n][];
        for (int i = 0; i < n; i++) {
            Molecule target = this.reactants.get(i).molecule();
            int[] hit = this.hits.get(i).get(this.combination[i]);
            templateAtomOf[i] = new int[target.getAtomCount()];
            Arrays.fill(templateAtomOf[i], -1);
            this.ids[i] = new AtomIdentifier[target.getAtomCount()];
            for (int q = 0; q < hit.length; q++) {
                templateAtomOf[i][hit[q]] = q;
                int atomMap = this.templates[i].getAtom(q).getAtomMap();
                if (atomMap > 0) {
                    // Only mapped template atoms can carry over into a product; if two templates
                    // use one map number, the later reactant's entry wins.
                    matchedByMap.put(atomMap, new int[]{i, hit[q], q});
                }
            }
            for (int t = 0; t < this.ids[i].length; t++) {
                int q = templateAtomOf[i][t];
                MolAtom templateAtom = q >= 0 ? this.templates[i].getAtom(q) : null;
                // Identifiers are made anew for each build, and the map values and ids share these
                // objects, so copies of one atom hold the same identifier object.
                this.ids[i][t] = new AtomIdentifier(i, t, templateAtom != null && templateAtom.getAtomMap() > 0,
                        templateAtom != null && isReactionCenter(this.templates[i], templateAtom));
            }
        }

        // atoms of the reactants placed in products, and the product each went to
        MolAtom[][] placed = new MolAtom[n][];
        Map<MolAtom, Molecule> productOf = new IdentityHashMap<>();
        Deque<int[]> queue = new ArrayDeque<>();
        List<Molecule> products = new ArrayList<>();
        for (int p = 0; p < this.productTemplates.length; p++) {
            // An empty index list selects every product template.
            if (!this.options.getProductIndices().isEmpty() && !this.options.getProductIndices().contains(p)) {
                continue;
            }
            Molecule templateProduct = this.productTemplates[p];
            Molecule product = new Molecule();
            Map<MolAtom, MolAtom> created = new IdentityHashMap<>();
            for (int q = 0; q < templateProduct.getAtomCount(); q++) {
                MolAtom templateAtom = templateProduct.getAtom(q);
                // Unmapped template atoms have map 0, which is never a key, so they take the
                // new-atom branch.
                int[] source = matchedByMap.get(templateAtom.getAtomMap());
                MolAtom atom;
                if (source != null) {
                    int i = source[0];
                    MolAtom original = this.reactants.get(i).molecule().getAtom(source[1]);
                    MolAtom reactantTemplateAtom = this.templates[i].getAtom(source[2]);
                    atom = original.clone();
                    atom.setAtno(templateAtom.getAtno());
                    // The charge moves by the template's own change: a reactant atom at -1,
                    // matched by a neutral template atom whose product atom is +1, ends at 0.
                    atom.setCharge(original.getCharge() + templateAtom.getCharge() - reactantTemplateAtom.getCharge());
                    // The mass number is overwritten only when the template changes it, so
                    // otherwise the reactant's isotope stays.
                    if (templateAtom.getMassno() != reactantTemplateAtom.getMassno()) {
                        atom.setMassno(templateAtom.getMassno());
                    }
                    // Hydrogens fall by the gain in template bond order and shift by the change in
                    // usual valence. A carbon with 3 hydrogens whose template single bond becomes
                    // double gets 3 - (2 - 1) + 0 = 2; a neutral nitrogen with 2 hydrogens made +1
                    // with the same bonds gets 2 - 0 + (4 - 3) = 3.
                    int hydrogens = original.getImplicitHcount()
                            - (bondOrderSum(templateProduct, templateAtom) - bondOrderSum(this.templates[i], reactantTemplateAtom))
                            + valence(atom) - valence(original);
                    atom.setImplicitHcount(Math.max(0, hydrogens));
                    if (placed[i] == null) {
                        placed[i] = new MolAtom[this.ids[i].length];
                    }
                    placed[i][source[1]] = atom;
                    map.put(atom, this.ids[i][source[1]]);
                    // Each placed matched atom seeds the walk below that collects the unmatched
                    // atoms hanging on it.
                    queue.add(new int[]{i, source[1]});
                } else {
                    atom = templateAtom.clone();
                    atom.setAtomMap(0);
                    // Atoms added by the template get reactant index -1 and count as reaction
                    // centre; each has its own identifier, found on the product side only.
                    map.put(atom, new AtomIdentifier(-1, q, false, true));
                }
                created.put(templateAtom, atom);
                productOf.put(atom, product);
                product.add(atom);
            }
            for (int b = 0; b < templateProduct.getBondCount(); b++) {
                MolBond bond = templateProduct.getBond(b);
                // Template bonds join the atoms created above; reactant bonds are added after the
                // walk.
                product.add(new MolBond(created.get(bond.getAtom1()), created.get(bond.getAtom2()), bond.getType()));
            }
            products.add(product);
        }

        // unmatched atoms go with the first placed atom they hang on
        while (!queue.isEmpty()) {
            // Breadth-first: an unmatched atom joins the product of the atom through which it is
            // first reached, and the walk never enters a matched atom, so atoms reachable only
            // through matched atoms in no product are left out.
            int[] from = queue.poll();
            int i = from[0];
            Molecule target = this.reactants.get(i).molecule();
            MolAtom fromAtom = target.getAtom(from[1]);
            Molecule product = productOf.get(placed[i][from[1]]);
            for (int b = 0; b < target.getBondCount(); b++) {
                MolBond bond = target.getBond(b);
                int k = bond.getAtom1() == fromAtom ? target.indexOf(bond.getAtom2())
                        : bond.getAtom2() == fromAtom ? target.indexOf(bond.getAtom1()) : -1;
                // k is -1 for a bond that does not touch fromAtom.
                if (k >= 0 && templateAtomOf[i][k] < 0 && placed[i][k] == null) {
                    MolAtom atom = target.getAtom(k).clone();
                    placed[i][k] = atom;
                    map.put(atom, this.ids[i][k]);
                    productOf.put(atom, product);
                    product.add(atom);
                    queue.add(new int[]{i, k});
                }
            }
        }

        // reactant bonds between placed atoms of one product stay, unless the template defines them
        for (int i = 0; i < n; i++) {
            Molecule target = this.reactants.get(i).molecule();
            // A reactant with no placed atom contributes no bonds.
            for (int b = 0; placed[i] != null && b < target.getBondCount(); b++) {
                MolBond bond = target.getBond(b);
                int a1 = target.indexOf(bond.getAtom1());
                int a2 = target.indexOf(bond.getAtom2());
                MolAtom atom1 = placed[i][a1];
                MolAtom atom2 = placed[i][a2];
                // A bond between two matched atoms that the template reactant also bonds is
                // replaced by what the template product has there, possibly no bond, which is how
                // a template breaks a bond.
                boolean templateBond = templateAtomOf[i][a1] >= 0 && templateAtomOf[i][a2] >= 0
                        && bondBetween(this.templates[i], this.templates[i].getAtom(templateAtomOf[i][a1]),
                                this.templates[i].getAtom(templateAtomOf[i][a2])) != null;
                // Bonds whose ends landed in different products are dropped.
                if (atom1 != null && atom2 != null && !templateBond && productOf.get(atom1) == productOf.get(atom2)) {
                    productOf.get(atom1).add(new MolBond(atom1, atom2, bond.getType()));
                }
            }
        }
        return products;
    }

    /**
     * Returns true if the template changes the bonds or the charge of a template reactant atom.
     */
    private boolean isReactionCenter(Molecule template, MolAtom templateAtom) {
        // Only the first product atom with the same map number is compared; an unmapped atom, or
        // one whose number stands in no product, reaches the final return and counts as reaction
        // centre.
        for (Molecule templateProduct : this.productTemplates) {
            for (int q = 0; q < templateProduct.getAtomCount(); q++) {
                MolAtom productAtom = templateProduct.getAtom(q);
                if (templateAtom.getAtomMap() > 0 && productAtom.getAtomMap() == templateAtom.getAtomMap()) {
                    return productAtom.getCharge() != templateAtom.getCharge()
                            || !bondSignature(template, templateAtom, "reactant").equals(bondSignature(templateProduct, productAtom, "product"));
                }
            }
        }
        return true;
    }

    /**
     * Lists the bonds of a template atom by type and neighbour map number; unmapped neighbours are
     * named by the side, so they never match across sides.
     */
    private static List<String> bondSignature(Molecule template, MolAtom atom, String side) {
        List<String> signature = new ArrayList<>();
        for (int b = 0; b < template.getBondCount(); b++) {
            MolBond bond = template.getBond(b);
            if (bond.getAtom1() == atom || bond.getAtom2() == atom) {
                int neighbourMap = bond.getOtherAtom(atom).getAtomMap();
                signature.add(bond.getType() + ":" + (neighbourMap > 0 ? Integer.toString(neighbourMap) : side));
            }
        }
        // Sorting makes equal bond sets compare equal whatever order the bonds have in the
        // molecule.
        signature.sort(null);
        return signature;
    }

    private static MolBond bondBetween(Molecule mol, MolAtom atom1, MolAtom atom2) {
        for (int b = 0; b < mol.getBondCount(); b++) {
            MolBond bond = mol.getBond(b);
            if ((bond.getAtom1() == atom1 && bond.getAtom2() == atom2) || (bond.getAtom1() == atom2 && bond.getAtom2() == atom1)) {
                return bond;
            }
        }
        return null;
    }

    private static int bondOrderSum(Molecule mol, MolAtom atom) {
        int sum = 0;
        for (int b = 0; b < mol.getBondCount(); b++) {
            MolBond bond = mol.getBond(b);
            if (bond.getAtom1() == atom || bond.getAtom2() == atom) {
                // Double counts 2, triple 3, and every other type, aromatic included, 1.
                sum += bond.getType() == BondType.DOUBLE ? 2 : bond.getType() == BondType.TRIPLE ? 3 : 1;
            }
        }
        return sum;
    }

    /**
     * The usual valence of a main-group atom: its valence electrons less its charge, or the
     * electrons it lacks to an octet.
     */
    private static int valence(MolAtom atom) {
        int z = atom.getAtno();
        // Valence electrons are taken from the period by subtracting 2, 10, 28 or 46, then the
        // charge: neutral nitrogen has 5 and gives 3, bromine 35 - 28 = 7 gives 1, and O with -1
        // has 7 and gives 1.
        int electrons = (z <= 2 ? z : z <= 10 ? z - 2 : z <= 18 ? z - 10 : z <= 36 ? z - 28 : z - 46) - atom.getCharge();
        return electrons <= 4 ? electrons : 8 - electrons;
    }

    /**
     * Maps the atoms of the reactant copies of a reaction result to the identifiers of the atoms
     * they copy.
     */
    private void mapReactantCopies(RxnMolecule rxn, Map<MolAtom, AtomIdentifier> map) {
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            for (int t = 0; t < rxn.getReactant(i).getAtomCount(); t++) {
                // Atom t of result reactant i takes the identifier of atom t of reactant i from
                // the last build, so the result reactants must keep the reactants' atom order.
                map.put(rxn.getReactant(i).getAtom(t), this.ids[i][t]);
            }
        }
    }

    /**
     * Writes the reaction ID, the reactant IDs and the copied reactant properties onto a product.
     */
    private void setProperties(Molecule product, int productIndex) {
        for (int i = 0; i < this.reactants.size(); i++) {
            Molecule reactant = this.reactants.get(i).originalMolecule();
            if (this.options.isCopyAllReactantProperties()) {
                // Within one reactant the specific and pattern copies follow the bulk copy and
                // win, and a later reactant overwrites same-named values of an earlier one.
                reactant.properties().forEach(product::setProperty);
            }
            for (ReactorOptions.ReactantPropertyToCopy property : this.options.getReactantPropertiesToCopy()) {
                if (property.reactantIndex() == i && reactant.getProperty(property.source()) != null) {
                    product.setProperty(property.target(), reactant.getProperty(property.source()));
                }
            }
            for (Map.Entry<String, String> pattern : this.options.getPatternBasedReactantPropertiesToCopy().entrySet()) {
                for (String name : reactant.properties().keySet()) {
                    // matches needs the whole name to fit, and the new name comes from replaceAll,
                    // so groups may be used: pattern "(.*)_in" with "$1_out" turns "x_in" into
                    // "x_out".
                    if (name.matches(pattern.getKey())) {
                        product.setProperty(name.replaceAll(pattern.getKey(), pattern.getValue()), reactant.getProperty(name));
                    }
                }
            }
        }
        this.options.getReactionIdPropertyName().setIfPresent(product, this.reaction.getID());
        List<ReactorOptions.PropertyName> reactantIdNames = this.options.getReactantIdPropsConsideringReversalOrFallback();
        List<ReactorOptions.PropertyName> productIdNames = this.options.getProductIdPropsConsideringReversalOrFallback();
        if (!productIdNames.isEmpty()) {
            // Reactant IDs "A" and "B" give "A+B"; a reactant without an ID is skipped rather than
            // left as an empty part.
            String ids = IntStream.range(0, this.reactants.size())
                    .mapToObj(i -> nameAt(reactantIdNames, i).getOrNull(this.reactants.get(i).originalMolecule()))
                    .filter(Objects::nonNull)
                    .collect(Collectors.joining(ID_SEPARATOR));
            nameAt(productIdNames, productIndex).setIfPresent(product, ids);
        }
    }

    /**
     * Returns the property name for an index; the last name serves every later index.
     */
    private static ReactorOptions.PropertyName nameAt(List<ReactorOptions.PropertyName> names, int index) {
        // With names [X, Y], index 0 gives X and indices 1, 2 and 3 give Y.
        return names.get(Math.min(index, names.size() - 1));
    }
}
