/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.ocsp;

import com.renmeno.asn1.DERObjectIdentifier;

/**
 * Object identifiers of OCSP (RFC 6960).
 */
public class OCSPObjectIdentifiers {
    /** The basic response type. */
    public static final DERObjectIdentifier id_pkix_ocsp_basic = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.1");
    /** The nonce extension. */
    public static final DERObjectIdentifier id_pkix_ocsp_nonce = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.2");
    /** The acceptable responses extension. */
    public static final DERObjectIdentifier id_pkix_ocsp_response = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.4");
}
