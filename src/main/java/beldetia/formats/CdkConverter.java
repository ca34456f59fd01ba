/*
 * Converts between CDK containers or reactions and Molecule or RxnMolecule in both directions.
 * parse works out the kind of text, reads it with a CDK reader or the SMILES parser, and passes
 * the result to fromCdk, which perceives aromaticity and copies atoms, bonds, two S-group types
 * and the dimension into a new Molecule. toFormat goes the other way through toCdk, which builds a
 * container, kekulizes it when any bond is aromatic, and rebuilds S-groups with their crossing
 * bonds and parents before a SMILES generator or molfile writer runs. A reaction is converted by
 * handling each reactant and product in turn.
 */
package beldetia.formats;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * The one converter between CDK containers and {@link Molecule}: parses SMILES, reaction SMILES
 * and MDL molfile or rxnfile text, and writes SMILES, CXSMILES and MDL molfiles. Aromaticity is
 * perceived on import and kept as AROMATIC bonds; export kekulizes where the format needs it.
 */
public final class CdkConverter {

    /**
     * The silent builder is shared by every reader, container, atom, bond and reaction created
     * here.
     */
    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    /**
     * Daylight electron donation over ring sets: Cycles.or tries all cycles first and falls back
     * to cycles of at most six atoms when the full set cannot be found. apply changes the flags of
     * the container it is given.
     */
    private static final Aromaticity AROMATICITY = new Aromaticity(ElectronDonation.daylight(),
            Cycles.or(Cycles.all(), Cycles.all(6)));
    /**
     * Unique gives a canonical atom order, so equal molecules give equal text. Atom maps and mass
     * numbers are written. toFormat adds CxSmiles for "cxsmiles".
     */
    private static final int SMILES_FLAVOR = SmiFlavor.Unique | SmiFlavor.UseAromaticSymbols
            | SmiFlavor.AtomAtomMap | SmiFlavor.AtomicMass;

    /**
     * Only static methods, so no instance is ever made.
     */
    private CdkConverter() {
    }

    /**
     * Parses a molecule or reaction from its text: SMILES, reaction SMILES (with "&gt;"), MDL
     * molfile or MDL rxnfile.
     *
     * @param text the text
     * @return the molecule; a reaction is returned as an RxnMolecule
     * @throws MolFormatException if the text is no valid molecule
     */
    public static Molecule parse(String text) throws MolFormatException {
        // The rxnfile test must come first: an rxnfile holds molfile blocks that each end with "M
        // END", so the second test would also accept it and read it as a single molfile.
        try {
            if (text.startsWith("$RXN")) {
                MDLRXNV2000Reader reader = new MDLRXNV2000Reader(new StringReader(text));
                return fromCdk(reader.read(BUILDER.newReaction()));
            }
            if (text.contains("M  END")) {
                MDLV2000Reader reader = new MDLV2000Reader(new StringReader(text));
                return fromCdk(reader.read(BUILDER.newAtomContainer()));
            }
            SmilesParser parser = new SmilesParser(BUILDER);
            // Trimming keeps a trailing newline from a file out of the parser. Any ">" sends the
            // text to the reaction parser, so "CC=O>>CCO" becomes an RxnMolecule with one reactant
            // and one product.
            String smiles = text.trim();
            return smiles.contains(">") ? fromCdk(parser.parseReactionSmiles(smiles)) : fromCdk(parser.parseSmiles(smiles));
        } catch (CDKException | RuntimeException e) {
            throw new MolFormatException("Cannot read molecule: " + e.getMessage(), e);
        }
    }

    /**
     * Writes a molecule in a format: "smiles" (unique SMILES, reaction SMILES for a reaction),
     * "cxsmiles", or "mol" (MDL molfile with S-groups).
     *
     * @param mol    the molecule
     * @param format the format name
     * @return the text
     * @throws IllegalArgumentException if the format is unknown or the molecule cannot be written in it
     */
    public static String toFormat(Molecule mol, String format) {
        // A non-null rxn sends the SMILES formats to reaction conversion and makes "mol" fall
        // through to the unsupported-format error.
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        try {
            switch (format) {
                case "smiles":
                case "cxsmiles":
                    SmilesGenerator generator = new SmilesGenerator(
                            "smiles".equals(format) ? SMILES_FLAVOR : SMILES_FLAVOR | SmiFlavor.CxSmiles);
                    return rxn != null ? generator.create(toCdk(rxn)) : generator.create(toCdk(mol));
                case "mol":
                    if (rxn == null) {
                        StringWriter out = new StringWriter();
                        // Closing the writer flushes it before toString reads the StringWriter. An
                        // IOException from close is caught below.
                        try (MDLV2000Writer writer = new MDLV2000Writer(out)) {
                            writer.write(toCdk(mol));
                        }
                        return out.toString();
                    }
                    // A reaction asked for as "mol" reaches the same exception as an unknown
                    // format name.
                    break;
                default:
                    break;
            }
        } catch (CDKException | java.io.IOException e) {
            throw new IllegalArgumentException("Cannot write molecule as " + format + ": " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("Unsupported format: " + format);
    }

    /**
     * Only reactants and products are copied, each through the container overload, in their CDK
     * order.
     */
    private static RxnMolecule fromCdk(IReaction reaction) throws CDKException {
        RxnMolecule rxn = new RxnMolecule();
        for (IAtomContainer reactant : reaction.getReactants()) {
            rxn.addReactant(fromCdk(reactant));
        }
        for (IAtomContainer product : reaction.getProducts()) {
            rxn.addProduct(fromCdk(product));
        }
        return rxn;
    }

    private static Molecule fromCdk(IAtomContainer container) throws CDKException {
        // Aromaticity is perceived before the copy, so the bond flags read below already mark ring
        // bonds that the input gave as alternating single and double.
        AROMATICITY.apply(container);
        Molecule mol = new Molecule();
        // Keyed by identity, so each CDK atom finds its own MolAtom whatever equals says. The bond
        // and S-group loops below look atoms up through this map.
        Map<IAtom, MolAtom> atoms = new IdentityHashMap<>();
        for (IAtom atom : container.atoms()) {
            // Missing CDK values become 0: an atom with no atomic number becomes element 0, and a
            // mass number of 0 stands for "not set".
            MolAtom molAtom = new MolAtom(atom.getAtomicNumber() != null ? atom.getAtomicNumber() : 0);
            molAtom.setCharge(atom.getFormalCharge() != null ? atom.getFormalCharge() : 0);
            molAtom.setMassno(atom.getMassNumber() != null ? atom.getMassNumber() : 0);
            molAtom.setImplicitHcount(atom.getImplicitHydrogenCount() != null ? atom.getImplicitHydrogenCount() : 0);
            Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            molAtom.setAtomMap(map != null ? map : 0);
            atoms.put(atom, molAtom);
            mol.add(molAtom);
        }
        for (IBond bond : container.bonds()) {
            // The aromatic flag wins over the stored order. Quadruple and unset orders fall to
            // SINGLE.
            BondType type = bond.isAromatic() ? BondType.AROMATIC
                    : bond.getOrder() == IBond.Order.DOUBLE ? BondType.DOUBLE
                    : bond.getOrder() == IBond.Order.TRIPLE ? BondType.TRIPLE
                    : BondType.SINGLE;
            mol.add(new MolBond(atoms.get(bond.getBegin()), atoms.get(bond.getEnd()), type));
        }
        // The CDK molfile reader keeps S-groups as a list in this container property, which is
        // null when there are none.
        List<org.openscience.cdk.sgroup.Sgroup> cdkSgroups = container.getProperty(CDKConstants.CTAB_SGROUPS);
        Map<org.openscience.cdk.sgroup.Sgroup, Sgroup> sgroups = new IdentityHashMap<>();
        if (cdkSgroups != null) {
            for (org.openscience.cdk.sgroup.Sgroup cdkSgroup : cdkSgroups) {
                // Only abbreviation and multiple groups are kept. Any other type gets -1 and is
                // skipped, so it has no entry in the map.
                int type = cdkSgroup.getType() == SgroupType.CtabAbbreviation ? Sgroup.ST_SUPERATOM
                        : cdkSgroup.getType() == SgroupType.CtabMultipleGroup ? Sgroup.ST_MULTIPLE : -1;
                if (type < 0) {
                    continue;
                }
                Sgroup sgroup = new Sgroup(type);
                cdkSgroup.getAtoms().forEach(atom -> sgroup.add(atoms.get(atom)));
                sgroup.setSubscript(cdkSgroup.getSubscript());
                if (Boolean.TRUE.equals(cdkSgroup.getValue(SgroupKey.CtabExpansion))) {
                    sgroup.expand(0);
                }
                sgroups.put(cdkSgroup, sgroup);
                mol.addSgroup(sgroup);
            }
            // Parents are linked in a second pass, once every kept group exists. A parent of a
            // skipped type has no entry and is ignored. When there are several parents, the last
            // one set remains.
            for (Map.Entry<org.openscience.cdk.sgroup.Sgroup, Sgroup> entry : sgroups.entrySet()) {
                for (org.openscience.cdk.sgroup.Sgroup parent : entry.getKey().getParents()) {
                    if (sgroups.containsKey(parent)) {
                        entry.getValue().setParentSgroup(sgroups.get(parent));
                    }
                }
            }
        }
        // Only the dimension is carried over: 3 when there are 3D coordinates, else 2 when there
        // are 2D coordinates, else 0.
        mol.setDim(GeometryUtil.has3DCoordinates(container) ? 3 : GeometryUtil.has2DCoordinates(container) ? 2 : 0);
        return mol;
    }

    private static IReaction toCdk(RxnMolecule rxn) {
        IReaction reaction = BUILDER.newReaction();
        for (Molecule reactant : rxn.getReactants()) {
            reaction.addReactant(toCdk(reactant));
        }
        for (Molecule product : rxn.getProducts()) {
            reaction.addProduct(toCdk(product));
        }
        return reaction;
    }

    private static IAtomContainer toCdk(Molecule mol) {
        IAtomContainer container = BUILDER.newAtomContainer();
        Map<MolAtom, IAtom> atoms = new IdentityHashMap<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom molAtom = mol.getAtom(i);
            IAtom atom = BUILDER.newAtom();
            atom.setAtomicNumber(molAtom.getAtno());
            // Atomic number 0 gets the symbol "R". Otherwise the symbol is looked up, so 6 gives
            // "C".
            atom.setSymbol(molAtom.getAtno() > 0 ? Elements.ofNumber(molAtom.getAtno()).symbol() : "R");
            atom.setFormalCharge(molAtom.getCharge());
            // A mass number of 0 is written as null, so no isotope is emitted. For example, 13
            // gives 13C.
            atom.setMassNumber(molAtom.getMassno() != 0 ? molAtom.getMassno() : null);
            atom.setImplicitHydrogenCount(molAtom.getImplicitHcount());
            // Map 0 means unmapped, so no mapping property is set and SMILES output shows no map
            // number.
            if (molAtom.getAtomMap() != 0) {
                atom.setProperty(CDKConstants.ATOM_ATOM_MAPPING, molAtom.getAtomMap());
            }
            atoms.put(molAtom, atom);
            container.addAtom(atom);
        }
        boolean aromatic = false;
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond molBond = mol.getBond(i);
            IBond bond = BUILDER.newBond();
            // Both atoms are looked up by identity, so a bond's atoms must be atoms of mol.
            bond.setAtoms(new IAtom[]{atoms.get(molBond.getAtom1()), atoms.get(molBond.getAtom2())});
            switch (molBond.getType()) {
                case DOUBLE:
                    bond.setOrder(IBond.Order.DOUBLE);
                    break;
                case TRIPLE:
                    bond.setOrder(IBond.Order.TRIPLE);
                    break;
                case AROMATIC:
                    // Aromatic bonds get no order, only flags on the bond and on both atoms.
                    // Kekulization then assigns single and double orders, so a benzene ring gets
                    // alternating bonds.
                    bond.setOrder(IBond.Order.UNSET);
                    bond.setIsAromatic(true);
                    bond.getBegin().setIsAromatic(true);
                    bond.getEnd().setIsAromatic(true);
                    aromatic = true;
                    break;
                default:
                    bond.setOrder(IBond.Order.SINGLE);
            }
            container.addBond(bond);
        }
        if (aromatic) {
            try {
                // Runs only when some bond was aromatic. Failure, for example when no alternating
                // assignment exists, becomes the IllegalArgumentException that toFormat documents.
                Kekulization.kekulize(container);
            } catch (CDKException e) {
                throw new IllegalArgumentException("Cannot kekulize molecule: " + e.getMessage(), e);
            }
        }
        List<org.openscience.cdk.sgroup.Sgroup> cdkSgroups = new ArrayList<>();
        Map<Sgroup, org.openscience.cdk.sgroup.Sgroup> sgroups = new IdentityHashMap<>();
        for (Sgroup sgroup : mol.getSgroupArray()) {
            org.openscience.cdk.sgroup.Sgroup cdkSgroup = new org.openscience.cdk.sgroup.Sgroup();
            // Every type other than superatom is written as a multiple group.
            cdkSgroup.setType(sgroup.getType() == Sgroup.ST_SUPERATOM ? SgroupType.CtabAbbreviation : SgroupType.CtabMultipleGroup);
            for (MolAtom atom : sgroup.getAtomArray()) {
                cdkSgroup.addAtom(atoms.get(atom));
            }
            // A bond is added as a crossing bond when exactly one of its ends is in the group. For
            // group atoms {2,3}, bond 1-2 is added and bond 2-3 is not.
            for (IBond bond : container.bonds()) {
                if (cdkSgroup.getAtoms().contains(bond.getBegin()) != cdkSgroup.getAtoms().contains(bond.getEnd())) {
                    cdkSgroup.addBond(bond);
                }
            }
            cdkSgroup.setSubscript(sgroup.getSubscript());
            if (sgroup.isExpanded()) {
                cdkSgroup.putValue(SgroupKey.CtabExpansion, true);
            }
            sgroups.put(sgroup, cdkSgroup);
            cdkSgroups.add(cdkSgroup);
        }
        // Parents are linked only after all groups are created. A null parent, or a parent that is
        // not in mol's array, has no entry and is skipped.
        for (Sgroup sgroup : mol.getSgroupArray()) {
            if (sgroups.containsKey(sgroup.getParentSgroup())) {
                sgroups.get(sgroup).addParent(sgroups.get(sgroup.getParentSgroup()));
            }
        }
        // The property is set only when there are groups, so a molecule without S-groups carries
        // no empty list.
        if (!cdkSgroups.isEmpty()) {
            container.setProperty(CDKConstants.CTAB_SGROUPS, cdkSgroups);
        }
        return container;
    }
}
