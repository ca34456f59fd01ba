package beldetia.reaction;

import beldetia.struc.Molecule;

import java.util.List;

final class ReactionUtil {
    static String toFormat(List<Molecule> mols, String... formats) { throw new UnsupportedOperationException("issue 3"); }
    static void clearCachedInfo(List<Molecule> mols) { throw new UnsupportedOperationException("issue 3"); }
    static List<Molecule> unwrap(List<Reactant> reactants, boolean prepared) { throw new UnsupportedOperationException("issue 3"); }
    static List<Integer> asListOrNull(int[] values) { throw new UnsupportedOperationException("issue 3"); }
    static <T> List<T> asListOrNull(T[] values) { throw new UnsupportedOperationException("issue 3"); }
}
