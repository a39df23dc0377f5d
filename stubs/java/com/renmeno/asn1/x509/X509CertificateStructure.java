/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Certificate;

import com.renmeno.asn1.ASN1Sequence;

/**
 * The ASN.1 structure of an X.509 certificate.
 */
public class X509CertificateStructure {
    private final Certificate cert;

    public X509CertificateStructure(ASN1Sequence seq) {
        cert = Certificate.getInstance(seq.toASN1Primitive());
    }

    /**
     * @param o an X509CertificateStructure or a certificate's SEQUENCE
     */
    public static X509CertificateStructure getInstance(Object o) {
        if (o instanceof X509CertificateStructure)
            return (X509CertificateStructure) o;
        return new X509CertificateStructure((ASN1Sequence) o);
    }

    /**
     * @return the subject's name
     */
    public X509Name getSubject() {
        return new X509Name(cert.getSubject());
    }

    /**
     * @return the DER encoding
     */
    public byte[] getEncoded() throws IOException {
        return cert.getEncoded("DER");
    }
}
