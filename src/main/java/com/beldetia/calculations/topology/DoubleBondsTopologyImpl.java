/*
 * Finds conjugated systems by aromatizing a clone of the molecule, deleting the atoms the filter
 * below rejects, and treating each remaining connected fragment as one system. Atom maps carry the
 * original indexes through the deletions, so each system is a set of indexes into the original
 * molecule. Each set is then widened with outside neighbours whose bonds are all double, and the
 * largest system is picked by atom count.
 */
package com.beldetia.calculations.topology;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class DoubleBondsTopologyImpl implements DoubleBondsTopology {
    private final Molecule molecule;

    DoubleBondsTopologyImpl(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public List<ConjugatedSystem> findConjugatedSystems() {
        // Aromatization, hybridization and removal all act on the clone, while the index lookups
        // further down use the original molecule.
        Molecule clonedMolecule = molecule.clone();
        clonedMolecule.aromatize();
        clonedMolecule.calcHybridization();

        // remember the original atom indexes, they survive the atom removal below
        for (MolAtom atom : clonedMolecule.atoms()) {
            atom.setAtomMap(clonedMolecule.indexOf(atom));
        }

        //remove sp3 atoms (and phosphates)
        for (MolAtom atom : clonedMolecule.getAtomArray()) {
            int hs = atom.getHybridizationState();
            // Since && binds tighter than ||, an atom is removed if its state is 4, if its state
            // is 2 and it has a double bond, or if its atomic number is 15.
            if (hs == 4 || hs == 2 && hasDoubleBond(atom) || atom.getAtno() == 15) {
                clonedMolecule.removeAtom(atom);
            }
        }

        // Fragment ids are indexed by position in the reduced clone, which is why the lookup below
        // uses indexOf and not the atom map.
        int[] fragIds = clonedMolecule.getFragIds(0);

        Map<Integer, Set<Integer>> result = new HashMap<>();
        for (MolAtom atom : clonedMolecule.atoms()) {
            int fragId = fragIds[clonedMolecule.indexOf(atom)];
            if (!result.containsKey(fragId)) {
                // The TreeSet keeps each system's original indexes in ascending order.
                result.put(fragId, new TreeSet<Integer>());
            }
            result.get(fragId).add(atom.getAtomMap());
        }

        // When every atom was removed, one empty system is returned, so Collections.max in
        // findLargestConjugatedSystem still has an element to compare.
        if (result.values().isEmpty()) {
            return ImmutableList.<ConjugatedSystem>of(new ConjugatedSystemImpl(molecule, Collections.<Integer>emptySet()));
        } else {
            return ImmutableList.copyOf(Iterables.transform(result.values(),
                    new Function<Set<Integer>, ConjugatedSystem>() {
                        @Override
                        public ConjugatedSystem apply(Set<Integer> input) {

                            Set<Integer> alleneIndexes = new HashSet<Integer>();

                            for (final Integer aromatizedAtomIndex : input) {
                                // The ids in input are original indexes, so they are looked up in
                                // the original molecule.
                                for (MolAtom ligand : molecule.getAtom(aromatizedAtomIndex).getLigands()) {
                                    int ligandIndex = molecule.indexOf(ligand);
                                    // A neighbour outside the fragment is taken only if none of
                                    // its bonds has a type other than double.
                                    if (!input.contains(ligandIndex) && hasOnlyDoubleBonds(ligand)) {
                                        alleneIndexes.add(ligandIndex);
                                    }
                                }
                            }
                            // Adding after the loops avoids changing input while it is being
                            // iterated; input is the set held in result, so it is changed in
                            // place.
                            input.addAll(alleneIndexes);

                            return new ConjugatedSystemImpl(molecule, input);
                        }
                    }));
        }
    }

    @Override
    public ConjugatedSystem findLargestConjugatedSystem() {
        return Collections.max(findConjugatedSystems(), new ConjugatedSystemSizeComparator());
    }

    private static boolean hasDoubleBond(MolAtom atom) {
        for (MolBond bond : atom.getBondArray()) {
            if (bond.getBondType() == BondType.DOUBLE) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOnlyDoubleBonds(MolAtom atom) {
        for (MolBond bond : atom.getBondArray()) {
            if (bond.getBondType() != BondType.DOUBLE) {
                return false;
            }
        }
        return true;
    }

    private static class ConjugatedSystemSizeComparator implements Comparator<ConjugatedSystem> {
        @Override
        public int compare(ConjugatedSystem c, ConjugatedSystem c2) {
            // A positive result means c has more atoms, giving an ascending order by size.
            return c.atomCount() - c2.atomCount();
        }
    }
}
