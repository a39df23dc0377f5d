/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 BIT STRING.
 */
public class DERBitString extends DERObject {
    DERBitString(ASN1Primitive value) {
        super(value);
    }

    /**
     * @param data the bits, with no pad bits
     */
    public DERBitString(byte[] data) {
        super(new org.bouncycastle.asn1.DERBitString(data));
    }

    /**
     * @return the bits
     */
    public byte[] getBytes() {
        return ((ASN1BitString) value).getBytes();
    }
}
