package beldetia.struc;

/**
 * An atom of a {@link Molecule}: element, charge, isotope, implicit hydrogen count and atom map.
 */
public class MolAtom implements Cloneable {

    private int atno;
    private int charge = 0;
    private int massno = 0;
    private int implicitHcount = 0;
    private int atomMap = 0;

    /**
     * Creates an atom of the given element.
     *
     * @param atno atomic number
     */
    public MolAtom(int atno) {
        this.atno = atno;
    }

    /**
     * Returns the atomic number.
     *
     * @return the atomic number
     */
    public int getAtno() {
        return atno;
    }

    /**
     * Sets the atomic number.
     *
     * @param atno the atomic number
     */
    public void setAtno(int atno) {
        this.atno = atno;
    }

    /**
     * Returns the formal charge.
     *
     * @return the charge
     */
    public int getCharge() {
        return charge;
    }

    /**
     * Sets the formal charge.
     *
     * @param charge the charge
     */
    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * Returns the mass number of the isotope, 0 when no isotope is set.
     *
     * @return the mass number
     */
    public int getMassno() {
        return massno;
    }

    /**
     * Sets the mass number of the isotope, 0 for none.
     *
     * @param massno the mass number
     */
    public void setMassno(int massno) {
        this.massno = massno;
    }

    /**
     * Returns the number of implicit hydrogens.
     *
     * @return the implicit hydrogen count
     */
    public int getImplicitHcount() {
        return implicitHcount;
    }

    /**
     * Sets the number of implicit hydrogens.
     *
     * @param implicitHcount the implicit hydrogen count
     */
    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    /**
     * Returns the atom map number, 0 when the atom is not mapped.
     *
     * @return the atom map number
     */
    public int getAtomMap() {
        return atomMap;
    }

    /**
     * Sets the atom map number, 0 for none.
     *
     * @param atomMap the atom map number
     */
    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    @Override
    public MolAtom clone() {
        try {
            return (MolAtom) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
