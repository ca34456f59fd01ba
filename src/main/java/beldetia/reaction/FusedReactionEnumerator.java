package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

class FusedReactionEnumerator implements ReactionResultEnumerator {
    FusedReactionEnumerator(ReactionResultEnumerator rre, List<Reactant> reactants, ReactorConfig config) { throw new UnsupportedOperationException("issue 4"); }
    @Override
    public List<Molecule> react() throws ReactionException { throw new UnsupportedOperationException("issue 4"); }
    @Override
    public Map<MolAtom, AtomIdentifier> getReactionMap() { throw new UnsupportedOperationException("issue 4"); }
}
