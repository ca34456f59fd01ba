package beldetia.struc;

/**
 * A bond between two atoms of a {@link Molecule}.
 */
public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private BondType type;
    private boolean reactionCenter = false;

    /**
     * Creates a bond.
     *
     * @param atom1 first atom
     * @param atom2 second atom
     * @param type  bond type
     */
    public MolBond(MolAtom atom1, MolAtom atom2, BondType type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    /**
     * Returns the first atom.
     *
     * @return the first atom
     */
    public MolAtom getAtom1() {
        return atom1;
    }

    /**
     * Returns the second atom.
     *
     * @return the second atom
     */
    public MolAtom getAtom2() {
        return atom2;
    }

    /**
     * Returns the atom at the other end of the bond.
     *
     * @param atom one atom of the bond
     * @return the other atom
     */
    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom1;
    }

    /**
     * Returns the bond type.
     *
     * @return the bond type
     */
    public BondType getType() {
        return type;
    }

    /**
     * Sets the bond type.
     *
     * @param type the bond type
     */
    public void setType(BondType type) {
        this.type = type;
    }

    /**
     * Returns true if the bond is marked as part of a reaction centre (made, broken or changed).
     *
     * @return true if marked as reaction centre
     */
    public boolean isReactionCenter() {
        return reactionCenter;
    }

    /**
     * Marks or unmarks the bond as part of a reaction centre.
     *
     * @param reactionCenter true to mark
     */
    public void setReactionCenter(boolean reactionCenter) {
        this.reactionCenter = reactionCenter;
    }
}
