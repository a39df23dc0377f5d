/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 SET.
 */
public class ASN1Set extends DERObject {
    ASN1Set(ASN1Primitive value) {
        super(value);
    }

    /**
     * @return the number of elements
     */
    public int size() {
        return ((org.bouncycastle.asn1.ASN1Set) value).size();
    }

    /**
     * @return the element at index i
     */
    public DEREncodable getObjectAt(int i) {
        return wrap(((org.bouncycastle.asn1.ASN1Set) value).getObjectAt(i));
    }
}
