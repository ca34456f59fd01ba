package beldetia.reaction;

import beldetia.struc.Molecule;

import java.util.List;

final class EqualableProductSet {
    static EqualableProductSet createProductSet(List<Molecule> reactants, List<Molecule> products,
            ReactorOptions.ResultType resultType, ReactorOptions.DuplicateFiltering filtering) { throw new UnsupportedOperationException("issue 3"); }
    List<Molecule> getResultAsMoleculeList() { throw new UnsupportedOperationException("issue 3"); }
}
