/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.io.IOException;
import java.io.InputStream;

/**
 * An OCSP response: a status and, when successful, a response object.
 */
public class OCSPResp {
    private final org.bouncycastle.cert.ocsp.OCSPResp resp;

    /**
     * Reads a DER encoded response.
     */
    public OCSPResp(InputStream in) throws IOException {
        resp = new org.bouncycastle.cert.ocsp.OCSPResp(in);
    }

    /**
     * @return the response status, 0 when successful
     */
    public int getStatus() {
        return resp.getStatus();
    }

    /**
     * @return a BasicOCSPResp for the basic type, another type's object as it is, or null
     */
    public Object getResponseObject() throws Exception {
        Object o = resp.getResponseObject();
        if (o instanceof org.bouncycastle.cert.ocsp.BasicOCSPResp)
            return new BasicOCSPResp((org.bouncycastle.cert.ocsp.BasicOCSPResp) o);
        return o;
    }
}
