/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.renmeno.asn1.x509.GeneralName;
import com.renmeno.asn1.x509.X509Extensions;

/**
 * Builds a signed OCSP request.
 */
public class OCSPReqGenerator {
    private final OCSPReqBuilder builder = new OCSPReqBuilder();

    /**
     * Asks about one more certificate.
     */
    public void addRequest(CertificateID id) {
        builder.addRequest(id.id);
    }

    /**
     * Sets the name of the requestor.
     */
    public void setRequestorName(GeneralName name) {
        builder.setRequestorName(org.bouncycastle.asn1.x509.GeneralName.getInstance(name.toASN1Primitive()));
    }

    /**
     * Sets the extensions of the request.
     */
    public void setRequestExtensions(X509Extensions extensions) {
        builder.setRequestExtensions(Extensions.getInstance(extensions.toASN1Primitive()));
    }

    /**
     * @param signingAlgorithm such as SHA1WithRSA
     * @param key the requestor's private key
     * @param chain the certificates sent with the request
     * @param provider the provider of the signature
     * @return the signed request
     */
    public OCSPReq generate(String signingAlgorithm, PrivateKey key, X509Certificate[] chain, String provider)
            throws Exception {
        X509CertificateHolder[] holders = new X509CertificateHolder[chain.length];
        for (int i = 0; i < chain.length; i++)
            holders[i] = new JcaX509CertificateHolder(chain[i]);
        return new OCSPReq(builder.build(
                new JcaContentSignerBuilder(signingAlgorithm).setProvider(provider).build(key), holders));
    }
}
