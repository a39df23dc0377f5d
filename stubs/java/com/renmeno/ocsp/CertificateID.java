/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Names the certificate asked about: hashes of its issuer's name and key, and its serial number.
 */
public class CertificateID {
    /** SHA-1, the hash of the issuer's name and key. */
    public static final String HASH_SHA1 = "1.3.14.3.2.26";

    final org.bouncycastle.cert.ocsp.CertificateID id;

    /**
     * @param hashAlgorithm the hash's object identifier
     * @param issuerCert the certificate of the issuer
     * @param number the serial number
     * @param provider the provider of the hash
     */
    public CertificateID(String hashAlgorithm, X509Certificate issuerCert, BigInteger number, String provider)
            throws Exception {
        id = new org.bouncycastle.cert.ocsp.CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider(provider)
                .build().get(new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgorithm), DERNull.INSTANCE)),
                new JcaX509CertificateHolder(issuerCert), number);
    }

    CertificateID(org.bouncycastle.cert.ocsp.CertificateID id) {
        this.id = id;
    }

    /**
     * @return true when o names the same serial number with the same hash algorithm and the same
     *         hashes of the issuer's name and key
     */
    public boolean equals(Object o) {
        if (!(o instanceof CertificateID))
            return false;
        org.bouncycastle.cert.ocsp.CertificateID other = ((CertificateID) o).id;
        return id.getHashAlgOID().equals(other.getHashAlgOID())
                && Arrays.equals(id.getIssuerNameHash(), other.getIssuerNameHash())
                && Arrays.equals(id.getIssuerKeyHash(), other.getIssuerKeyHash())
                && id.getSerialNumber().equals(other.getSerialNumber());
    }

    /**
     * @return the hash code of the serial number
     */
    public int hashCode() {
        return id.getSerialNumber().hashCode();
    }
}
