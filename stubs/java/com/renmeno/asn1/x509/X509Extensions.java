/* Stand-in for the maker's ASN.1 library, which can't be had here: hands the work on to BouncyCastle. */
package com.renmeno.asn1.x509;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

import com.renmeno.asn1.DEREncodable;
import com.renmeno.asn1.DERObjectIdentifier;
import com.renmeno.asn1.DEROctetString;

/**
 * A set of extensions, keyed by their object identifiers.
 */
public class X509Extensions implements DEREncodable {
    /** The subject key identifier extension. */
    public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");
    /** The CRL distribution points extension. */
    public static final DERObjectIdentifier CRLDistributionPoints = new DERObjectIdentifier("2.5.29.31");
    /** The authority key identifier extension. */
    public static final DERObjectIdentifier AuthorityKeyIdentifier = new DERObjectIdentifier("2.5.29.35");

    private final Hashtable extensions;

    /**
     * @param extensions X509Extension values keyed by DERObjectIdentifier
     */
    public X509Extensions(Hashtable extensions) {
        this.extensions = extensions;
    }

    /**
     * @param extensions BouncyCastle's extensions
     */
    public X509Extensions(Extensions extensions) {
        this.extensions = new Hashtable();
        ASN1ObjectIdentifier[] oids = extensions.getExtensionOIDs();
        for (int i = 0; i < oids.length; i++) {
            Extension e = extensions.getExtension(oids[i]);
            this.extensions.put(new DERObjectIdentifier(oids[i].getId()),
                    new X509Extension(e.isCritical(), new DEROctetString(e.getExtnValue().getOctets())));
        }
    }

    /**
     * @return the extension, or null
     */
    public X509Extension getExtension(DERObjectIdentifier oid) {
        return (X509Extension) extensions.get(oid);
    }

    public ASN1Primitive toASN1Primitive() {
        Extension[] list = new Extension[extensions.size()];
        int i = 0;
        for (Enumeration e = extensions.keys(); e.hasMoreElements(); i++) {
            DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
            X509Extension ext = (X509Extension) extensions.get(oid);
            list[i] = new Extension(new ASN1ObjectIdentifier(oid.getId()), ext.isCritical(), ext.getValue().getOctets());
        }
        return new Extensions(list).toASN1Primitive();
    }
}
