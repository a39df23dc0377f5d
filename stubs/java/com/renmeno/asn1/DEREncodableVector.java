/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;

/**
 * The elements of a SEQUENCE being built.
 */
public class DEREncodableVector {
    final ASN1EncodableVector elements = new ASN1EncodableVector();

    /**
     * Appends a value.
     */
    public void add(DEREncodable e) {
        elements.add(e.toASN1Primitive());
    }
}
