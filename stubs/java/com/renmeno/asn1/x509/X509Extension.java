/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import com.renmeno.asn1.ASN1OctetString;
import com.renmeno.asn1.DEROctetString;

/**
 * One extension: its criticality and its value.
 */
public class X509Extension {
    private final boolean critical;

    private final ASN1OctetString value;

    public X509Extension(boolean critical, DEROctetString value) {
        this.critical = critical;
        this.value = value;
    }

    /**
     * @return whether the extension is critical
     */
    public boolean isCritical() {
        return critical;
    }

    /**
     * @return the extension's value
     */
    public ASN1OctetString getValue() {
        return value;
    }
}
