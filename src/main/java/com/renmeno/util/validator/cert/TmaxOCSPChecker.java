package com.renmeno.util.validator.cert;

import com.renmeno.asn1.DEREncodableVector;
import com.renmeno.asn1.DEROctetString;
import com.renmeno.asn1.DERSequence;
import com.renmeno.asn1.ocsp.OCSPObjectIdentifiers;
import com.renmeno.asn1.x509.GeneralName;
import com.renmeno.asn1.x509.X509CertificateStructure;
import com.renmeno.asn1.x509.X509Extension;
import com.renmeno.asn1.x509.X509Extensions;
import com.renmeno.asn1.x509.X509Name;
import com.renmeno.jce.provider.X509CertificateObject;
import com.renmeno.ocsp.BasicOCSPResp;
import com.renmeno.ocsp.CertificateID;
import com.renmeno.ocsp.OCSPReq;
import com.renmeno.ocsp.OCSPReqGenerator;
import com.renmeno.ocsp.OCSPResp;
import com.renmeno.ocsp.RespData;
import com.renmeno.ocsp.SingleResp;
import com.renmeno.util.Util;
import com.renmeno.util.validator.Validator;

import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is OCSP Extension of tmax platform.
 * <pre>
 * Usage Example
 *  X509CertificateObject cert = ...(Your cert [usercert, cacert,...])
 *
 * PrivateKey pri = ...private key from key store
 * X509CertificateObject requestorCert = ...(requestor's cert)
 * X509CertificateObject caCertOfRequestor = ...(CA cert that signed requestor cert)
 *
 * TmaxOCSPChecker checker = new TmaxOCSPChecker();
 * checker.init(pri, requestorCert, caCertOfRequestor);
 *
 * boolean flag = checker.isValid(cert);// true, if isValid
 * </pre>
 * The implementation extends Validator interface.
 * @see Validator
 */
public class TmaxOCSPChecker implements Validator {

    private X509CertificateObject _requestorCert;

    private X509CertificateObject _caCertOfRequestor;

    private X509Certificate caCert; // CA certificate of target cert

    /**
     * Source of the per-request nonce bytes.
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Cache of issuer certificates found for single-certificate targets. It is capped in
     * getCACertificate.
     */
    private List _caCerts = new Vector();

    private PrivateKey pri;

    private String _uri;

    /**
     * Set only as the last step of init, so if the certificate conversion throws, isValid still
     * refuses to run.
     */
    private boolean isInit;

    private OCSPResp ocspResp;

    /**
     * This method should be called in first of using OCSPChecker object.
     * Once called, OCSPChecker object will store the subsequent params
     * to make OCSPRequest when calling isValid method.
     * @param requestorPri private key of requestor that requests OCSP request to OCSP server
     * @param requestorCert X509Certificate of requestor. Version 3 is recommended.
     * @param caCertOfRequestor X509Certificate of the CA that signed requestor's X509Certificate
     */
    public void init(PrivateKey requestorPri, X509Certificate requestorCert,
            X509Certificate caCertOfRequestor) throws Exception {
        init(requestorPri, requestorCert, caCertOfRequestor, null);
    }

    /**
     * This method should be called in first of using OCSPChecker object.
     * Once called, OCSPChecker object will store the subsequent params
     * to make OCSPRequest when calling isValid method.
     * @param requestorPri private key of requestor that requests OCSP request to OCSP server
     * @param requestorCert X509Certificate of requestor. Version 3 is recommended.
     * @param caCertOfRequestor X509Certificate of the CA that signed requestor's X509Certificate
     * @param uri OCSP server URI
     */
    public void init(PrivateKey requestorPri, X509Certificate requestorCert,
            X509Certificate caCertOfRequestor, String uri) throws Exception {
        this.pri = requestorPri;
        // Certificates of another class are re-encoded through DER into X509CertificateObject, so
        // both fields always hold that type.
        if (requestorCert instanceof X509CertificateObject) {
            this._requestorCert = (X509CertificateObject) requestorCert;
        } else {
            this._requestorCert = new X509CertificateObject(
                    X509CertificateStructure.getInstance(Util.toDEREncodable(requestorCert)));
        }
        if (caCertOfRequestor instanceof X509CertificateObject) {
            this._caCertOfRequestor = (X509CertificateObject) caCertOfRequestor;
        } else {
            this._caCertOfRequestor = new X509CertificateObject(
                    X509CertificateStructure.getInstance(Util.toDEREncodable(caCertOfRequestor)));
        }
        this._uri = uri;
        this.isInit = true;
    }

    /**
     * This method will return CA certificate of the last validated target certificate.
     * @return X509Certificate
     */
    public X509Certificate getCA() {
        return caCert;
    }

    /**
     * @return OCSP
     */
    public String getValidationType() {
        return "OCSP";
    }

    /**
     * This method will return OCSPResponse wrapper object.
     * If OCSP tetermine that certificate is valid or not, your program
     * can choice by calling this method.
     * @return OCSPResp
     */
    public OCSPResp getOCSPResp() {
        return ocspResp;
    }

    /**
     * After init method has been successfully called, isValid method will
     * determine that your server certificate and CA certificate that signed your server certificare
     * are valid or not.
     * The parameter of isValid will be X509Certificate or X509Certificate array.
     * CA certificates obtained for single certificates are cached in caCerts.
     * @param target X509CertificateObject or X509CertificateObject[]
     * @return boolean
     * @see OCSPResp
     */
    public boolean isValid(Object target) throws Exception {
        if (!isInit)
            throw new Exception("Validator not initialized");
        X509Certificate[] _targetChain = null;
        if (target instanceof X509Certificate[]) {
            _targetChain = (X509Certificate[]) target;
            // At least two elements are required: the user certificate and its issuer.
            if (_targetChain.length < 2) {
                throw new Exception("X509Certificate array's size must be more than 2");
            }
            // Element 1 must have signed element 0. Elements past index 1 are not checked.
            if (!ValidatorUtil.verify(_targetChain[1], _targetChain[0])) {
                throw new Exception(
                        "Target must be a X509Certificate chain like { usercertificate, cacertificate, ...}");
            }
            this.caCert = _targetChain[1];
        } else if (target instanceof X509Certificate) {
            final X509Certificate c = (X509Certificate) target;
            this.caCert = getCACertificate(c);
            if (this.caCert == null) {
                throw new Exception("CA X509Certificate can't be obtained");
            }
            _targetChain = new X509Certificate[] { c, caCert };
        } else {
            throw new Exception("Invalid target type:" + target);
        }
        // target chain is 0=user's cert, 1=ca's cert, and so on
        // get ocsp server
        URL[] serverURLs = null;
        // A URI given to init overrides the OCSP servers listed in the certificate.
        if (_uri != null) {
            serverURLs = new URL[] { new URL(_uri) };
        } else {
            serverURLs = ValidatorUtil.getOCSPServer(_targetChain[0]);
        }
        // A certificate that lists no OCSP server, when init was given none, can't be checked.
        if (serverURLs == null || serverURLs.length == 0) {
            throw new Exception("OCSP server can't be obtained");
        }
        boolean valid = true;
        // Every server is queried, even after one answers not valid, and all must report good.
        for (int i = 0; i < serverURLs.length; i++) {
            valid &= isValid(serverURLs[i], pri, _targetChain);
        }
        return valid;
    }

    /**
     * The cache is searched first by signature check. On a miss, the fetched issuer is added.
     */
    private X509Certificate getCACertificate(final X509Certificate c) {
        // "caCerts" set has been synchronized in List
        for (Iterator itr = this._caCerts.iterator(); itr.hasNext();) {
            final X509Certificate ca = (X509Certificate) itr.next();
            if (ValidatorUtil.verify(ca, c)) {
                return ca;
            }
        }
        final X509Certificate ca = ValidatorUtil.getCACertificate(c);
        if (ca != null && !this._caCerts.contains(ca)) {
            // The oldest entry is evicted once size exceeds 1000, so the cache holds at most 1001
            // certificates.
            if (this._caCerts.size() > 1000) {
                this._caCerts.remove(0);
            }
            this._caCerts.add(ca);
        }
        return ca;
    }

    private boolean isValid(URL serverURL, PrivateKey requestorPri,
            X509Certificate[] targetChain) throws Exception {
        // make CertificateID using X Name of targetChain[1], targetChain[0]: cert, 1: cacert(signed 0)
        CertificateID certificateID = new CertificateID(CertificateID.HASH_SHA1,
                targetChain[1], targetChain[0].getSerialNumber(), "Tmax");
        // making OCSPRequest
        OCSPReqGenerator ocspReqGenerator = new OCSPReqGenerator();
        // add request into OCSPReqGenerator
        ocspReqGenerator.addRequest(certificateID);

        // make "RequestorName" in OCSPRequest from the requestor's subject
        X509Name requestor = _requestorCert.getX509CertificateStructure().getSubject();
        // The requestor name comes from the subject of the requestor certificate given to init.
        ocspReqGenerator.setRequestorName(new GeneralName(requestor));

        // make "AcceptableResponses" extension of OCSPRequest
        Hashtable exts = new Hashtable();

        DEREncodableVector v = new DEREncodableVector();
        v.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
        // Only the basic response type is declared acceptable, which matches the BasicOCSPResp
        // check below.
        byte[] accepts = Util.toBytes(new DERSequence(v));
        X509Extension acceptable = new X509Extension(false, new DEROctetString(accepts));
        exts.put(OCSPObjectIdentifiers.id_pkix_ocsp_response, acceptable);

        // nonce
        byte[] nonceBytes = new byte[20];
        // A fresh 20-byte nonce per request. The response must echo it, which ties each reply to
        // this request.
        random.nextBytes(nonceBytes);
        X509Extension nonce = new X509Extension(false, new DEROctetString(nonceBytes));
        exts.put(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, nonce);
        ocspReqGenerator.setRequestExtensions(new X509Extensions(exts));

        // making "Signature" in OCSP Request
        OCSPReq ocspReq = ocspReqGenerator.generate("SHA1With" + requestorPri.getAlgorithm(),
                requestorPri, new X509Certificate[] { _requestorCert, _caCertOfRequestor },
                "Tmax");
        HttpOCSPRequest http = new HttpOCSPRequest(serverURL);
        int responseCode = http.postRequest(ocspReq);
        // Non-2xx codes throw. For 2xx, postRequest either parses a response or throws, so
        // ocspResp below is set.
        if (responseCode / 100 != 2) {
            throw new Exception("Http error code: " + responseCode);
        }

        // Overwritten for each server, so getOCSPResp returns the last server's response.
        ocspResp = http.getOCSPResponse();

        // 0 = successful
        if (ocspResp.getStatus() == 0) {
            Object responseObject = ocspResp.getResponseObject();
            if (!(responseObject instanceof BasicOCSPResp)) {
                throw new Exception("Unacceptable Response type:" + responseObject);
            }
            BasicOCSPResp basicResp = (BasicOCSPResp) responseObject;
            X509Certificate[] certs = basicResp.getCerts("Tmax");
            // verify signature in BasicOCSPResp with the CA or a responder certified by the CA
            PublicKey responderKey = getResponderKey(certs, targetChain[1]);
            if (!basicResp.verify(responderKey, "Tmax")) {
                throw new Exception("OCSP response signature verification failed");
            }

            //Nonce check
            RespData data = basicResp.getResponseData();
            X509Extensions extensions = data.getResponseExtensions();
            X509Extension nonceExtension = extensions.getExtension(
                    OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            if (!Util.isEqual(nonceBytes, nonceExtension.getValue().getOctets())) {
                throw new Exception("Nonce Mismatch");
            }

            SingleResp[] singleResp = basicResp.getResponseData().getResponses();
            // Only the first single response is read, matching the single request added above; it
            // must name the certificate asked about. A null status is taken as good; any other
            // status returns false.
            if (!certificateID.equals(singleResp[0].getCertID())) {
                throw new Exception("CertificateID Mismatch");
            }
            Object certStatus = singleResp[0].getCertStatus();
            if (certStatus == null) {
                return true;
            }
            return false;
        } else {
            throw new Exception("Response status:" + statusString(ocspResp.getStatus()));
        }
    }

    /**
     * The CA's own key is used when the response carries no certificates or its first certificate
     * is the CA. Otherwise certs[0] must be issued by the CA, list the OCSP-signing extended key
     * usage 1.3.6.1.5.5.7.3.9, and be within its validity period.
     */
    private static PublicKey getResponderKey(X509Certificate[] certs, X509Certificate ca) throws Exception {
        if (certs == null || certs.length == 0 || certs[0].equals(ca)) {
            return ca.getPublicKey();
        }
        X509Certificate responder = certs[0];
        if (!ValidatorUtil.verify(ca, responder)) {
            throw new Exception("OCSP responder certificate is not issued by the CA");
        }
        List eku = responder.getExtendedKeyUsage();
        if (eku == null || !eku.contains("1.3.6.1.5.5.7.3.9")) {
            throw new Exception("OCSP responder certificate is not authorized for OCSP signing");
        }
        // Throws if the responder certificate is expired or not yet valid.
        responder.checkValidity();
        return responder.getPublicKey();
    }

    /**
     * Code 4 has no name here and maps to "(Unknown)".
     */
    public static String statusString(int status) {
        switch (status) {
        case 0:
            return "SUCCESSFUL";
        case 1:
            return "MALFORMED_REQUEST";
        case 2:
            return "INTERNAL_ERROR";
        case 3:
            return "TRY_LATER";
        case 5:
            return "SIG_REQUIRED";
        case 6:
            return "UNAUTHORIZED";
        default:
            return "(Unknown)";
        }
    }
}
