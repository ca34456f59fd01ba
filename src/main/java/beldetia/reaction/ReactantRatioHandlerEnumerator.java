package beldetia.reaction;

import java.util.List;

final class ReactantRatioHandlerEnumerator {
    static ReactionResultEnumerator create(ReactionResultEnumerator rre, List<Reactant> reactants, ReactorConfig config)
            throws ReactionException { throw new UnsupportedOperationException("issue 4"); }
}
