/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A value that has an ASN.1 form.
 */
public interface DEREncodable {
    /**
     * @return this value as a BouncyCastle primitive
     */
    ASN1Primitive toASN1Primitive();
}
