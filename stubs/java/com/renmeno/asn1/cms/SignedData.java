/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.cms;

import com.renmeno.asn1.ASN1Set;
import com.renmeno.asn1.DEREncodable;
import com.renmeno.asn1.DERObject;

/**
 * A CMS SignedData.
 */
public class SignedData {
    private final org.bouncycastle.asn1.cms.SignedData data;

    private SignedData(org.bouncycastle.asn1.cms.SignedData data) {
        this.data = data;
    }

    /**
     * @param o a SignedData value
     */
    public static SignedData getInstance(Object o) {
        return new SignedData(org.bouncycastle.asn1.cms.SignedData.getInstance(((DEREncodable) o).toASN1Primitive()));
    }

    /**
     * @return the certificates, or null when there are none
     */
    public ASN1Set getCertificates() {
        return (ASN1Set) DERObject.wrap(data.getCertificates());
    }
}
