package beldetia.struc;

/**
 * The type of a bond. Aromatic bonds are kept as AROMATIC once aromaticity has been perceived.
 */
public enum BondType {
    SINGLE, DOUBLE, TRIPLE, AROMATIC
}
