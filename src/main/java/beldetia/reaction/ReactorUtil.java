package beldetia.reaction;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.Map;

final class ReactorUtil {
    static void mapReaction(Map<MolAtom, AtomIdentifier> map, Molecule[] reactants, Molecule[] products,
            ReactorOptions.OutputReactionMappingStyle style) { throw new UnsupportedOperationException("issue 4"); }
    static void markReactionCenter(Map<MolAtom, AtomIdentifier> map, RxnMolecule rxn) { throw new UnsupportedOperationException("issue 4"); }
}
