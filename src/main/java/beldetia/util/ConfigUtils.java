package beldetia.util;

import beldetia.formats.CdkConverter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Reads molecules named in configurations.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * Reads a query molecule.
     *
     * @param structure the structure: the molecule text, or a file name
     * @param type      "string" when the structure is the molecule text itself; otherwise it is a
     *                  file name or the text, as {@link MolImporter#importMol(String)} takes it
     * @param format    format hint; the format is always recognised from the text, so it may be null
     * @return the molecule
     * @throws IOException if the molecule cannot be read
     */
    public static Molecule getQueryMolecule(String structure, String type, String format) throws IOException {
        return "string".equals(type) ? CdkConverter.parse(structure) : MolImporter.importMol(structure);
    }
}
