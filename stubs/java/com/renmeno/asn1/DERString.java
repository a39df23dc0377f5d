/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * An ASN.1 value of a text type.
 */
public class DERString extends DERObject {
    DERString(ASN1Primitive value) {
        super(value);
    }

    /**
     * @return the text
     */
    public String getString() {
        return ((ASN1String) value).getString();
    }
}
