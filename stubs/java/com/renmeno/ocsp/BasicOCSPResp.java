/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * A basic OCSP response: signed response data and the responder's certificates.
 */
public class BasicOCSPResp {
    private final org.bouncycastle.cert.ocsp.BasicOCSPResp resp;

    BasicOCSPResp(org.bouncycastle.cert.ocsp.BasicOCSPResp resp) {
        this.resp = resp;
    }

    /**
     * @param provider the provider of the certificate factory
     * @return the certificates sent with the response
     */
    public X509Certificate[] getCerts(String provider) throws Exception {
        X509CertificateHolder[] holders = resp.getCerts();
        X509Certificate[] certs = new X509Certificate[holders.length];
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(provider);
        for (int i = 0; i < holders.length; i++)
            certs[i] = converter.getCertificate(holders[i]);
        return certs;
    }

    /**
     * @return whether the key verifies the response's signature
     */
    public boolean verify(PublicKey key, String provider) throws Exception {
        return resp.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(provider).build(key));
    }

    /**
     * @return the signed response data
     */
    public RespData getResponseData() {
        return new RespData(resp);
    }
}
