package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * Reads molecules and reactions from files or strings.
 */
public final class MolImporter {

    private MolImporter() {
    }

    /**
     * Imports a molecule. When a file of the given name exists it is read; otherwise the string
     * itself is parsed. SMILES, reaction SMILES and MDL molfile or rxnfile text are recognised.
     *
     * @param fileNameOrText a file name or the molecule itself
     * @return the molecule; a reaction is returned as an RxnMolecule
     * @throws MolFormatException if the text is no valid molecule
     * @throws IOException        if the file cannot be read
     */
    public static Molecule importMol(String fileNameOrText) throws IOException {
        Path path = null;
        try {
            path = Path.of(fileNameOrText);
        } catch (InvalidPathException e) {
            // not a file name: the text is parsed below
        }
        String text = path != null && Files.isRegularFile(path) ? Files.readString(path) : fileNameOrText;
        return CdkConverter.parse(text);
    }
}
