/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import com.renmeno.asn1.DEREncodable;

/**
 * A general name holding a directory name.
 */
public class GeneralName implements DEREncodable {
    private final org.bouncycastle.asn1.x509.GeneralName name;

    public GeneralName(X509Name name) {
        this.name = new org.bouncycastle.asn1.x509.GeneralName(
                org.bouncycastle.asn1.x500.X500Name.getInstance(name.toASN1Primitive()));
    }

    public ASN1Primitive toASN1Primitive() {
        return name.toASN1Primitive();
    }
}
