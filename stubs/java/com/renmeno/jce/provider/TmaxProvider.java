/* Stand-in for the maker's provider library, which can't be had here: hands the work on to the JDK and BouncyCastle. */
package com.renmeno.jce.provider;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.renmeno.asn1.x509.X509CertificateStructure;
import com.renmeno.util.Util;

/**
 * The JCA provider "Tmax": an X.509 certificate factory that gives X509CertificateObjects, and
 * BouncyCastle's signature and message digest algorithms.
 */
public class TmaxProvider extends Provider {
    public TmaxProvider() {
        super("Tmax", "1.0", "Tmax provider: X.509 certificates, signatures and digests");
        put("CertificateFactory.X.509", X509Factory.class.getName());
        for (Iterator it = new BouncyCastleProvider().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            if (key.indexOf(' ') < 0 && (key.startsWith("Signature.") || key.startsWith("MessageDigest.")
                    || key.startsWith("Alg.Alias.Signature.") || key.startsWith("Alg.Alias.MessageDigest.")))
                put(key, e.getValue());
        }
    }

    /**
     * The X.509 certificate factory: the JDK parses, and each certificate is given as an
     * X509CertificateObject.
     */
    public static class X509Factory extends CertificateFactorySpi {
        private final CertificateFactory jdk;

        public X509Factory() throws GeneralSecurityException {
            jdk = CertificateFactory.getInstance("X.509", "SUN");
        }

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            return toObject((X509Certificate) jdk.generateCertificate(in));
        }

        public Collection engineGenerateCertificates(InputStream in) throws CertificateException {
            Collection list = new ArrayList();
            for (Iterator it = jdk.generateCertificates(in).iterator(); it.hasNext();)
                list.add(toObject((X509Certificate) it.next()));
            return list;
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException {
            return jdk.generateCRL(in);
        }

        public Collection engineGenerateCRLs(InputStream in) throws CRLException {
            return jdk.generateCRLs(in);
        }

        private static X509CertificateObject toObject(X509Certificate c) throws CertificateException {
            try {
                return new X509CertificateObject(X509CertificateStructure.getInstance(Util.toDEREncodable(c)), c);
            } catch (IOException e) {
                throw new CertificateException(e);
            }
        }
    }
}
