/* Stand-in for the maker's utility library, which can't be had here: hands the work on to the JDK and BouncyCastle. */
package com.renmeno.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import com.renmeno.asn1.DEREncodable;
import com.renmeno.asn1.DERInputStream;

/**
 * Conversions between certificates, ASN.1 values and bytes.
 */
public class Util {
    /**
     * @return the certificate's ASN.1 SEQUENCE
     */
    public static DEREncodable toDEREncodable(X509Certificate cert) throws IOException, CertificateEncodingException {
        return new DERInputStream(new ByteArrayInputStream(cert.getEncoded())).readObject();
    }

    /**
     * @return the DER encoding of the value
     */
    public static byte[] toBytes(DEREncodable e) throws IOException {
        return e.toASN1Primitive().getEncoded("DER");
    }

    /**
     * @return whether both arrays hold the same bytes
     */
    public static boolean isEqual(byte[] a, byte[] b) {
        return a != null && b != null && Arrays.equals(a, b);
    }
}
