/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.io.IOException;

/**
 * An OCSP request.
 */
public class OCSPReq {
    private final org.bouncycastle.cert.ocsp.OCSPReq req;

    OCSPReq(org.bouncycastle.cert.ocsp.OCSPReq req) {
        this.req = req;
    }

    /**
     * @return the DER encoding
     */
    public byte[] getEncoded() throws IOException {
        return req.getEncoded();
    }
}
