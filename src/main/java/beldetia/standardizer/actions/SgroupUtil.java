package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

final class SgroupUtil {
    static Sgroup[] filterSgroups(Sgroup[] sgroups, int... types) { throw new UnsupportedOperationException("issue 5"); }
    static MolAtom[] getAtomsInSgroups(Sgroup[] sgroups) { throw new UnsupportedOperationException("issue 5"); }
    static MolAtom[] getConnectedAtoms(Molecule mol, MolAtom[] atoms) { throw new UnsupportedOperationException("issue 5"); }
}
