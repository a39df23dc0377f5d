/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * An ASN.1 OCTET STRING.
 */
public class ASN1OctetString extends DERObject {
    ASN1OctetString(ASN1Primitive value) {
        super(value);
    }

    /**
     * @return the contents
     */
    public byte[] getOctets() {
        return ((org.bouncycastle.asn1.ASN1OctetString) value).getOctets();
    }

    /**
     * @param o a tagged value
     * @param explicit whether the tag is explicit
     * @return the OCTET STRING under the tag
     */
    public static ASN1OctetString getInstance(DERTaggedObject o, boolean explicit) {
        return new DEROctetString(org.bouncycastle.asn1.ASN1OctetString.getInstance(
                (ASN1TaggedObject) o.value, explicit).getOctets());
    }
}
