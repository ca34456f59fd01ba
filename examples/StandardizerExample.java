/*
 * Reads examples/sgroups.mol, prints its S-group count and molfile text, runs the "ungroupsgroups"
 * standardizer action on the molecule, prints both again, and then constructs a Reactor, printing
 * the message if that throws LicenseException.
 */
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.reaction.Reactor;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

/**
 * Ungroups the S-groups of examples/sgroups.mol and shows that the Reactor needs a licence.
 */
public class StandardizerExample {

    public static void main(String[] args) throws Exception {
        Molecule mol = MolImporter.importMol("examples/sgroups.mol");
        System.out.println("Before, " + mol.getSgroupArray().length + " S-groups:");
        System.out.println(mol.toFormat("mol"));

        // The return value is ignored and the next lines read mol again, so the second printout
        // shows whatever standardize changed on mol itself.
        new Standardizer("ungroupsgroups").standardize(mol);
        System.out.println("After ungroupsgroups, " + mol.getSgroupArray().length + " S-groups:");
        System.out.println(mol.toFormat("mol"));

        try {
            new Reactor();
        } catch (LicenseException e) {
            System.out.println("new Reactor() refuses: " + e.getMessage());
        }
    }
}
