/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;

import com.renmeno.asn1.DEREncodable;

/**
 * A distinguished name. Two names are equal when they hold the same attributes in the same
 * order, or in reverse order, as the JDK and BouncyCastle print them.
 */
public class X509Name implements DEREncodable {
    private final X500Name name;

    /**
     * @param name a name such as "CN=a, O=b, C=KR"
     */
    public X509Name(String name) {
        this(new X500Name(name));
    }

    X509Name(X500Name name) {
        this.name = name;
    }

    public ASN1Primitive toASN1Primitive() {
        return name.toASN1Primitive();
    }

    public boolean equals(Object o) {
        return o instanceof X509Name && name.equals(((X509Name) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name.toString();
    }
}
