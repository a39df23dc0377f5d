/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

/**
 * An ASN.1 PrintableString.
 */
public class DERPrintableString extends DERString {
    public DERPrintableString(String s) {
        super(new org.bouncycastle.asn1.DERPrintableString(s));
    }
}
