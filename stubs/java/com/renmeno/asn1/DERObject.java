/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A parsed or built ASN.1 value.
 */
public class DERObject implements DEREncodable {
    protected final ASN1Primitive value;

    protected DERObject(ASN1Primitive value) {
        this.value = value;
    }

    public ASN1Primitive toASN1Primitive() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof DERObject && value.equals(((DERObject) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Gives a BouncyCastle value as the type of this package that callers cast to.
     * @param e the value, or null
     * @return the wrapped value, or null
     */
    public static DERObject wrap(ASN1Encodable e) {
        if (e == null)
            return null;
        ASN1Primitive p = e.toASN1Primitive();
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence)
            return new ASN1Sequence(p);
        if (p instanceof org.bouncycastle.asn1.ASN1Set)
            return new ASN1Set(p);
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString)
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets());
        if (p instanceof ASN1BitString)
            return new DERBitString(p);
        if (p instanceof ASN1ObjectIdentifier)
            return new DERObjectIdentifier(((ASN1ObjectIdentifier) p).getId());
        if (p instanceof ASN1TaggedObject)
            return new DERTaggedObject(p);
        if (p instanceof ASN1String)
            return new DERString(p);
        return new DERObject(p);
    }
}
