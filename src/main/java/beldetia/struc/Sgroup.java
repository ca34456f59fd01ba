package beldetia.struc;

import beldetia.struc.sgroup.Expandable;

import java.util.ArrayList;
import java.util.List;

/**
 * An S-group of a {@link Molecule}: an abbreviation (superatom) or a multiple group over some of
 * its atoms. Both kinds can be expanded or contracted.
 */
public class Sgroup implements Expandable {

    /** Type of an abbreviation (superatom) group, MDL type SUP. */
    public static final int ST_SUPERATOM = 0;
    /** Type of a multiple group, MDL type MUL. */
    public static final int ST_MULTIPLE = 1;

    private final int type;
    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<Sgroup> children = new ArrayList<>();
    private Sgroup parent = null;
    private String subscript;
    private boolean expanded = false;

    /**
     * Creates an empty S-group.
     *
     * @param type {@link #ST_SUPERATOM} or {@link #ST_MULTIPLE}
     */
    public Sgroup(int type) {
        this.type = type;
    }

    /**
     * Returns the type of the group.
     *
     * @return {@link #ST_SUPERATOM} or {@link #ST_MULTIPLE}
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the atoms of the group.
     *
     * @return the atoms
     */
    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Adds an atom to the group.
     *
     * @param atom the atom
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Returns the subscript: the abbreviation of a superatom, the multiplier of a multiple group.
     *
     * @return the subscript
     */
    public String getSubscript() {
        return subscript;
    }

    /**
     * Sets the subscript.
     *
     * @param subscript the subscript
     */
    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    /**
     * Returns the parent group, or null for a top-level group.
     *
     * @return the parent group
     */
    public Sgroup getParentSgroup() {
        return parent;
    }

    /**
     * Makes this group a child of the given group.
     *
     * @param parent the parent group
     */
    public void setParentSgroup(Sgroup parent) {
        this.parent = parent;
        parent.children.add(this);
    }

    /**
     * Returns the number of child groups.
     *
     * @return the number of child groups
     */
    public int getChildSgroupCount() {
        return children.size();
    }

    /**
     * Returns a child group.
     *
     * @param i index of the child
     * @return the child group
     */
    public Sgroup getChildSgroup(int i) {
        return children.get(i);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void expand(int options) {
        expanded = true;
    }

    @Override
    public void contract(int options) {
        expanded = false;
    }
}
