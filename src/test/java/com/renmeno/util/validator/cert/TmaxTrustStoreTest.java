/*
 * Tests of TmaxTrustStore initialized with SAMPLE_CA alone. Users of that CA are accepted alone or
 * in a chain, and getCA then returns SAMPLE_CA even when the chain's second element is the wrong
 * CA. Users of SECOND_CA and expired certificates are refused. Use before init and an argument
 * that is not a certificate throw.
 */
package com.renmeno.util.validator.cert;

import static com.renmeno.pki.StandInPKI.SAMPLE_CA;
import static com.renmeno.pki.StandInPKI.SECOND_CA;
import static com.renmeno.util.validator.cert.TestPKI.PKI;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class TmaxTrustStoreTest {
    /**
     * Each test gets a fresh store, so no getCA result carries over between tests.
     */
    private static TmaxTrustStore store() {
        TmaxTrustStore store = new TmaxTrustStore();
        store.init(new X509Certificate[] { PKI.cas[SAMPLE_CA] });
        return store;
    }

    @Test
    void acceptsCertificateAndChainOfItsCA() throws Exception {
        TmaxTrustStore store = store();
        X509Certificate user = TestPKI.user(SAMPLE_CA, "TrustUser");
        assertTrue(store.isValid(user));
        assertEquals(PKI.cas[SAMPLE_CA], store.getCA());
        assertTrue(store.isValid(new X509Certificate[] { user, PKI.cas[SAMPLE_CA] }));
        assertEquals(PKI.cas[SAMPLE_CA], store.getCA());
        // the second element did not sign the first: the parent is found among the CA certificates
        assertTrue(store.isValid(new X509Certificate[] { user, PKI.cas[SECOND_CA] }));
        assertEquals(PKI.cas[SAMPLE_CA], store.getCA());
    }

    @Test
    void refusesOtherCAAndExpired() throws Exception {
        TmaxTrustStore store = store();
        X509Certificate other = TestPKI.user(SECOND_CA, "OtherUser");
        assertFalse(store.isValid(other));
        // A refused certificate leaves getCA null.
        assertNull(store.getCA());
        assertFalse(store.isValid(new X509Certificate[] { other, PKI.cas[SECOND_CA] }));
        // Putting SAMPLE_CA second does not help a SECOND_CA user, because SAMPLE_CA did not sign
        // it.
        assertFalse(store.isValid(new X509Certificate[] { other, PKI.cas[SAMPLE_CA] }));
        // The -1 validity argument issues a certificate already past its end, which the store
        // refuses.
        assertFalse(store.isValid(PKI.issue(SAMPLE_CA, "Expired", TestPKI.PERSONAL, -1, null, null)));
    }

    @Test
    void throwsBeforeInitAndOnWrongType() throws Exception {
        X509Certificate user = TestPKI.user(SAMPLE_CA, "TrustUser");
        assertThrows(Exception.class, () -> new TmaxTrustStore().isValid(user));
        // A String argument compiles, so isValid takes a general type; it must throw for anything
        // that is not a certificate.
        assertThrows(Exception.class, () -> store().isValid("not a certificate"));
    }
}
