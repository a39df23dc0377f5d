/*
 * Tests of PublicCertValidator against the PKI and LDAP directory shared through TestPKI. They
 * cover a user of a bundled CA before and after revocation, a CA fetched from the directory, a CA
 * that no root signed, root renewal, and a directory entry stripped of its CRL. All tests share
 * one directory, so a test that changes it restores it in a finally block.
 */
package com.renmeno.util.validator.cert;

import static com.renmeno.pki.StandInPKI.ROGUE_CA;
import static com.renmeno.pki.StandInPKI.SAMPLE_CA;
import static com.renmeno.pki.StandInPKI.SECOND_CA;
import static com.renmeno.util.validator.cert.TestPKI.PKI;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

class PublicCertValidatorTest {
    /**
     * LDAP attribute that holds a CA entry's binary CRL; the no-CRL test removes it and later puts
     * it back.
     */
    private static final String CRL = "certificateRevocationList;binary";

    @Test
    void userOfBundledCAIsValidUntilRevoked() throws Exception {
        X509Certificate user = TestPKI.user(SAMPLE_CA, "CrlUser");
        assertTrue(new PublicCertValidator(false).isValid(user));
        PublicCertValidator validator = new PublicCertValidator(true);
        // In the chain form the user comes first and its CA second.
        assertTrue(validator.isValid(new X509Certificate[] { user, PKI.cas[SAMPLE_CA] }));
        assertFalse(validator.getCRL().isRevoked(user));
        // The same validator object is reused after revocation, and the test expects it to see the
        // change.
        PKI.revoke(user);
        assertFalse(validator.isValid(user));
        assertTrue(validator.getCRL().isRevoked(user));
    }

    @Test
    void secondCAIsFetchedFromDirectoryAndTrustedThroughRenewedRoots() throws Exception {
        PublicCertValidator validator = new PublicCertValidator(true);
        assertTrue(validator.isValid(TestPKI.user(SECOND_CA, "SecondUser")));
        assertEquals(PKI.cas[SECOND_CA], validator.getCA());
        // The test expects false because validating the directory-fetched CA has already renewed
        // the roots.
        assertFalse(validator.renewRoots());
    }

    @Test
    void caThatNoRootSignedIsRefused() throws Exception {
        assertFalse(new PublicCertValidator(false).isValid(TestPKI.user(ROGUE_CA, "RogueUser")));
    }

    @Test
    void renewRootsAddsRootsOnceADay() {
        PublicCertValidator validator = new PublicCertValidator(false);
        assertTrue(validator.renewRoots());
        // A second call made right after the first returns false.
        assertFalse(validator.renewRoots());
    }

    @Test
    void entryWithoutCRLCountsAsRevoked() throws Exception {
        X509Certificate user = TestPKI.user(SECOND_CA, "NoCrlUser");
        String dn = PKI.dn(SECOND_CA);
        // The CRL bytes are saved first so that the finally block can restore the entry for the
        // other tests sharing the directory.
        byte[] crl = PKI.directory.getEntry(dn).getAttributeValueBytes(CRL);
        PKI.directory.modify(dn, new Modification(ModificationType.DELETE, CRL));
        try {
            PublicCertValidator validator = new PublicCertValidator(true);
            assertFalse(validator.isValid(user));
            // With no CRL in the entry, getCRL stays null and the user is refused.
            assertNull(validator.getCRL());
        } finally {
            PKI.directory.modify(dn, new Modification(ModificationType.REPLACE, CRL, crl));
        }
    }
}
