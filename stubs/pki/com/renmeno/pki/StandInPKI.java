/*
 * Stand-in for the servers of the national PKI, which can't be had here: a sample root and CA
 * (the certificates of the bundles in res/, with their keys kept beside this file), a second root
 * and CA and a CA that no root signed, made at start; an LDAP directory (UnboundID's in-memory
 * server) holding each CA's certificate and CRL; an HTTP server that serves the roots bundle and
 * answers OCSP. For tests and the README's example only; not part of the library.
 */
package com.renmeno.pki;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;

import com.renmeno.util.SunBase64;
import com.renmeno.util.validator.cert.ValidatorUtil;
import com.renmeno.util.validator.cert.res.Res;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * The stand-in PKI on localhost.
 */
public class StandInPKI {
    /** The CA of the bundles in res/. */
    public static final int SAMPLE_CA = 0;
    /** A CA that only the directory knows, signed by a root that only the roots address serves. */
    public static final int SECOND_CA = 1;
    /** A CA in the directory that no published root signed. */
    public static final int ROGUE_CA = 2;
    /** The LDAP port that the README's stand-in listens on. */
    public static final int LDAP_PORT = 8389;

    /** The roots of the three CAs; the last is published nowhere. */
    public final X509Certificate[] roots = new X509Certificate[3];
    /** The three CAs. */
    public final X509Certificate[] cas = new X509Certificate[3];
    /** The key pair of every user certificate. */
    public final KeyPair userKeys;
    /** The LDAP directory. */
    public final InMemoryDirectoryServer directory;

    private final PrivateKey[] caKeys = new PrivateKey[3];
    private final List[] revoked = { new ArrayList(), new ArrayList(), new ArrayList() };
    private final HttpServer http;
    private long serial = System.currentTimeMillis();

    /**
     * Starts the directory and the HTTP server.
     * @param ldapPort the LDAP port, 0 for a free one
     * @param httpPort the HTTP port, 0 for a free one
     */
    public StandInPKI(int ldapPort, int httpPort) throws Exception {
        roots[0] = (X509Certificate) ValidatorUtil.getCertificateFromPKCS7(
                Res.class.getResourceAsStream(ValidatorUtil.ROOTCERTS)).get(0);
        cas[0] = (X509Certificate) ValidatorUtil.getCertificateFromPKCS7(
                Res.class.getResourceAsStream(ValidatorUtil.CACERTS)).get(0);
        InputStream in = StandInPKI.class.getResourceAsStream("/sample-ca.key");
        caKeys[0] = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                SunBase64.base64ToByteArray(ValidatorUtil.trimString(new String(in.readAllBytes(), "US-ASCII")))));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String[] names = { null, "Second", "Rogue" };
        for (int i = 1; i < 3; i++) {
            KeyPair root = gen.generateKeyPair();
            KeyPair ca = gen.generateKeyPair();
            roots[i] = sign(null, root.getPrivate(), "C=KR,O=SamplePKI,CN=" + names[i] + "RootCA", root.getPublic(),
                    3650, caExtensions(null, root.getPublic()));
            cas[i] = sign(roots[i], root.getPrivate(), "C=KR,O=SamplePKI,CN=" + names[i] + "CA", ca.getPublic(),
                    3650, caExtensions(roots[i], ca.getPublic()));
            caKeys[i] = ca.getPrivate();
        }
        userKeys = gen.generateKeyPair();

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), ldapPort, null));
        directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        directory.add("c=KR", new Attribute("objectClass", "country"));
        directory.add("o=SamplePKI,c=KR", new Attribute("objectClass", "organization"));
        for (int i = 0; i < 3; i++) {
            directory.add(dn(i), new Attribute("objectClass", "certificationAuthority"),
                    new Attribute("cACertificate;binary", cas[i].getEncoded()));
            publishCRL(i);
        }

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/roots.p7b", ex -> {
            try {
                CMSSignedDataGenerator p7 = new CMSSignedDataGenerator();
                p7.addCertificates(new JcaCertStore(Arrays.asList(roots[0], roots[1])));
                respond(ex, "application/pkcs7-mime", p7.generate(new CMSAbsentContent()).toASN1Structure().getEncoded("DER"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        http.createContext("/ocsp", ex -> {
            try {
                respond(ex, "application/ocsp-response", answer(new OCSPReq(ex.getRequestBody().readAllBytes())));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        http.start();
    }

    /**
     * @return the address of the roots bundle, for ValidatorUtil.ROOTCAS_URL
     */
    public String rootsURL() {
        return "http://localhost:" + http.getAddress().getPort() + "/roots.p7b";
    }

    /**
     * @return the address of the OCSP responder
     */
    public String ocspURL() {
        return "http://localhost:" + http.getAddress().getPort() + "/ocsp";
    }

    /**
     * @return the directory's DN of the CA
     */
    public String dn(int ca) {
        return cas[ca].getSubjectX500Principal().getName();
    }

    /**
     * Issues a user certificate for userKeys. With a policy it has key identifiers, a CRL
     * distribution point in the directory, the OCSP address and that policy; without, no
     * extension at all. With an identity number it carries the VID otherName.
     * @param ca SAMPLE_CA, SECOND_CA or ROGUE_CA
     * @param days days of validity from now; a negative number gives an expired certificate
     */
    public X509Certificate issue(int ca, String cn, String policy, int days, String idn, byte[] random)
            throws Exception {
        List ext = new ArrayList();
        if (policy != null) {
            JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
            String dp = "ldap://localhost:" + directory.getListenPort() + "/" + dn(ca);
            ext.add(new Extension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(userKeys.getPublic()).getEncoded()));
            ext.add(new Extension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(cas[ca]).getEncoded()));
            ext.add(new Extension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                    new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(
                            GeneralName.uniformResourceIdentifier, dp))), null, null) }).getEncoded()));
            ext.add(new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                    AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspURL())).getEncoded()));
            ext.add(new Extension(Extension.certificatePolicies, false,
                    new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))).getEncoded()));
        }
        if (idn != null) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] vid = sha1.digest(sha1.digest(new DERSequence(new ASN1Encodable[] {
                    new DERPrintableString(idn), new DERBitString(random) }).getEncoded("DER")));
            DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String(cn),
                    new DERSequence(new DERSequence(new ASN1Encodable[] {
                            new DERTaggedObject(true, 0, new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                            new DERBitString(vid) })) });
            GeneralName otherName = new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] {
                    new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData) }));
            ext.add(new Extension(Extension.subjectAlternativeName, false, new GeneralNames(otherName).getEncoded()));
        }
        return sign(cas[ca], caKeys[ca], "C=KR,O=SamplePKI,CN=" + cn, userKeys.getPublic(), days,
                (Extension[]) ext.toArray(new Extension[0]));
    }

    /**
     * Revokes a certificate: the CA's CRL in the directory and the responder then report it.
     */
    public synchronized void revoke(X509Certificate cert) throws Exception {
        for (int i = 0; i < 3; i++) {
            if (cas[i].getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                revoked[i].add(cert.getSerialNumber());
                publishCRL(i);
            }
        }
    }

    /**
     * Stops both servers.
     */
    public void stop() {
        http.stop(0);
        directory.shutDown(true);
    }

    private synchronized void publishCRL(int ca) throws Exception {
        Date now = new Date();
        X509v2CRLBuilder crl = new X509v2CRLBuilder(X500Name.getInstance(cas[ca].getSubjectX500Principal().getEncoded()), now);
        crl.setNextUpdate(new Date(now.getTime() + 86400000L));
        for (int i = 0; i < revoked[ca].size(); i++)
            crl.addCRLEntry((BigInteger) revoked[ca].get(i), now, CRLReason.keyCompromise);
        byte[] encoded = crl.build(signer(caKeys[ca])).getEncoded();
        directory.modify(dn(ca), new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", encoded));
    }

    private synchronized byte[] answer(OCSPReq req) throws Exception {
        Req[] list = req.getRequestList();
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        for (int i = 0; i < 3; i++) {
            X509CertificateHolder ca = new JcaX509CertificateHolder(cas[i]);
            if (!list[0].getCertID().matchesIssuer(ca, digests))
                continue;
            BasicOCSPRespBuilder resp = new JcaBasicOCSPRespBuilder(cas[i].getPublicKey(),
                    digests.get(CertificateID.HASH_SHA1));
            for (int j = 0; j < list.length; j++) {
                CertificateID id = list[j].getCertID();
                resp.addResponse(id, revoked[i].contains(id.getSerialNumber())
                        ? new RevokedStatus(new Date(), CRLReason.keyCompromise) : CertificateStatus.GOOD);
            }
            Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            if (nonce != null)
                resp.setResponseExtensions(new Extensions(nonce));
            return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                    resp.build(signer(caKeys[i]), new X509CertificateHolder[] { ca }, new Date())).getEncoded();
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.UNAUTHORIZED, null).getEncoded();
    }

    private static void respond(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }

    private static Extension[] caExtensions(X509Certificate issuer, PublicKey key) throws Exception {
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        return new Extension[] {
                new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
                new Extension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key).getEncoded()),
                new Extension(Extension.authorityKeyIdentifier, false, (issuer == null
                        ? utils.createAuthorityKeyIdentifier(key) : utils.createAuthorityKeyIdentifier(issuer)).getEncoded()) };
    }

    /**
     * Signs a certificate valid from two days ago for the given days.
     * @param issuer the issuer's certificate, or null for a self-signed one
     */
    public X509Certificate sign(X509Certificate issuer, PrivateKey issuerKey, String subject, PublicKey key, int days,
            Extension[] extensions) throws Exception {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name(subject);
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? name
                : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()), BigInteger.valueOf(serial++),
                new Date(now - 2 * 86400000L), new Date(now + days * 86400000L), name, key);
        for (int i = 0; i < extensions.length; i++)
            b.addExtension(extensions[i]);
        return new JcaX509CertificateConverter().getCertificate(b.build(signer(issuerKey)));
    }

    /**
     * Starts the stand-in on LDAP_PORT and the port of ValidatorUtil.ROOTCAS_URL, and writes
     * sample files into the folder given (default "samples"): good.pem, revoked.pem, second.pem,
     * and requestor.pem, requestor.key and ca.pem for OCSP requests.
     */
    public static void main(String[] args) throws Exception {
        StandInPKI pki = new StandInPKI(LDAP_PORT, new URL(ValidatorUtil.ROOTCAS_URL).getPort());
        File dir = new File(args.length > 0 ? args[0] : "samples");
        dir.mkdirs();
        String policy = "1.2.410.200004.5.2.1.2";
        X509Certificate revokedCert = pki.issue(SAMPLE_CA, "RevokedUser", policy, 365, null, null);
        pki.revoke(revokedCert);
        Object[][] files = { { "good.pem", pki.issue(SAMPLE_CA, "GoodUser", policy, 365, null, null) },
                { "revoked.pem", revokedCert }, { "second.pem", pki.issue(SECOND_CA, "SecondUser", policy, 365, null, null) },
                { "requestor.pem", pki.issue(SAMPLE_CA, "Requestor", policy, 365, null, null) },
                { "requestor.key", new JcaPKCS8Generator(pki.userKeys.getPrivate(), null) }, { "ca.pem", pki.cas[SAMPLE_CA] } };
        for (int i = 0; i < files.length; i++) {
            JcaPEMWriter w = new JcaPEMWriter(new FileWriter(new File(dir, (String) files[i][0])));
            w.writeObject(files[i][1]);
            w.close();
        }
        System.out.println("Stand-in PKI: LDAP on ldap://localhost:" + LDAP_PORT + ", roots at " + pki.rootsURL()
                + ", OCSP at " + pki.ocspURL() + "; samples in " + dir.getAbsolutePath() + ". Ctrl-C stops it.");
    }
}
