/*
 * Tests of ValidatorUtil's static helpers on certificates issued by the shared test PKI. They
 * cover reading certificates from base64, PEM and PKCS#7, and certificate policy identifiers with
 * their usage classes. They also cover key identifiers and thumbprints, CRL distribution points
 * and OCSP servers, CA lookup in the LDAP directory, the VID of an identity number, and
 * signatures, names and validity. withPolicy issues SAMPLE_CA certificates carrying a chosen
 * policy, and bare issues them with none, serving as the absent-extension case.
 */
package com.renmeno.util.validator.cert;

import static com.renmeno.pki.StandInPKI.SAMPLE_CA;
import static com.renmeno.pki.StandInPKI.SECOND_CA;
import static com.renmeno.util.validator.cert.TestPKI.PKI;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bouncycastle.jce.X509Principal;
import org.junit.jupiter.api.Test;

import com.renmeno.util.SunBase64;
import com.renmeno.util.validator.cert.res.Res;
import com.unboundid.ldap.listener.LDAPListenerClientConnection;

class ValidatorUtilTest {
    private static X509Certificate withPolicy(String policy) throws Exception {
        return PKI.issue(SAMPLE_CA, "PolicyUser", policy, 30, null, null);
    }

    /**
     * The tests expect bare certificates to lack policies, an authority key identifier,
     * distribution points and OCSP servers, yet still to yield a subject key identifier.
     */
    private static X509Certificate bare() throws Exception {
        return PKI.issue(SAMPLE_CA, "BareUser", null, 30, null, null);
    }

    @Test
    void readsCertificatesFromPEMAndPKCS7() throws Exception {
        X509Certificate ca = PKI.cas[SAMPLE_CA];
        String base64 = SunBase64.byteArrayToBase64(ca.getEncoded());
        assertEquals(ca, ValidatorUtil.getCertificate(base64));
        // The PEM form splits the base64 into 64-character lines between header and footer, so
        // getCertificate must accept both raw base64 and PEM.
        assertEquals(ca, ValidatorUtil.getCertificate("-----BEGIN CERTIFICATE-----\n" + base64.replaceAll("(.{64})", "$1\n")
                + "\n-----END CERTIFICATE-----\n"));
        // In these tests the CACERTS resource beside Res holds exactly SAMPLE_CA.
        assertEquals(Arrays.asList(ca), ValidatorUtil.getCertificateFromPKCS7(Res.class.getResourceAsStream(ValidatorUtil.CACERTS)));
        // The roots URL yields both roots, in order.
        assertEquals(Arrays.asList(PKI.roots[0], PKI.roots[1]), ValidatorUtil.getCertificateFromPKCS7(PKI.rootsURL()));
        // Empty input gives null, not an empty list.
        assertNull(ValidatorUtil.getCertificateFromPKCS7(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void policiesAndUsageClasses() throws Exception {
        X509Certificate personal = withPolicy("1.2.410.200004.5.2.1.2");
        X509Certificate server = withPolicy("1.2.410.200004.5.4.1.3");
        assertEquals(Arrays.asList("1.2.410.200004.5.2.1.2"), ValidatorUtil.getPolicyIds(personal));
        // With a single policy, getPolicyIds and getPolicyId give the same identifier.
        assertEquals("1.2.410.200004.5.2.1.2", ValidatorUtil.getPolicyId(personal));
        assertTrue(ValidatorUtil.verifyPublicPolicyId(personal, ValidatorUtil.POLICY_PER));
        assertFalse(ValidatorUtil.verifyPublicPolicyId(personal, ValidatorUtil.POLICY_SER));
        assertTrue(ValidatorUtil.verifyPublicPolicyId(server, ValidatorUtil.POLICY_SER));
        assertFalse(ValidatorUtil.verifyPublicPolicyId(server, ValidatorUtil.POLICY_PER));
        assertTrue(ValidatorUtil.verifyPublicPolicyId(withPolicy("1.2.410.200004.5.3.1.1"), ValidatorUtil.POLICY_ORG));
        assertFalse(ValidatorUtil.verifyPublicPolicyId(withPolicy("1.2.410.200004.5.3.1.1"), ValidatorUtil.POLICY_COR));
        assertTrue(ValidatorUtil.verifyPublicPolicyId(withPolicy("1.2.410.200012.1.1.3"), ValidatorUtil.POLICY_COR));
        // An identifier outside the personal, server, organization and corporate classes matches
        // POLICY_ETC, not POLICY_PER, and still counts as public.
        X509Certificate etc = withPolicy("1.2.410.200012.99.1");
        assertFalse(ValidatorUtil.verifyPublicPolicyId(etc, ValidatorUtil.POLICY_PER));
        assertTrue(ValidatorUtil.verifyPublicPolicyId(etc, ValidatorUtil.POLICY_ETC));
        assertTrue(ValidatorUtil.isPublic(etc));
        // An arbitrary identifier is neither public nor matched by isTmaxPrivate's identifier.
        assertFalse(ValidatorUtil.isPublic(withPolicy("1.2.3.4")));
        assertTrue(ValidatorUtil.isTmaxPrivate(withPolicy("1.3.6.1.4.1.14586.10.1")));
        assertFalse(ValidatorUtil.isTmaxPrivate(personal));
        X509Certificate none = bare();
        // When the extension is absent, these helpers return null or false rather than throwing.
        assertNull(ValidatorUtil.getPolicyIds(none));
        assertNull(ValidatorUtil.getPolicyId(none));
        assertFalse(ValidatorUtil.isPublic(none));
    }

    @Test
    void keyIdentifiersAndThumbprint() throws Exception {
        X509Certificate user = TestPKI.user(SAMPLE_CA, "KeyUser");
        // The expected identifier is the SHA-1 of getKeyValue of PKI.userKeys' public key; both
        // user and bare carry that key, so both must match it.
        byte[] keyHash = MessageDigest.getInstance("SHA-1").digest(ValidatorUtil.getKeyValue(PKI.userKeys.getPublic()));
        assertArrayEquals(keyHash, ValidatorUtil.getSubjectKeyIdenitifer(user));
        assertArrayEquals(keyHash, ValidatorUtil.getSubjectKeyIdenitifer(bare()));
        // The user's authority key identifier equals its CA's subject key identifier.
        assertArrayEquals(ValidatorUtil.getSubjectKeyIdenitifer(PKI.cas[SAMPLE_CA]), ValidatorUtil.getAuthKeyIdenitifer(user));
        assertNull(ValidatorUtil.getAuthKeyIdenitifer(bare()));
        // The thumbprint is the SHA-1 of the whole DER encoding.
        byte[] thumbprint = MessageDigest.getInstance("SHA-1").digest(user.getEncoded());
        assertArrayEquals(thumbprint, ValidatorUtil.getThumbprint(user));
        // several threads at once share the one digest
        Callable<Object> task = () -> {
            // Four workers each compute 2000 thumbprints at once; if calls interfered over the
            // shared digest, a result here would differ.
            for (int i = 0; i < 2000; i++)
                assertArrayEquals(thumbprint, ValidatorUtil.getThumbprint(user));
            return null;
        };
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // f.get() rethrows a worker's assertion failure wrapped in ExecutionException, which fails
        // the test.
        for (Future f : pool.invokeAll(Collections.nCopies(4, task)))
            f.get();
        pool.shutdown();
    }

    @Test
    void distributionPointsOCSPServersAndCAFromDirectory() throws Exception {
        X509Certificate user = TestPKI.user(SECOND_CA, "PointUser");
        // Distribution points are LDAP URLs on the directory's port, followed by the CA entry's
        // DN.
        String ldap = "ldap://localhost:" + PKI.directory.getListenPort() + "/";
        assertArrayEquals(new String[] { ldap + PKI.dn(SECOND_CA) }, ValidatorUtil.getCRLDPointInfo(user));
        // getOCSPServer returns an array whose first element prints as the PKI's OCSP URL.
        assertEquals(PKI.ocspURL(), ValidatorUtil.getOCSPServer(user)[0].toString());
        assertNull(ValidatorUtil.getCRLDPointInfo(bare()));
        assertNull(ValidatorUtil.getOCSPServer(bare()));
        // The one-argument form finds the user's CA in the directory; the two-argument form looks
        // up a given subject name under a given directory URL.
        assertEquals(PKI.cas[SECOND_CA], ValidatorUtil.getCACertificate(user));
        assertEquals(PKI.cas[SAMPLE_CA], ValidatorUtil.getCACertificate(ldap, PKI.cas[SAMPLE_CA].getSubjectDN().getName()));
        assertNull(ValidatorUtil.getCACertificate(bare()));
        // each lookup closes its connection to the directory
        for (int i = 0; i < 50 && ldapClients() > 0; i++)
            Thread.sleep(100);
        // Connection threads can end after a lookup returns, so the loop above waits up to 50 ×
        // 100 ms = 5 s before this check.
        assertEquals(0, ldapClients());
    }

    /**
     * Counts live client-connection threads of the LDAP listener, each standing for one open
     * connection.
     */
    private static int ldapClients() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof LDAPListenerClientConnection && t.isAlive())
                n++;
        return n;
    }

    @Test
    void identityNumberAgainstVID() throws Exception {
        // The same 20-byte random is used to issue the certificate and to compute the VID.
        byte[] random = "0123456789abcdef0123".getBytes("US-ASCII");
        X509Certificate user = PKI.issue(SAMPLE_CA, "VidUser", TestPKI.PERSONAL, 30, "8001011234567", random);
        // The VID stored in the certificate must equal computeVID of the same number and random.
        assertArrayEquals(ValidatorUtil.computeVID("8001011234567", random), ValidatorUtil.getVID(user));
        assertTrue(ValidatorUtil.verifyIDN("8001011234567", random, user));
        // Changing a single digit of the number, or changing the random, makes verification fail.
        assertFalse(ValidatorUtil.verifyIDN("8001011234568", random, user));
        assertFalse(ValidatorUtil.verifyIDN("8001011234567", new byte[20], user));
    }

    @Test
    void signaturesNamesAndValidity() throws Exception {
        X509Certificate user = TestPKI.user(SAMPLE_CA, "SignedUser");
        X509Certificate ca = PKI.cas[SAMPLE_CA];
        // verify takes the issuer first and the subject second.
        assertTrue(ValidatorUtil.verify(ca, user));
        assertFalse(ValidatorUtil.verify(PKI.cas[SECOND_CA], user));
        List cas = Arrays.asList(PKI.cas);
        // getParent scans the CA list for the certificate that signed its argument, and returns
        // null for a root that none of them signed.
        assertEquals(ca, ValidatorUtil.getParent(cas.iterator(), user));
        assertNull(ValidatorUtil.getParent(cas.iterator(), PKI.roots[0]));
        // isEqual compares a principal against a DN given as text.
        assertTrue(ValidatorUtil.isEqual(user.getIssuerDN(), new X509Principal("C=KR,O=SamplePKI,CN=SampleCA")));
        assertFalse(ValidatorUtil.isEqual(user.getIssuerDN(), new X509Principal("C=KR,O=SamplePKI,CN=SecondCA")));
        assertTrue(ValidatorUtil.checkValidity(user));
        // An expired certificate makes checkValidity return false rather than throw.
        assertFalse(ValidatorUtil.checkValidity(PKI.issue(SAMPLE_CA, "Expired", TestPKI.PERSONAL, -1, null, null)));
    }
}
