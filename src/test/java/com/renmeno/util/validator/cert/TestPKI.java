package com.renmeno.util.validator.cert;

import com.renmeno.pki.StandInPKI;

/**
 * The stand-in PKI that all tests share, on free ports, with ValidatorUtil.ROOTCAS_URL at its roots.
 */
final class TestPKI {
    static final String PERSONAL = "1.2.410.200004.5.2.1.2";

    static final StandInPKI PKI;

    static {
        try {
            PKI = new StandInPKI(0, 0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        ValidatorUtil.ROOTCAS_URL = PKI.rootsURL();
    }

    static java.security.cert.X509Certificate user(int ca, String cn) throws Exception {
        return PKI.issue(ca, cn, PERSONAL, 30, null, null);
    }
}
