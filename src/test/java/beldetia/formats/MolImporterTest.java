/*
 * Checks in a single test that MolImporter reads SMILES, atom-mapped reaction SMILES, molfile text
 * and molfile paths, that toFormat writes them back, and which exceptions bad input and a reaction
 * written as a molfile raise.
 */
package beldetia.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MolImporterTest {

    @Test
    void importsAndExportsMoleculesReactionsAndFiles(@TempDir Path dir) throws Exception {
        assertEquals("c1ccc(cc1)N", MolImporter.importMol("C1=CC=CC=C1N").toFormat("smiles"));

        Molecule rxn = MolImporter.importMol("[CH3:1][C:2](=[O:3])[OH:4].[NH2:5][CH3:6]>>[CH3:1][C:2](=[O:3])[NH:5][CH3:6]");
        assertEquals(2, RxnMolecule.getReaction(rxn).getReactantCount());
        // Atom maps survive the round trip; only the atom order inside each molecule changes.
        assertEquals("[CH3:1][C:2]([OH:4])=[O:3].[CH3:6][NH2:5]>>[CH3:1][C:2]([NH:5][CH3:6])=[O:3]", rxn.toFormat("smiles"));

        String molfile = MolImporter.importMol("OC(=O)[13CH3]").toFormat("mol");
        assertEquals("[13CH3]C(O)=O", MolImporter.importMol(molfile).toFormat("smiles"));
        // The same molfile is then read from a path, so text input and file input must agree.
        Path file = Files.writeString(dir.resolve("acid.mol"), molfile);
        assertEquals("[13CH3]C(O)=O", MolImporter.importMol(file.toString()).toFormat("smiles"));

        assertThrows(MolFormatException.class, () -> MolImporter.importMol("C1CC("));
        assertThrows(IllegalArgumentException.class, () -> rxn.toFormat("mol"));
    }
}
