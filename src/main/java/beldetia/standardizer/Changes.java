package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The changes a standardizer action makes to a molecule: the atoms it touches, and whether the
 * molecule's atoms, bonds, charges or S-groups differ from when the record was started.
 */
public class Changes {

    private final Molecule molecule;
    private final long grinv;
    private final List<Sgroup> sgroups;
    private final Set<MolAtom> atoms = new LinkedHashSet<>();

    /**
     * Starts a record of the changes of a molecule, from its current state.
     *
     * @param mol the molecule
     */
    public Changes(Molecule mol) {
        this.molecule = mol;
        this.grinv = mol.getGrinvCC();
        this.sgroups = Arrays.asList(mol.getSgroupArray());
    }

    /**
     * Records atoms that are modified.
     *
     * @param atoms the atoms
     */
    public void modifyAllAtoms(Collection<MolAtom> atoms) {
        this.atoms.addAll(atoms);
    }

    /**
     * Records atoms that are added.
     *
     * @param atoms the atoms
     */
    public void addAllAtoms(Collection<MolAtom> atoms) {
        this.atoms.addAll(atoms);
    }

    /**
     * Returns true if the molecule's atoms, bonds, charges or S-groups changed since the record was
     * started.
     *
     * @return true if the molecule changed
     */
    public boolean isModified() {
        return this.grinv != this.molecule.getGrinvCC()
                || !this.sgroups.equals(Arrays.asList(this.molecule.getSgroupArray()));
    }

    /**
     * Returns the recorded atoms, those a later clean would have to place again.
     *
     * @return the modified and added atoms
     */
    public List<MolAtom> getCleanRelevantAtoms() {
        return new ArrayList<>(this.atoms);
    }
}
