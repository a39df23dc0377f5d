/*
 * Tests of TmaxOCSPChecker against the shared PKI's OCSP responder and against a local HTTP server
 * that returns bad answers. checker builds each instance with the PKI's user key, a fresh
 * requestor certificate from SAMPLE_CA, that CA, and an optional responder URI. lastStatus reads
 * the certificate status from the checker's latest OCSP response, so it shows what the previous
 * isValid call got back. The tests check good and revoked results, both with a single certificate
 * and with a two-element chain. They also check errors: a mismatched chain, use before init, a
 * certificate with no OCSP server, and HTTP failures.
 */
package com.renmeno.util.validator.cert;

import static com.renmeno.pki.StandInPKI.SAMPLE_CA;
import static com.renmeno.pki.StandInPKI.SECOND_CA;
import static com.renmeno.util.validator.cert.TestPKI.PKI;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.Test;

import com.renmeno.ocsp.BasicOCSPResp;
import com.sun.net.httpserver.HttpServer;

class TmaxOCSPCheckerTest {
    /**
     * With null as uri, the responder comes from the certificate being checked; the noResponder
     * case fails with "OCSP server can't be obtained" when the certificate names no OCSP server.
     */
    private static TmaxOCSPChecker checker(String uri) throws Exception {
        TmaxOCSPChecker checker = new TmaxOCSPChecker();
        checker.init(PKI.userKeys.getPrivate(), TestPKI.user(SAMPLE_CA, "Requestor"), PKI.cas[SAMPLE_CA], uri);
        return checker;
    }

    /**
     * Takes the first single response from the last OCSP response; the tests expect a null status
     * for a good certificate and a non-null one for a revoked certificate.
     */
    private static Object lastStatus(TmaxOCSPChecker checker) throws Exception {
        return ((BasicOCSPResp) checker.getOCSPResp().getResponseObject()).getResponseData().getResponses()[0]
                .getCertStatus();
    }

    @Test
    void goodAndRevokedCertificates() throws Exception {
        X509Certificate good = TestPKI.user(SAMPLE_CA, "OcspGood");
        X509Certificate revoked = TestPKI.user(SAMPLE_CA, "OcspRevoked");
        PKI.revoke(revoked);
        X509Certificate ca = PKI.cas[SAMPLE_CA];

        TmaxOCSPChecker checker = checker(null);
        assertTrue(checker.isValid(good));
        // lastStatus reflects only the latest isValid call, so it is read right after each one.
        assertNull(lastStatus(checker));
        assertFalse(checker.isValid(revoked));
        assertNotNull(lastStatus(checker));

        // With an explicit responder URL, the chain form is used and its second element is the
        // issuer, which getCA returns afterwards.
        TmaxOCSPChecker given = checker(PKI.ocspURL());
        assertTrue(given.isValid(new X509Certificate[] { good, ca }));
        assertFalse(given.isValid(new X509Certificate[] { revoked, ca }));
        assertEquals(ca, given.getCA());
    }

    @Test
    void caOfSingleCertificateComesFromDirectory() throws Exception {
        TmaxOCSPChecker checker = checker(null);
        assertTrue(checker.isValid(TestPKI.user(SECOND_CA, "OcspSecond")));
        assertEquals(PKI.cas[SECOND_CA], checker.getCA());
    }

    @Test
    void refusesBadChainAndUninitializedUse() throws Exception {
        X509Certificate user = TestPKI.user(SAMPLE_CA, "OcspUser");
        // A SAMPLE_CA user paired with SECOND_CA as issuer must throw rather than return false.
        assertThrows(Exception.class, () -> checker(null).isValid(new X509Certificate[] { user, PKI.cas[SECOND_CA] }));
        assertThrows(Exception.class, () -> new TmaxOCSPChecker().isValid(user));
        // a certificate whose authority information names its issuer's certificate but no OCSP server
        X509Certificate noResponder = PKI.sign(null, PKI.userKeys.getPrivate(), "C=KR,O=SamplePKI,CN=NoResponder",
                PKI.userKeys.getPublic(), 1, new Extension[] { new Extension(Extension.authorityInfoAccess, false,
                        new AuthorityInformationAccess(AccessDescription.id_ad_caIssuers, new GeneralName(
                                GeneralName.uniformResourceIdentifier, PKI.rootsURL())).getEncoded()) });
        // noResponder is signed with its own key and passed as its own issuer, and its only access
        // entry is caIssuers, so with a null uri no OCSP server can be found.
        Exception e = assertThrows(Exception.class,
                () -> checker(null).isValid(new X509Certificate[] { noResponder, noResponder }));
        assertEquals("OCSP server can't be obtained", e.getMessage());
    }

    @Test
    void httpErrorsOfTheResponder() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port. The handler answers /text
        // with 200 and text/plain, and every other path with 503.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean text = ex.getRequestURI().getPath().equals("/text");
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            // The declared length of 1 matches the single byte written next.
            ex.sendResponseHeaders(text ? 200 : 503, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        X509Certificate user = TestPKI.user(SAMPLE_CA, "OcspUser");
        try {
            // A 503 status must appear in the exception message.
            Exception e = assertThrows(Exception.class, () -> checker(base + "/down").isValid(user));
            assertTrue(e.getMessage().contains("503"), e.getMessage());
            // A 200 answer whose Content-Type is not an OCSP response must raise an IOException
            // naming the invalid content type.
            e = assertThrows(IOException.class, () -> checker(base + "/text").isValid(user));
            assertTrue(e.getMessage().contains("invalid content type"), e.getMessage());
        } finally {
            // stop(0) in finally shuts the server down at once, even when an assertion above
            // fails.
            server.stop(0);
        }
    }
}
