/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

/**
 * A SEQUENCE built from a vector of values.
 */
public class DERSequence extends ASN1Sequence {
    public DERSequence(DEREncodableVector v) {
        super(new org.bouncycastle.asn1.DERSequence(v.elements));
    }
}
