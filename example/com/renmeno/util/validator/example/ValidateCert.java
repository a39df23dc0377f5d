/*
 * Command-line example that reads one certificate file, prints its subject, then prints two
 * verdicts. The first comes from PublicCertValidator built with true. The second comes from
 * TmaxOCSPChecker, initialized with an RSA private key and two certificates. The certificate path
 * comes from args[0], and the three other files are read from the same directory.
 */
package com.renmeno.util.validator.example;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import com.renmeno.util.SunBase64;
import com.renmeno.util.validator.cert.PublicCertValidator;
import com.renmeno.util.validator.cert.TmaxOCSPChecker;
import com.renmeno.util.validator.cert.ValidatorUtil;

/**
 * The README's example: validates a PEM certificate file against the bundled roots and CRLs,
 * then through OCSP, with the requestor files (requestor.key, requestor.pem, ca.pem) that lie
 * beside it.
 */
public class ValidateCert {
    /**
     * @param args the certificate file
     */
    public static void main(String[] args) throws Exception {
        // Making the path absolute keeps getParentFile below from returning null when a bare file
        // name such as cert.pem is given.
        File file = new File(args[0]).getAbsoluteFile();
        X509Certificate cert = ValidatorUtil.getCertificate(read(file));
        System.out.println(cert.getSubjectDN());

        PublicCertValidator validator = new PublicCertValidator(true);
        System.out.println("  CRL validation:  " + (validator.isValid(cert) ? "valid" : "NOT valid"));

        File dir = file.getParentFile();
        // The key file's text goes through trimString and base64 decoding into a PKCS#8 spec;
        // generatePrivate throws for a key that is not RSA.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                SunBase64.base64ToByteArray(ValidatorUtil.trimString(read(new File(dir, "requestor.key"))))));
        TmaxOCSPChecker checker = new TmaxOCSPChecker();
        // init must run before isValid; the checker's test expects isValid on an uninitialized
        // checker to throw.
        checker.init(key, ValidatorUtil.getCertificate(read(new File(dir, "requestor.pem"))),
                ValidatorUtil.getCertificate(read(new File(dir, "ca.pem"))));
        System.out.println("  OCSP validation: " + (checker.isValid(cert) ? "valid" : "NOT valid"));
    }

    private static String read(File f) throws Exception {
        // All inputs are read as US-ASCII text, which suits PEM and base64 files.
        return new String(Files.readAllBytes(f.toPath()), "US-ASCII");
    }
}
