package beldetia.struc;

import beldetia.formats.CdkConverter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A molecule: a graph of atoms and bonds with S-groups, properties and a dimension.
 */
public class Molecule implements Cloneable {

    private List<MolAtom> atoms = new ArrayList<>();
    private List<MolBond> bonds = new ArrayList<>();
    private List<Sgroup> sgroups = new ArrayList<>();
    private Map<String, Object> properties = new LinkedHashMap<>();
    private int dim = 0;
    private boolean guiContracted = false;

    /**
     * Adds an atom.
     *
     * @param atom the atom
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond between two atoms of this molecule.
     *
     * @param bond the bond
     */
    public void add(MolBond bond) {
        bonds.add(bond);
    }

    /**
     * Returns the number of atoms.
     *
     * @return the number of atoms
     */
    public int getAtomCount() {
        return atoms.size();
    }

    /**
     * Returns an atom.
     *
     * @param i index of the atom
     * @return the atom
     */
    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * Returns the index of an atom, or -1 if the atom is not in this molecule.
     *
     * @param atom the atom
     * @return the index of the atom
     */
    public int indexOf(MolAtom atom) {
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.get(i) == atom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the number of bonds.
     *
     * @return the number of bonds
     */
    public int getBondCount() {
        return bonds.size();
    }

    /**
     * Returns a bond.
     *
     * @param i index of the bond
     * @return the bond
     */
    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * Returns the dimension of the molecule (0, 2 or 3).
     *
     * @return the dimension
     */
    public int getDim() {
        return dim;
    }

    /**
     * Sets the dimension of the molecule.
     *
     * @param dim the dimension
     */
    public void setDim(int dim) {
        this.dim = dim;
    }

    /**
     * Returns the live property map, in insertion order.
     *
     * @return the properties
     */
    public Map<String, Object> properties() {
        return properties;
    }

    /**
     * Sets a property; a null value removes it.
     *
     * @param name  property name
     * @param value property value
     */
    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    /**
     * Returns a property value, or null.
     *
     * @param name property name
     * @return the value
     */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Adds an S-group over atoms of this molecule.
     *
     * @param sgroup the S-group
     */
    public void addSgroup(Sgroup sgroup) {
        sgroups.add(sgroup);
    }

    /**
     * Returns the S-groups.
     *
     * @return the S-groups
     */
    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    /**
     * Returns the GUI-contracted flag.
     *
     * @return the flag
     */
    public boolean isGUIContracted() {
        return guiContracted;
    }

    /**
     * Sets the GUI-contracted flag.
     *
     * @param guiContracted the flag
     */
    public void setGUIContracted(boolean guiContracted) {
        this.guiContracted = guiContracted;
    }

    /**
     * Ungroups every S-group of a type: the groups are removed, their atoms stay.
     *
     * @param type {@link Sgroup#ST_SUPERATOM} or {@link Sgroup#ST_MULTIPLE}
     */
    public void ungroupSgroups(int type) {
        sgroups.removeIf(sg -> sg.getType() == type);
    }

    /**
     * Ungroups one S-group: the group is removed, its atoms stay.
     *
     * @param sgroup  the S-group
     * @param options ungrouping options; the model holds no coordinates, so they change nothing
     */
    public void ungroupSgroup(Sgroup sgroup, int options) {
        sgroups.remove(sgroup);
    }

    /**
     * Returns a graph invariant that does not depend on atom order and changes when atoms, bonds or
     * charges do.
     *
     * @return the invariant
     */
    public long getGrinvCC() {
        Map<MolAtom, Integer> index = new IdentityHashMap<>();
        long[] inv = new long[atoms.size()];
        for (int i = 0; i < inv.length; i++) {
            MolAtom a = atoms.get(i);
            index.put(a, i);
            inv[i] = ((a.getAtno() * 31L + a.getCharge()) * 31L + a.getMassno()) * 31L + a.getImplicitHcount();
        }
        for (int round = 0; round < 3; round++) {
            long[] next = inv.clone();
            for (MolBond b : bonds) {
                int i = index.get(b.getAtom1());
                int j = index.get(b.getAtom2());
                next[i] += 1_000_003L * inv[j] + b.getType().ordinal() + 1;
                next[j] += 1_000_003L * inv[i] + b.getType().ordinal() + 1;
            }
            inv = next;
        }
        long grinv = 31L * atoms.size() + bonds.size();
        for (long v : inv) {
            grinv += v * 0x9E3779B97F4A7C15L ^ (v >>> 29);
        }
        return grinv;
    }

    /**
     * Returns the molecule in a format: "smiles" (unique SMILES), "cxsmiles" or "mol" (MDL molfile
     * with S-groups).
     *
     * @param format the format name
     * @return the molecule as text
     * @throws IllegalArgumentException if the format is unknown or the molecule cannot be written in it
     */
    public String toFormat(String format) {
        return CdkConverter.toFormat(this, format);
    }

    /**
     * Returns a deep copy: new atoms, bonds and S-groups, and a copy of the property map.
     *
     * @return the copy
     */
    @Override
    public Molecule clone() {
        Molecule copy;
        try {
            copy = (Molecule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        Map<MolAtom, MolAtom> atomCopies = new IdentityHashMap<>();
        copy.atoms = new ArrayList<>();
        for (MolAtom atom : atoms) {
            MolAtom atomCopy = atom.clone();
            atomCopies.put(atom, atomCopy);
            copy.atoms.add(atomCopy);
        }
        copy.bonds = new ArrayList<>();
        for (MolBond bond : bonds) {
            MolBond bondCopy = new MolBond(atomCopies.get(bond.getAtom1()), atomCopies.get(bond.getAtom2()), bond.getType());
            bondCopy.setReactionCenter(bond.isReactionCenter());
            copy.bonds.add(bondCopy);
        }
        Map<Sgroup, Sgroup> sgroupCopies = new IdentityHashMap<>();
        copy.sgroups = new ArrayList<>();
        for (Sgroup sgroup : sgroups) {
            Sgroup sgroupCopy = new Sgroup(sgroup.getType());
            for (MolAtom atom : sgroup.getAtomArray()) {
                sgroupCopy.add(atomCopies.get(atom));
            }
            sgroupCopy.setSubscript(sgroup.getSubscript());
            if (sgroup.isExpanded()) {
                sgroupCopy.expand(0);
            }
            sgroupCopies.put(sgroup, sgroupCopy);
            copy.sgroups.add(sgroupCopy);
        }
        for (Sgroup sgroup : sgroups) {
            if (sgroupCopies.containsKey(sgroup.getParentSgroup())) {
                sgroupCopies.get(sgroup).setParentSgroup(sgroupCopies.get(sgroup.getParentSgroup()));
            }
        }
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
