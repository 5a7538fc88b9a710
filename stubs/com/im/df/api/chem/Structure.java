// Stand-in for the host application's API (com.im.df.api.chem), written from its callers.
package com.im.df.api.chem;

/**
 * A chemical structure held in its text encoding (e.g. SMILES).
 */
public final class Structure<T> {

    private final String encodedMol;

    public Structure(String encodedMol) {
        this.encodedMol = encodedMol;
    }

    public String getEncodedMol() {
        return encodedMol;
    }

    @Override
    public String toString() {
        return encodedMol;
    }
}
