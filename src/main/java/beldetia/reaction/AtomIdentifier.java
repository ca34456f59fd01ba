package beldetia.reaction;

/**
 * Tells where an atom of a reaction result came from: the reactant and atom index, or that the
 * reaction added it; whether a mapped template atom matched it; and whether it is in the reaction
 * centre. The atoms of one result that stand for the same atom share one identifier.
 */
public final class AtomIdentifier {

    private final int reactantIndex;
    private final int atomIndex;
    private final boolean matched;
    private final boolean reactionCenter;

    AtomIdentifier(int reactantIndex, int atomIndex, boolean matched, boolean reactionCenter) {
        this.reactantIndex = reactantIndex;
        this.atomIndex = atomIndex;
        this.matched = matched;
        this.reactionCenter = reactionCenter;
    }

    /**
     * Returns the index of the reactant the atom came from, or -1 for an atom the reaction added.
     *
     * @return the reactant index
     */
    public int getReactantIndex() {
        return reactantIndex;
    }

    /**
     * Returns the index of the atom in its reactant, or in the template product for an added atom.
     *
     * @return the atom index
     */
    public int getAtomIndex() {
        return atomIndex;
    }

    /**
     * Returns true if the reaction added the atom.
     *
     * @return true for a new atom
     */
    public boolean isNew() {
        return reactantIndex < 0;
    }

    /**
     * Returns true if a mapped template atom matched the atom.
     *
     * @return true if matched by a mapped template atom
     */
    public boolean isMatched() {
        return matched;
    }

    /**
     * Returns true if the atom is in the reaction centre: its bonds or charge change.
     *
     * @return true if in the reaction centre
     */
    public boolean isReactionCenter() {
        return reactionCenter;
    }
}
