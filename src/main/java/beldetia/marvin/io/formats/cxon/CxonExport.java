/*
 * Exports a molecule as CXON text by cloning it together with its document, wrapping it in a new
 * document if none is attached, inverting that document into the NOAM chemical document model, and
 * passing the result to a NOAM exporter configured for CXON. Exporter failures are rethrown as
 * MolExportException with the original cause attached.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.Inverter;
import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.inverters.DefaultInverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

public class CxonExport extends MolExportModule
{
   
    @Override
    public boolean isCleanable()
    {
        // Always returns false, so this module declares itself not cleanable.
        return false;
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException
    {


        NOAMExporter exporter = new NOAMExporter();
        Inverter<MDocument, ChemicalDocument> inverter = new DefaultInverterFactory().getDocumentInverter();
        Molecule m = mol.cloneMoleculeWithDocument();
        MDocument d = m.getDocument();

        // A molecule without a document gets a new one wrapping it
        if (d == null) {
            d = new MDocument(m);
        }

        // The context only selects CXON as the output format and sets no other exporter options.
        DocumentExporterContext exporterCtx = DocumentExporterContext.builder()
                                                                     .toCXON()
                                                                     .build();

        try {
            return new String(exporter.export(inverter.invert(d), exporterCtx));
        } catch (ExporterException e) {
            throw new MolExportException("CXON Export failed", e);
        }
    }
    @Override
    protected int parseOption(String option, int value)
    {
        // Adds no CXON-specific options, so every option is handled by the base class.
        return super.parseOption(option, value);
    }

}
