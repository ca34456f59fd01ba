package beldetia.sss.search;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backtracking substructure search of a query molecule, such as a reaction template, in a target.
 * A query atom matches a target atom of the same element and aromaticity; charges and isotopes
 * are compared as the {@link MolSearchOptions} say, hydrogen counts are not compared. Every query
 * bond must stand on a target bond of the same type.
 */
public final class MolSearch {

    private final Molecule query;
    private final Molecule target;
    private final MolSearchOptions options;
    private final BondType[][] queryBonds;
    private final BondType[][] targetBonds;
    private final boolean[] targetAromatic;
    private final boolean[] queryAromatic;
    private final List<int[]> hits = new ArrayList<>();
    private final Set<List<Integer>> hitAtomSets = new HashSet<>();

    private MolSearch(Molecule query, Molecule target, MolSearchOptions options) {
        this.query = query;
        this.target = target;
        this.options = options;
        this.queryBonds = bondMatrix(query);
        this.targetBonds = bondMatrix(target);
        this.queryAromatic = aromaticAtoms(queryBonds);
        this.targetAromatic = aromaticAtoms(targetBonds);
    }

    /**
     * Finds every hit of the query in the target. A hit maps each query atom index to a target atom
     * index. Unless the search is order sensitive, hits on the same target atoms are reported once.
     *
     * @param query   the query
     * @param target  the target
     * @param options the search options
     * @return the hits
     */
    public static List<int[]> findAll(Molecule query, Molecule target, MolSearchOptions options) {
        MolSearch search = new MolSearch(query, target, options);
        int[] hit = new int[query.getAtomCount()];
        Arrays.fill(hit, -1);
        search.extend(hit, 0, new boolean[target.getAtomCount()]);
        return search.hits;
    }

    private void extend(int[] hit, int q, boolean[] used) {
        if (q == hit.length) {
            int[] atoms = hit.clone();
            Arrays.sort(atoms);
            if (options.isOrderSensitiveSearch() || hitAtomSets.add(Arrays.stream(atoms).boxed().toList())) {
                hits.add(hit.clone());
            }
            return;
        }
        for (int t = 0; t < used.length; t++) {
            if (!used[t] && atomsMatch(q, t) && bondsMatch(hit, q, t)) {
                used[t] = true;
                hit[q] = t;
                extend(hit, q + 1, used);
                hit[q] = -1;
                used[t] = false;
            }
        }
    }

    private boolean atomsMatch(int q, int t) {
        MolAtom qa = query.getAtom(q);
        MolAtom ta = target.getAtom(t);
        int isotopeMatching = options.getIsotopeMatching();
        return qa.getAtno() == ta.getAtno()
                && queryAromatic[q] == targetAromatic[t]
                && (options.getChargeMatching() == MolSearchOptions.CHARGE_MATCHING_IGNORE || qa.getCharge() == ta.getCharge())
                && (isotopeMatching == MolSearchOptions.ISOTOPE_MATCHING_IGNORE
                    || (qa.getMassno() == 0 && isotopeMatching == MolSearchOptions.ISOTOPE_MATCHING_DEFAULT)
                    || qa.getMassno() == ta.getMassno());
    }

    private boolean bondsMatch(int[] hit, int q, int t) {
        for (int q2 = 0; q2 < q; q2++) {
            if (queryBonds[q][q2] != null && queryBonds[q][q2] != targetBonds[t][hit[q2]]) {
                return false;
            }
        }
        return true;
    }

    private static BondType[][] bondMatrix(Molecule mol) {
        BondType[][] bonds = new BondType[mol.getAtomCount()][mol.getAtomCount()];
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            int a1 = mol.indexOf(bond.getAtom1());
            int a2 = mol.indexOf(bond.getAtom2());
            bonds[a1][a2] = bond.getType();
            bonds[a2][a1] = bond.getType();
        }
        return bonds;
    }

    private static boolean[] aromaticAtoms(BondType[][] bonds) {
        boolean[] aromatic = new boolean[bonds.length];
        for (int i = 0; i < bonds.length; i++) {
            aromatic[i] = Arrays.asList(bonds[i]).contains(BondType.AROMATIC);
        }
        return aromatic;
    }
}
