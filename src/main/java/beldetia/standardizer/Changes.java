package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Collection;
import java.util.List;

public class Changes {
    public Changes(Molecule mol) { throw new UnsupportedOperationException("issue 5"); }
    public void modifyAllAtoms(Collection<MolAtom> atoms) { throw new UnsupportedOperationException("issue 5"); }
    public void addAllAtoms(Collection<MolAtom> atoms) { throw new UnsupportedOperationException("issue 5"); }
    public boolean isModified() { throw new UnsupportedOperationException("issue 5"); }
    public List<MolAtom> getCleanRelevantAtoms() { throw new UnsupportedOperationException("issue 5"); }
}
