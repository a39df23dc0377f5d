/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 SEQUENCE.
 */
public class ASN1Sequence extends DERObject {
    ASN1Sequence(ASN1Primitive value) {
        super(value);
    }

    /**
     * @return the element at index i
     */
    public DEREncodable getObjectAt(int i) {
        return wrap(((org.bouncycastle.asn1.ASN1Sequence) value).getObjectAt(i));
    }

    /**
     * @return the number of elements
     */
    public int size() {
        return ((org.bouncycastle.asn1.ASN1Sequence) value).size();
    }

    /**
     * @return the elements in order
     */
    public Enumeration getObjects() {
        Vector v = new Vector();
        for (int i = 0; i < size(); i++)
            v.add(getObjectAt(i));
        return v.elements();
    }
}
