/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

/**
 * The answer for one certificate.
 */
public class SingleResp {
    private final org.bouncycastle.cert.ocsp.SingleResp resp;

    SingleResp(org.bouncycastle.cert.ocsp.SingleResp resp) {
        this.resp = resp;
    }

    /**
     * @return null when the certificate is good, else its revoked or unknown status
     */
    public Object getCertStatus() {
        return resp.getCertStatus();
    }

    /**
     * @return the certificate that this answer is about
     */
    public CertificateID getCertID() {
        return new CertificateID(resp.getCertID());
    }
}
