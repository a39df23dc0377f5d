/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import com.renmeno.asn1.DEREncodable;

/**
 * The subject key identifier extension's value.
 */
public class SubjectKeyIdentifier {
    private final byte[] keyId;

    private SubjectKeyIdentifier(byte[] keyId) {
        this.keyId = keyId;
    }

    /**
     * @param o the OCTET STRING of the extension's value
     */
    public static SubjectKeyIdentifier getInstance(Object o) {
        return new SubjectKeyIdentifier(org.bouncycastle.asn1.x509.SubjectKeyIdentifier.getInstance(
                ((DEREncodable) o).toASN1Primitive()).getKeyIdentifier());
    }

    /**
     * @return the key identifier
     */
    public byte[] getKeyIdentifier() {
        return keyId;
    }
}
