package beldetia.reaction;

import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

class Reaction {
    void setID(String id) { throw new UnsupportedOperationException("issue 3"); }
    String getID() { throw new UnsupportedOperationException("issue 3"); }
    void setReactivityRule(String rule) { throw new UnsupportedOperationException("issue 3"); }
    void setSelectivityRule(String rule, double[] tolerances) { throw new UnsupportedOperationException("issue 3"); }
    void setReaction(Molecule mol) throws ReactionException { throw new UnsupportedOperationException("issue 3"); }
    RxnMolecule getReaction() { throw new UnsupportedOperationException("issue 3"); }
    Molecule getReactant(int i) { throw new UnsupportedOperationException("issue 3"); }
    Molecule getProduct(int i) { throw new UnsupportedOperationException("issue 3"); }
    int getReactantCount() { throw new UnsupportedOperationException("issue 3"); }
    int getProductCount() { throw new UnsupportedOperationException("issue 3"); }
    static double[] getTolerances(String tolerances) throws ReactionException { throw new UnsupportedOperationException("issue 3"); }
    Standardizer getReactionDefinedStandardizer() { throw new UnsupportedOperationException("issue 3"); }
}
