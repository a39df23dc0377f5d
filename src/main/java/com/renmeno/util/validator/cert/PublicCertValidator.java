/*
 * Validates X.509 certificates against two in-memory pools, one of roots and one of intermediate
 * CAs. Both are keyed by the Base64 of each certificate's subject key identifier and filled from
 * bundled PKCS#7 resources at construction. isValid first uses the inherited trust-store check. If
 * that fails, it finds the issuer by authority key identifier, or fetches it and admits it only
 * when a root verifies it, refreshing the roots from the network at most once per calendar day.
 * When checkCRL is set, either path ends with an LDAP revocation lookup at the certificate's CRL
 * distribution points.
 */
package com.renmeno.util.validator.cert;

import com.renmeno.util.SunBase64;
import com.renmeno.util.validator.cert.res.Res;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * This class is very similar to TmaxTrustStore class that
 * can validate certificates based on CRL.
 */
public class PublicCertValidator extends TmaxTrustStore {

    /**
     * Each single-point lookup sets this to null at its start and leaves the parsed CRL only if
     * one was read. Distribution points are walked from last to first, so after a check it
     * reflects the entry at index 0 when that entry has a usable URL.
     */
    private X509CRL crl = null;

    /**
     * Public and read on every isValid call, so a change takes effect on the next validation.
     */
    public boolean checkCRL;

    /**
     * Year and day of the last successful root download. Both start at 0, so the first renewRoots
     * call always fetches.
     */
    int thisYear;

    int dayOfYear;

    /**
     * When Constructing, loads all available CA certivicates.
     * @param checkCRL true or false. If true, it will check CRL also
     */
    public PublicCertValidator(boolean checkCRL) {
        init();
        this.checkCRL = checkCRL;
    }

    /**
     * Roots and CAs load in separate try blocks, so a failure in one bundle still lets the other
     * load. Errors are only printed and may leave a pool partly or wholly empty. When two
     * certificates share a key identifier, the later one is kept.
     */
    private void init() {
        try {
            InputStream is = Res.class.getResourceAsStream(ValidatorUtil.ROOTCERTS);
            List certs = ValidatorUtil.getCertificateFromPKCS7(is);
            Iterator itr = certs.iterator();
            while (itr.hasNext()) {
                X509Certificate cert = (X509Certificate) itr.next();
                byte[] keyID = ValidatorUtil.getSubjectKeyIdenitifer(cert);
                _rootCerts.put(SunBase64.byteArrayToBase64(keyID), cert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            InputStream is = Res.class.getResourceAsStream(ValidatorUtil.CACERTS);
            List certs = ValidatorUtil.getCertificateFromPKCS7(is);
            Iterator itr = certs.iterator();
            while (itr.hasNext()) {
                X509Certificate cert = (X509Certificate) itr.next();
                byte[] keyID = ValidatorUtil.getSubjectKeyIdenitifer(cert);
                _caCerts.put(SunBase64.byteArrayToBase64(keyID), cert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When call this method, it will try to get the newest root certs from the server.
     * New certificates will be added to rootCerts.
     * It checks the date and fetches at most once a day.
     * If it is already called today, it doesn't fetch again.
     * @return true: when make a new roots
     */
    public boolean renewRoots() {
        Calendar cal = new GregorianCalendar();
        int thisYear = cal.get(Calendar.YEAR);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        // A difference in either field triggers a fetch, which also covers a year change, for
        // example from day 365 to day 1.
        if (thisYear != this.thisYear || dayOfYear != this.dayOfYear) {
            List certs = null;
            try {
                certs = ValidatorUtil.getCertificateFromPKCS7(ValidatorUtil.ROOTCAS_URL);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The date is recorded only after a successful download, so an IOException keeps the
            // old date and the next call tries again.
            this.thisYear = thisYear;
            this.dayOfYear = dayOfYear;
            if (certs != null) {
                boolean hasRenew = false;
                // Only identifiers not already pooled are added, so an existing root is never
                // replaced. The result is true only if at least one root was added, and isValid
                // uses that to decide whether to retry.
                for (int i = certs.size() - 1; i >= 0; i--) {
                    X509Certificate cert = (X509Certificate) certs.get(i);
                    byte[] keyID = ValidatorUtil.getSubjectKeyIdenitifer(cert);
                    String sub = SunBase64.byteArrayToBase64(keyID);
                    if (!_rootCerts.containsKey(sub)) {
                        _rootCerts.put(sub, cert);
                        hasRenew = true;
                    }
                }
                return hasRenew;
            }
        }
        return false;
    }

    /**
     * This method will judge whether target is valid or not.
     * In normal case, if target can be trusted by rootcerts or cacerts, and
     * if checkCRL variable is true, target should not be included in CRL
     * that is retireved from distribution point written in target.
     */
    public boolean isValid(Object target) throws Exception {
        X509Certificate user_cert = null;
        if (target instanceof X509Certificate) {
            user_cert = (X509Certificate) target;
        } else if (target instanceof X509Certificate[]) {
            // Only element 0 is checked in the second stage, though the whole array goes to the
            // inherited check. An empty array throws ArrayIndexOutOfBoundsException.
            user_cert = ((X509Certificate[]) target)[0];
        } else {
            throw new Exception("Invalid Type:" + target);
        }

        if (ValidatorUtil.DEBUG) {
            System.out.println("PublicCertValidator.isValid:entering 1st stage...");
            System.out.println("PublicCertValidator.isValid:user's issuer:" + user_cert.getIssuerDN().getName());
            System.out.println("PublicCertValidator.isValid:user's subject:" + user_cert.getSubjectDN().getName());
            System.out.println(
                    "PublicCertValidator.isValid:user's serial(hex):" + user_cert.getSerialNumber().toString(16));
            System.out.println("PublicCertValidator.isValid:user's not before:" + user_cert.getNotBefore().toString());
            System.out.println("PublicCertValidator.isValid:user's not after:" + user_cert.getNotAfter().toString());
        }

        if (super.isValid(target)) {
            if (ValidatorUtil.DEBUG)
                System.out.println("PublicCertValidator.isValid:1st tmaxtruststore check ok!!!");
            if (checkCRL) {
                boolean notRevoked = !isRevoked(user_cert);
                if (ValidatorUtil.DEBUG)
                    System.out.println(
                            "PublicCertValidator.isValid:CRL check in 1st " + (notRevoked ? "ok!!!" : "fail"));
                return notRevoked;
            }
            return true;
        }

        if (ValidatorUtil.DEBUG) {
            System.out.println("PublicCertValidator.isValid:1st tmaxtruststore check fail!!!");
            System.out.println("PublicCertValidator.isValid:entering 2nd stage...");
        }

        byte[] authKID = ValidatorUtil.getAuthKeyIdenitifer(user_cert);
        // caCert is an inherited field. Clearing it keeps a pool miss from reusing the issuer
        // found by an earlier call.
        caCert = null;
        if (authKID != null) {
            // A pool hit is used without checking it against the roots again. Entries reach this
            // pool only from the bundled resource or after passing root verification below.
            caCert = (X509Certificate) _caCerts.get(SunBase64.byteArrayToBase64(authKID));
        }
        if (caCert == null) {
            caCert = ValidatorUtil.getCACertificate(user_cert);
            if (caCert == null)
                return false;
            // A non-null result from verify counts as trusted. The CA is then pooled under its own
            // subject key identifier, so later certificates with a matching authority key
            // identifier hit the pool lookup above.
            boolean caValidity = TmaxTrustStore.verify(_rootCerts.values().iterator(), caCert) != null;
            if (caValidity) {
                // add this certificate into caCert pool
                byte[] caKeyIdentifier = ValidatorUtil.getSubjectKeyIdenitifer(caCert);
                _caCerts.put(SunBase64.byteArrayToBase64(caKeyIdentifier), caCert);
            } else {
                /* if this CA is not trusted by the known roots,
                 * renew the roots from the web and retry, registering caCert into the pool */
                if (renewRoots()) {
                    caValidity = TmaxTrustStore.verify(_rootCerts.values().iterator(), caCert) != null;
                    if (caValidity) {
                        byte[] keyID = ValidatorUtil.getSubjectKeyIdenitifer(caCert);
                        _caCerts.put(SunBase64.byteArrayToBase64(keyID), caCert);
                    }
                }
            }
            // a CA that no root certificate vouches for can't be trusted
            if (!caValidity)
                return false;
        }
        if (ValidatorUtil.DEBUG) {
            System.out.println("PublicCertValidator.isValid:getting CA cert for 2nd is ok!!!");
            System.out.println("PublicCertValidator.isValid:CA's issuer:" + caCert.getIssuerDN().getName());
            System.out.println("PublicCertValidator.isValid:CA's subject:" + caCert.getSubjectDN().getName());
            System.out.println("PublicCertValidator.isValid:CA's serial(hex):" + caCert.getSerialNumber().toString(16));
            System.out.println("PublicCertValidator.isValid:CA's not before:" + caCert.getNotBefore().toString());
            System.out.println("PublicCertValidator.isValid:CA's not after:" + caCert.getNotAfter().toString());
        }
        // The user certificate's signature must verify under the chosen CA. If it does not, false
        // is returned and no CRL is consulted.
        if (ValidatorUtil.verify(caCert, user_cert)) {
            if (ValidatorUtil.DEBUG)
                System.out.println("PublicCertValidator.isValid:2nd tmaxtruststore check ok!!!");
            if (checkCRL) {
                boolean notRevoked = !isRevoked(user_cert);
                if (ValidatorUtil.DEBUG)
                    System.out.println(
                            "PublicCertValidator.isValid:CRL check in 2nd " + (notRevoked ? "ok!!!" : "fail"));
                return notRevoked;
            }
            return true;
        }
        if (ValidatorUtil.DEBUG)
            System.out.println("PublicCertValidator.isValid:2nd tmaxtruststore check fail!!!");
        return false;
    }

    /**
     * Tries the attribute with the ";binary" suffix first, then the plain name, and uses the first
     * byte-array value that parses; other value types are skipped. A missing attribute, no parsed
     * CRL, or any exception returns true (revoked), so an unreadable distribution point fails
     * validation. The context is closed in every case.
     */
    private boolean isRevoked(String crluri, String dn, X509Certificate cert) {
        // get the CRL
        crl = null;
        DirContext ctx = null;
        try {
            ctx = ValidatorUtil.getDirContext(crluri);
            Attributes avals = ctx.getAttributes(dn);
            Attribute aval = avals.get("certificateRevocationList;binary");
            if (aval == null) {
                aval = avals.get("certificateRevocationList");
                if (aval == null) {
                    if (ValidatorUtil.DEBUG)
                        System.err.println(
                                "PublicCertValidator.isRevoked(String,String,X509Certificate):certificateRevocationList;binary not found");
                    return true;
                }
            }
            for (Enumeration vals = aval.getAll(); vals.hasMoreElements();) {
                Object aobj = vals.nextElement();
                if (!(aobj instanceof byte[])) {
                    continue;
                }
                byte[] crlBytes = (byte[]) aobj;
                crl = (X509CRL) ValidatorUtil.certFactory.generateCRL(new ByteArrayInputStream(crlBytes));
                if (crl != null) {
                    break;
                }
            }
            if (crl == null) {
                if (ValidatorUtil.DEBUG)
                    System.err.println(
                            "PublicCertValidator.isRevoked(String,String,X509Certificate):X509CRL not found");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception ex) {
                }
            }
        }
        // check the status
        return crl.isRevoked(cert);
    }

    private boolean isRevoked(X509Certificate cert) throws Exception {
        // get the CRL distribution point
        String[] crluris = ValidatorUtil.getCRLDPointInfo(cert);
        boolean rs = false;
        for (int i = crluris.length - 1; i >= 0; i--) {
            int idx1 = crluris[i].indexOf("//");
            if (idx1 >= 0) {
                int idx2 = crluris[i].indexOf('/', idx1 + 2);
                if (idx2 >= 0) {
                    String uri = crluris[i].substring(0, idx2 + 1);
                    String dn = crluris[i].substring(idx2 + 1);
                    // drop the query part of the LDAP URL
                    if (dn.indexOf('?') > 0) {
                        dn = dn.substring(0, dn.indexOf('?'));
                    }
                    rs |= isRevoked(uri, dn, cert);
                }
            }
        }
        return rs;
    }

    /**
     * @return X509CRL if CRL checking is true, else return null
     */
    public X509CRL getCRL() {
        // Returns the result of the most recent single-point lookup, which may come from an
        // earlier isValid call. It is null if that lookup failed or none has run.
        return crl;
    }

    public String getValidationType() {
        return "CRL";
    }
}
