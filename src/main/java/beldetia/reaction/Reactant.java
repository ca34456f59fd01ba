package beldetia.reaction;

import beldetia.struc.Molecule;

import java.util.List;

abstract class Reactant {
    abstract Molecule originalMolecule();

    static final class OnDemandReactant {
        static List<Reactant> wrapAll(List<Molecule> molecules, ReactorConfig config) { throw new UnsupportedOperationException("issue 3"); }
    }
}
