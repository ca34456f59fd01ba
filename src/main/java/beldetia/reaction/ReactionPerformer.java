package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

class ReactionPerformer implements ReactionResultEnumerator {
    ReactionPerformer(List<Reactant> reactants, ReactorConfig config) throws ReactionException { throw new UnsupportedOperationException("issue 3"); }
    @Override
    public List<Molecule> react() throws ReactionException { throw new UnsupportedOperationException("issue 3"); }
    @Override
    public Map<MolAtom, AtomIdentifier> getReactionMap() { throw new UnsupportedOperationException("issue 3"); }
}
