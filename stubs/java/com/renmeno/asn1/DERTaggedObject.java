/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A context tagged value. One value under a constructed tag is read as explicit; the contents of
 * a primitive tag come as a DEROctetString.
 */
public class DERTaggedObject extends DERObject {
    DERTaggedObject(ASN1Primitive value) {
        super(value);
    }

    /**
     * @return the tag number
     */
    public int getTagNo() {
        return ((ASN1TaggedObject) value).getTagNo();
    }

    /**
     * @return the value under the tag
     */
    public DERObject getObject() {
        return wrap(((ASN1TaggedObject) value).getBaseObject());
    }
}
