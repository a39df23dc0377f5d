/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An ASN.1 OBJECT IDENTIFIER.
 */
public class DERObjectIdentifier extends DERObject {
    /**
     * @param id the dotted identifier
     */
    public DERObjectIdentifier(String id) {
        super(new ASN1ObjectIdentifier(id));
    }

    /**
     * @return the dotted identifier
     */
    public String getId() {
        return ((ASN1ObjectIdentifier) value).getId();
    }
}
