package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers for the S-group actions.
 */
final class SgroupUtil {

    private SgroupUtil() {
    }

    /**
     * Returns the groups of the given types.
     */
    static Sgroup[] filterSgroups(Sgroup[] sgroups, int... types) {
        return Arrays.stream(sgroups)
                .filter(sgroup -> Arrays.stream(types).anyMatch(type -> type == sgroup.getType()))
                .toArray(Sgroup[]::new);
    }

    /**
     * Returns the atoms of the groups, each once.
     */
    static MolAtom[] getAtomsInSgroups(Sgroup[] sgroups) {
        Set<MolAtom> atoms = new LinkedHashSet<>();
        for (Sgroup sgroup : sgroups) {
            atoms.addAll(Arrays.asList(sgroup.getAtomArray()));
        }
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Returns the atoms outside the given ones that are bonded to one of them, each once.
     */
    static MolAtom[] getConnectedAtoms(Molecule mol, MolAtom[] atoms) {
        Set<MolAtom> inside = Collections.newSetFromMap(new IdentityHashMap<>());
        inside.addAll(Arrays.asList(atoms));
        Set<MolAtom> connected = new LinkedHashSet<>();
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            if (inside.contains(bond.getAtom1()) != inside.contains(bond.getAtom2())) {
                connected.add(inside.contains(bond.getAtom1()) ? bond.getAtom2() : bond.getAtom1());
            }
        }
        return connected.toArray(new MolAtom[0]);
    }
}
