/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;

/**
 * Reads DER (and BER) encoded values from a stream.
 */
public class DERInputStream {
    private final ASN1InputStream in;

    public DERInputStream(InputStream in) {
        this.in = new ASN1InputStream(in);
    }

    /**
     * @return the next value, or null at the end of the stream
     */
    public DERObject readObject() throws IOException {
        return DERObject.wrap(in.readObject());
    }
}
