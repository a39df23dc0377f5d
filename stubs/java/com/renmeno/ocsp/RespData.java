/* Stand-in for the maker's OCSP library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.ocsp;

import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

import com.renmeno.asn1.x509.X509Extensions;

/**
 * The signed data of a basic OCSP response.
 */
public class RespData {
    private final org.bouncycastle.cert.ocsp.BasicOCSPResp resp;

    RespData(org.bouncycastle.cert.ocsp.BasicOCSPResp resp) {
        this.resp = resp;
    }

    /**
     * @return the response's extensions, or null
     */
    public X509Extensions getResponseExtensions() {
        if (!resp.hasExtensions())
            return null;
        List oids = resp.getExtensionOIDs();
        Extension[] list = new Extension[oids.size()];
        for (int i = 0; i < list.length; i++)
            list[i] = resp.getExtension((ASN1ObjectIdentifier) oids.get(i));
        return new X509Extensions(new Extensions(list));
    }

    /**
     * @return one answer for each certificate asked about
     */
    public SingleResp[] getResponses() {
        org.bouncycastle.cert.ocsp.SingleResp[] r = resp.getResponses();
        SingleResp[] list = new SingleResp[r.length];
        for (int i = 0; i < r.length; i++)
            list[i] = new SingleResp(r[i]);
        return list;
    }
}
