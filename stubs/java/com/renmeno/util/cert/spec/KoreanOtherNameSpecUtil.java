/* Stand-in for the maker's utility library, which can't be had here: hands the work on to the JDK and BouncyCastle. */
package com.renmeno.util.cert.spec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

import com.renmeno.asn1.DERObject;

/**
 * Reads the identification otherName (type-id 1.2.410.200004.10.1.1) of a subject alternative
 * name: IdentifyData ::= SEQUENCE { realName UTF8String, userInfo SEQUENCE OF VID OPTIONAL },
 * VID ::= SEQUENCE { hashAlg [0] EXPLICIT AlgorithmIdentifier OPTIONAL, virtualRegisterNumber BIT STRING }.
 */
public class KoreanOtherNameSpecUtil {
    /* The otherName's type id. */
    private static final String IDENTIFY_DATA_OID = "1.2.410.200004.10.1.1";

    private byte[] virtualID;

    /**
     * Reads an otherName, bare or under its [0] tag.
     * @param otherName the otherName
     * @throws IllegalArgumentException when it is not the identification otherName
     */
    public void decode(DERObject otherName) {
        ASN1Sequence seq = ASN1Sequence.getInstance(untag(otherName.toASN1Primitive()));
        if (!ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)).getId().equals(IDENTIFY_DATA_OID))
            throw new IllegalArgumentException("Not an identification otherName: " + seq.getObjectAt(0));
        ASN1Sequence identifyData = ASN1Sequence.getInstance(untag(seq.getObjectAt(1)));
        virtualID = null;
        if (identifyData.size() > 1) {
            ASN1Sequence vid = ASN1Sequence.getInstance(ASN1Sequence.getInstance(identifyData.getObjectAt(1)).getObjectAt(0));
            virtualID = ASN1BitString.getInstance(vid.getObjectAt(vid.size() - 1)).getBytes();
        }
    }

    /* The value under its tags: the JDK wraps an otherName's value in [0] twice. */
    private static ASN1Encodable untag(ASN1Encodable o) {
        while (o instanceof ASN1TaggedObject)
            o = ((ASN1TaggedObject) o).getBaseObject();
        return o;
    }

    /**
     * @return the virtualRegisterNumber bits of the first VID, or null when there is none
     */
    public byte[] getVirtualID() {
        return virtualID;
    }
}
