/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.cms;

import com.renmeno.asn1.ASN1Sequence;
import com.renmeno.asn1.DEREncodable;
import com.renmeno.asn1.DERObject;

/**
 * A CMS ContentInfo.
 */
public class ContentInfo {
    private final org.bouncycastle.asn1.cms.ContentInfo info;

    public ContentInfo(ASN1Sequence seq) {
        info = org.bouncycastle.asn1.cms.ContentInfo.getInstance(seq.toASN1Primitive());
    }

    /**
     * @return the content under the explicit [0] tag
     */
    public DEREncodable getContent() {
        return DERObject.wrap(info.getContent());
    }
}
