package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

/**
 * Enumerates reaction results one at a time.
 */
interface ReactionResultEnumerator {

    /**
     * Returns the next result, or null when the results are exhausted.
     */
    List<Molecule> react() throws ReactionException;

    /**
     * Maps each atom of the last result to where it came from.
     */
    Map<MolAtom, AtomIdentifier> getReactionMap();
}
