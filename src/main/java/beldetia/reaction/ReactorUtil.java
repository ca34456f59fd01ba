/*
 * Derives atom map numbers and reaction-centre bond flags for an output reaction from the
 * identifier map the reaction engine fills. Atoms on the two sides are recognised as the same atom
 * only through a shared AtomIdentifier, which the numbering compares by identity.
 */
package beldetia.reaction;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Atom mapping and reaction-centre marking of output reactions.
 */
final class ReactorUtil {

    private ReactorUtil() {
    }

    /**
     * Sets the atom map numbers of an output reaction. NONE clears them; COMPLETE numbers every atom
     * that stands on both sides, MATCHING those a mapped template atom matched, CHANGING those in
     * the reaction centre. The atoms of one identifier share one number on both sides.
     */
    static void mapReaction(Map<MolAtom, AtomIdentifier> reactionMap, Molecule[] reactants, Molecule[] products,
                            ReactorOptions.OutputReactionMappingStyle style) {
        // An identifier found on one side only, such as an atom the template adds or one that
        // leaves, is never numbered.
        Set<AtomIdentifier> reactantIds = identifiers(reactionMap, reactants);
        Set<AtomIdentifier> productIds = identifiers(reactionMap, products);
        Map<AtomIdentifier, Integer> numbers = new IdentityHashMap<>();
        for (Molecule[] side : new Molecule[][]{reactants, products}) {
            for (Molecule mol : side) {
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    AtomIdentifier id = reactionMap.get(mol.getAtom(i));
                    boolean mapped = id != null && reactantIds.contains(id) && productIds.contains(id)
                            && (style == ReactorOptions.OutputReactionMappingStyle.COMPLETE
                                || (style == ReactorOptions.OutputReactionMappingStyle.MATCHING && id.isMatched())
                                || (style == ReactorOptions.OutputReactionMappingStyle.CHANGING && id.isReactionCenter()));
                    // Numbers go out in order of first meeting, reactants before products, from 1:
                    // computeIfAbsent reads the size before the new entry is added, so the first
                    // identifier gets 1 and the second 2, while unnumbered atoms get 0.
                    mol.getAtom(i).setAtomMap(mapped ? numbers.computeIfAbsent(id, k -> numbers.size() + 1) : 0);
                }
            }
        }
    }

    /**
     * Marks the bonds of an output reaction that the reaction makes, breaks or changes.
     */
    static void markReactionCenter(Map<MolAtom, AtomIdentifier> reactionMap, RxnMolecule rxn) {
        Map<Set<AtomIdentifier>, BondType> reactantBonds = bondTypes(reactionMap, rxn.getReactants());
        Map<Set<AtomIdentifier>, BondType> productBonds = bondTypes(reactionMap, rxn.getProducts());
        mark(reactionMap, rxn.getReactants(), productBonds);
        mark(reactionMap, rxn.getProducts(), reactantBonds);
    }

    private static void mark(Map<MolAtom, AtomIdentifier> reactionMap, Molecule[] side,
                             Map<Set<AtomIdentifier>, BondType> otherSide) {
        for (Molecule mol : side) {
            for (int i = 0; i < mol.getBondCount(); i++) {
                MolBond bond = mol.getBond(i);
                // A bond is marked when the other side has no bond of the same type between the
                // same identifiers, such as a single bond turned double or a bond with no
                // counterpart, for which get returns null.
                bond.setReactionCenter(otherSide.get(key(reactionMap, bond)) != bond.getType());
            }
        }
    }

    private static Map<Set<AtomIdentifier>, BondType> bondTypes(Map<MolAtom, AtomIdentifier> reactionMap, Molecule[] side) {
        Map<Set<AtomIdentifier>, BondType> types = new HashMap<>();
        for (Molecule mol : side) {
            for (int i = 0; i < mol.getBondCount(); i++) {
                // If one side holds two bonds between the same identifiers, the later type wins.
                types.put(key(reactionMap, mol.getBond(i)), mol.getBond(i).getType());
            }
        }
        return types;
    }

    private static Set<AtomIdentifier> key(Map<MolAtom, AtomIdentifier> reactionMap, MolBond bond) {
        // Set.of throws on a null or repeated element, so each bond atom needs an identifier in
        // the map and the two ends must have different ones.
        return Set.of(reactionMap.get(bond.getAtom1()), reactionMap.get(bond.getAtom2()));
    }

    private static Set<AtomIdentifier> identifiers(Map<MolAtom, AtomIdentifier> reactionMap, Molecule[] side) {
        Set<AtomIdentifier> ids = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Molecule mol : side) {
            for (int i = 0; i < mol.getAtomCount(); i++) {
                if (reactionMap.get(mol.getAtom(i)) != null) {
                    ids.add(reactionMap.get(mol.getAtom(i)));
                }
            }
        }
        return ids;
    }
}
