/*
 * Provides static helpers for validating X.509 certificates: parsing PEM or Base64 text, reading
 * extensions (policies, key identifiers, CRL distribution points, OCSP locations), matching policy
 * OIDs against usage flags, checking issuer/child links, and fetching CA certificates over LDAP or
 * PKCS#7 over HTTP. The static initializer must finish first, because nearly every method relies
 * on the shared certFactory or digest it creates. Extension readers unwrap the extension's OCTET
 * STRING and then decode the inner DER value. Most parse failures print a stack trace and return
 * null or false rather than throw.
 */
package com.renmeno.util.validator.cert;

import com.renmeno.asn1.ASN1OctetString;
import com.renmeno.asn1.ASN1Sequence;
import com.renmeno.asn1.ASN1Set;
import com.renmeno.asn1.DERBitString;
import com.renmeno.asn1.DEREncodable;
import com.renmeno.asn1.DERInputStream;
import com.renmeno.asn1.DERObject;
import com.renmeno.asn1.DERObjectIdentifier;
import com.renmeno.asn1.DEROctetString;
import com.renmeno.asn1.DERPrintableString;
import com.renmeno.asn1.DERString;
import com.renmeno.asn1.DERTaggedObject;
import com.renmeno.asn1.cms.ContentInfo;
import com.renmeno.asn1.cms.SignedData;
import com.renmeno.asn1.x509.SubjectKeyIdentifier;
import com.renmeno.asn1.x509.X509CertificateStructure;
import com.renmeno.asn1.x509.X509Extensions;
import com.renmeno.asn1.x509.X509Name;
import com.renmeno.jce.provider.TmaxProvider;
import com.renmeno.jce.provider.X509CertificateObject;
import com.renmeno.util.SunBase64;
import com.renmeno.util.Util;
import com.renmeno.util.cert.spec.KoreanOtherNameSpecUtil;
import com.renmeno.util.validator.cert.res.Res;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ValidatorUtil {
	/**
	 * Bit flags for verifyPublicPolicyId's usage mask; combine them with OR to test several
	 * certificate categories in one call.
	 */
	public static final int POLICY_PER = 0x2;
	public static final int POLICY_ORG = 0x4;
	public static final int POLICY_COR = 0x8;
	public static final int POLICY_SER = 0x10;
	public static final int POLICY_ETC = 0x20;
	/**
	 * 0x02|0x04|0x08|0x10|0x20 = 0x3E, so every category check in verifyPublicPolicyId runs.
	 */
	public static final int POLICY_ALL = POLICY_PER | POLICY_ORG | POLICY_COR | POLICY_SER | POLICY_ETC;

	/**
	 * Shared factory from the provider registered in the static block; getCertificate,
	 * getCACertificate and getCertificateFromPKCS7 all parse through it.
	 */
	public static CertificateFactory certFactory = null;

	/**
	 * Single SHA-1 instance shared by all callers; every use synchronizes on it because
	 * MessageDigest keeps internal state between update and digest.
	 */
	public static MessageDigest digest = null;

	public static boolean DEBUG = false;

	/**
	 * These three are read from validator.conf in the static block and stay null if the key is
	 * missing or loading fails.
	 */
	public static String ROOTCERTS = null;
	public static String CACERTS = null;
	public static String ROOTCAS_URL = null;

	static {
		// The provider must be registered before the factory is requested by provider name. If any
		// step throws, the exception is only printed, and every field not yet set keeps its
		// default.
		try {
			Security.addProvider(new TmaxProvider());
			certFactory = CertificateFactory.getInstance("X.509",
					"Tmax");
			digest = java.security.MessageDigest
					.getInstance("SHA1");

			PropertyResourceBundle prb = new PropertyResourceBundle(
					Res.class.getResourceAsStream("validator.conf"));
			// Only the exact value "yes" turns debugging on; any other value or a missing key
			// leaves it false.
			String debug = (String) prb.handleGetObject("DEBUG");
			if (debug != null && debug.equals("yes")) {
				DEBUG = true;
			}
			CACERTS = (String) prb.handleGetObject("CACERTS");
			ROOTCERTS = (String) prb.handleGetObject("ROOTCERTS");
			ROOTCAS_URL = (String) prb.handleGetObject("ROOTCAS_URL");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Strips PEM armor and joins the remaining lines. For example, "-----BEGIN X-----\n MIIB
	 * \nAbCd\n-----END X-----" becomes "MIIBAbCd". A null argument throws, so callers must guard
	 * it.
	 */
	public static String trimString(String s) {
		BufferedReader sr = new BufferedReader(new StringReader(s.trim()));
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			while ((line = sr.readLine()) != null) {
				String _s = line.trim();
				if (_s.startsWith("-----BEGIN") || _s.startsWith("-----END"))
					continue;
				else
					sb.append(_s);
			}
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Accepts PEM or bare Base64 text. It returns null both for null input and for bytes the
	 * factory cannot parse; the parse error is only printed.
	 */
	public static X509Certificate getCertificate(String x509) {
		if (x509 == null)
			return null;
		byte[] c = SunBase64.base64ToByteArray(trimString(x509));

		X509Certificate cert = null;
		try {
			cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(c));
		} catch (CertificateException ex) {
			ex.printStackTrace();
		}
		return cert;
	}

	/**
	 * Derives LDAP base URLs from the certificate's CRL distribution points and looks up the
	 * issuer's CA certificate at each, returning the first hit. A URI missing "//" or a following
	 * '/' ends the whole search with null instead of trying the next URI.
	 */
	public static X509Certificate getCACertificate(X509Certificate _certificate) {
		String[] crluri = getCRLDPointInfo(_certificate);

		if (crluri == null || crluri.length <= 0)
			return null;

		for (int i = 0; i < crluri.length; i++) {
			int idx1 = crluri[i].indexOf("//");
			if (idx1 < 0)
				return null;
			int idx2 = crluri[i].indexOf('/', idx1 + 2);
			if (idx2 < 0)
				return null;

			String uri = crluri[i].substring(0, idx2 + 1);
			X509Certificate c = getCACertificate(uri, _certificate
					.getIssuerDN().getName());
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns only the first OID from getPolicyIds, or null if the extension is absent,
	 * unparseable or empty.
	 */
	public static String getPolicyId(X509Certificate cert) {
		List ids = getPolicyIds(cert);

		if (ids != null && ids.size() > 0) {
			return (String) ids.get(0);
		} else {
			return null;
		}
	}

	public static List getPolicyIds(X509Certificate cert) {
		// The certificate policies extension: a sequence of policy entries, each beginning with
		// its policy OID.
		byte[] certpolicy = cert.getExtensionValue("2.5.29.32");
		if (certpolicy == null)
			return null;

		DERInputStream dis = new DERInputStream(new ByteArrayInputStream(
				certpolicy));
		ASN1Sequence certpolicyD = null;
		try {
			byte[] tmp = ((ASN1OctetString) dis.readObject()).getOctets();
			dis = new DERInputStream(new ByteArrayInputStream(tmp));
			certpolicyD = (ASN1Sequence) dis.readObject();
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return null;
		}

		List l = new ArrayList();
		Enumeration e = certpolicyD.getObjects();
		while(e.hasMoreElements()) {
			// Entries whose first element is not an OID are skipped, so the list can be shorter
			// than the sequence.
			ASN1Sequence certinfo = (ASN1Sequence) e.nextElement();
			if (certinfo != null) {
				DEREncodable oid = certinfo.getObjectAt(0);
				if (oid instanceof DERObjectIdentifier) {
					l.add(((DERObjectIdentifier) oid).getId());
				}
			}
		}
		return l;
	}

	public static boolean isTmaxPrivate(X509Certificate cert) {
		String id = getPolicyId(cert);
		if (id == null)
			return false;

		// Only the first policy OID is compared, so a matching OID in a later position is not
		// recognized.
		return id.equals("1.3.6.1.4.1.14586.10.1");
	}

	/**
	 * SHA-1 over the full DER encoding of the certificate; returns null if the certificate cannot
	 * be encoded.
	 */
	public static byte[] getThumbprint(X509Certificate usercert) {
		try {
			synchronized (digest) {
				return digest.digest(usercert.getEncoded());
			}
		} catch (CertificateEncodingException ex) {
			return null;
		}
	}

	/**
	 * Uses the extension's key identifier when present. Otherwise it falls back to the SHA-1 of
	 * the subjectPublicKey bit string from getKeyValue. A decode failure on the extension returns
	 * null.
	 */
	public static byte[] getSubjectKeyIdenitifer(X509Certificate usercert) {
		byte[] tmp = usercert
				.getExtensionValue(X509Extensions.SubjectKeyIdentifier.getId());
		if (tmp == null) {
			byte[] key = getKeyValue(usercert.getPublicKey());
			synchronized (digest) {
				return digest.digest(key);
			}
		}
		DERInputStream dis = new DERInputStream(new ByteArrayInputStream(tmp));
		SubjectKeyIdentifier subjectkeyid = null;
		try {
			tmp = ((ASN1OctetString) dis.readObject()).getOctets();
			dis = new DERInputStream(new ByteArrayInputStream(tmp));
			subjectkeyid = SubjectKeyIdentifier.getInstance(dis.readObject());
		} catch (IOException ex) {
			return null;
		}
		return subjectkeyid.getKeyIdentifier();
	}

	/**
	 * Decodes SubjectPublicKeyInfo and returns the contents of its second element, the key bit
	 * string, without the algorithm identifier.
	 */
	public static byte[] getKeyValue(PublicKey pub) {
		DERInputStream dis = new DERInputStream(new ByteArrayInputStream(pub
				.getEncoded()));
		com.renmeno.asn1.ASN1Sequence publicKeyInfo = null;
		try {
			publicKeyInfo = (com.renmeno.asn1.ASN1Sequence) dis.readObject();
		} catch (IOException ex) {
			return null;
		}
		DERBitString keydata = (DERBitString) publicKeyInfo.getObjectAt(1);
		return keydata.getBytes();
	}

	/**
	 * Returns the keyIdentifier, the implicitly tagged [0] field of the authority key identifier.
	 * The result is null when the extension is absent, has no [0] field, or any element fails to
	 * cast or decode.
	 */
	public static byte[] getAuthKeyIdenitifer(X509Certificate usercert) {
		byte[] tmp = usercert
				.getExtensionValue(X509Extensions.AuthorityKeyIdentifier
						.getId());
		if (tmp == null) {
			return null;
		}
		DERInputStream dis = new DERInputStream(new ByteArrayInputStream(tmp));
		try {
			tmp = ((ASN1OctetString) dis.readObject()).getOctets();
			dis = new DERInputStream(new ByteArrayInputStream(tmp));
			ASN1Sequence seq = (ASN1Sequence) dis.readObject();
			Enumeration e = seq.getObjects();
			while (e.hasMoreElements()) {
				DERTaggedObject o = (DERTaggedObject) e.nextElement();
				if (o == null || o.getTagNo() != 0)
					continue;

				// false means implicit tagging: the tagged object's contents are read directly as
				// the octet string.
				return ASN1OctetString.getInstance(o, false).getOctets();
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Tests each category selected in usage, in this fixed order: server, corporate, organization,
	 * personal, then the prefix-based ETC check. It returns true on the first match. For example,
	 * usage POLICY_PER|POLICY_ETC with an OID under one of the three prefixes but not in the PER
	 * list still succeeds through the ETC branch.
	 */
	public static boolean verifyPublicPolicyId(X509Certificate cert, int usage) {
		List ids = getPolicyIds(cert);
		if (ids == null || ids.size() == 0)
			return false;

		if ((usage & POLICY_SER) != 0) {
			if (_verifyPublicPolicyId(ids, POLICY_SER))
				return true;
		}
		if ((usage & POLICY_COR) != 0) {
			if (_verifyPublicPolicyId(ids, POLICY_COR))
				return true;
		}
		if ((usage & POLICY_ORG) != 0) {
			if (_verifyPublicPolicyId(ids, POLICY_ORG))
				return true;
		}
		if ((usage & POLICY_PER) != 0) {
			if (_verifyPublicPolicyId(ids, POLICY_PER))
				return true;
		}
		if ((usage & POLICY_ETC) != 0) {
			Iterator itr = ids.iterator();
			while (itr.hasNext()) {
				String id = (String) itr.next();
				// ETC matches any OID under these three arcs by prefix, so it accepts everything
				// the exact lists below accept, and more.
				if (id.startsWith("1.2.410.200004.")
						|| id.startsWith("1.2.410.200005.")
						|| id.startsWith("1.2.410.200012."))
					return true;
			}
		}
		return false;
	}

	/**
	 * Matches whole OID strings with List.contains, so a longer OID that only starts with a listed
	 * one does not match. Only PER, ORG, COR and SER have lists; any other usage value falls
	 * through to false.
	 */
	static boolean _verifyPublicPolicyId(List policyId, int usage) {

		switch (usage) {
		case POLICY_PER:
			if (policyId.contains("1.2.410.200005.1.1.1")
					|| policyId.contains("1.2.410.200005.1.1.4"))
				return true;
			if (policyId.contains("1.2.410.200004.5.2.1.2"))
				return true;
			if (policyId.contains("1.2.410.200004.5.3.1.9")
					|| policyId.contains("1.2.410.200004.5.3.1.4"))
				return true;
			if (policyId.contains("1.2.410.200004.5.4.1.1"))
				return true;
			if (policyId.contains("1.2.410.200004.5.1.1.5")
					|| policyId.contains("1.2.410.200004.5.1.1.9")
					|| policyId.contains("1.2.410.200004.5.1.1.9.2")
					|| policyId.contains("1.2.410.200004.5.1.1.11"))
				return true;
			if (policyId.contains("1.2.410.200012.1.1.1")
					|| policyId.contains("1.2.410.200012.1.1.7"))
				return true;
			break;
		case POLICY_ORG:
			if (policyId.contains("1.2.410.200004.5.3.1.1"))
				return true;
			break;
		case POLICY_COR:
			if (policyId.contains("1.2.410.200005.1.1.5")
					|| policyId.contains("1.2.410.200005.1.1.2"))
				return true;
			if (policyId.contains("1.2.410.200004.5.2.1.1"))
				return true;
			if (policyId.contains("1.2.410.200004.5.3.1.2"))
				return true;
			if (policyId.contains("1.2.410.200004.5.4.1.2"))
				return true;
			if (policyId.contains("1.2.410.200004.5.1.1.7")
					|| policyId.contains("1.2.410.200004.5.1.1.10")
					|| policyId.contains("1.2.410.200004.5.1.1.12"))
				return true;
			if (policyId.contains("1.2.410.200012.1.1.3")
					|| policyId.contains("1.2.410.200012.1.1.9"))
				return true;
			break;
		case POLICY_SER:
			if (policyId.contains("1.2.410.200005.1.1.3"))
				return true;
			if (policyId.contains("1.2.410.200004.5.4.1.3"))
				return true;
			if (policyId.contains("1.2.410.200012.1.1.5")
					|| policyId.contains("1.2.410.200012.1.1.11"))
				return true;
		}
		return false;
	}

	/**
	 * Connects to the LDAP URL, reads the entry named by dn, and tries the binary attribute name
	 * before the plain one. Values that fail to parse are skipped; the first parseable certificate
	 * is returned. Lookup errors are printed and give null. The context is always closed.
	 */
	public static X509Certificate getCACertificate(String _url, String dn) {
		DirContext ctx = null;
		try {
			ctx = getDirContext(_url);
			Attributes attributes = ctx.getAttributes(dn);
			Attribute attribute = attributes.get("cACertificate;binary");
			if (attribute == null)
				attribute = attributes.get("cACertificate");
			if (attribute != null) {
				Enumeration e = attribute.getAll();
				while (e.hasMoreElements()) {
					X509Certificate c = null;
					try {
						c = (X509Certificate) certFactory
								.generateCertificate(new ByteArrayInputStream(
										(byte[]) e.nextElement()));
					} catch (CertificateException ex1) {
						continue;
					}
					if (c != null)
						return c;
				}
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}

	/**
	 * Downloads the whole response body into memory in 1 KB chunks, then parses it as PKCS#7. The
	 * stream is closed and the connection dropped even if reading fails.
	 */
	public static List getCertificateFromPKCS7(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) (new URL(url))
				.openConnection();

		InputStream input = null;
		byte[] buf = new byte[1024];

		int i = 0;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			input = (InputStream) con.getContent();
			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((i = input.read(buf)) > 0) {
				bao.write(buf, 0, i);
			}
		} finally {
			if (input != null)
				input.close();
			con.disconnect();
		}
		byte[] in = bao.toByteArray();
		return getCertificateFromPKCS7(new ByteArrayInputStream(in));
	}

	/**
	 * Expects a ContentInfo wrapping SignedData and turns each entry of its certificates set into
	 * a certificate object. It returns null for an empty stream or an empty set, never an empty
	 * list.
	 */
	public static List getCertificateFromPKCS7(InputStream in)
			throws IOException {
		// For a ByteArrayInputStream, available() is the number of unread bytes, so a zero-byte
		// download yields null here.
		if (in == null || in.available() <= 0)
			return null;

		DERInputStream dis = new DERInputStream(in);
		ASN1Sequence asn1 = (ASN1Sequence) dis.readObject();
		ContentInfo conts = new ContentInfo(asn1);
		SignedData sd = SignedData.getInstance(conts.getContent());
		ASN1Set set = sd.getCertificates();
		if (set.size() > 0) {
			List list = new ArrayList();
			for (int j = 0; j < set.size(); j++) {
				ASN1Sequence objectAt = (ASN1Sequence) set.getObjectAt(j);

				if (objectAt.size() > 3) {
					/* keep only the first three elements of the certificate */
					com.renmeno.asn1.DEREncodableVector v = new com.renmeno.asn1.DEREncodableVector();
					v.add(objectAt.getObjectAt(0));
					v.add(objectAt.getObjectAt(1));
					v.add(objectAt.getObjectAt(2));

					objectAt = new com.renmeno.asn1.DERSequence(v);
				}

				list.add(new X509CertificateObject(new X509CertificateStructure(
						objectAt)));
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Recomputes the value from secret and random and compares it with the one stored in the
	 * certificate. Any exception, including a certificate with no subject alternative names,
	 * yields false.
	 */
	public static boolean verifyIDN(String secret, byte[] random,
			X509Certificate cert) {
		try {
			byte[] _vid = getVID(cert);
			byte[] v0 = computeVID(secret, random);
			return Util.isEqual(v0, _vid);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Uses the first otherName entry (type 0) in the subject alternative names, whose second
	 * element is its DER encoding. getSubjectAlternativeNames returns null when the extension is
	 * absent, so that case throws here.
	 */
	public static byte[] getVID(X509Certificate usercert) throws Exception {
		Collection col = usercert.getSubjectAlternativeNames();
		Iterator itr = col.iterator();
		while (itr.hasNext()) {
			List list = (List) itr.next();
			if (((Integer) list.get(0)).intValue() == 0) {
				DERObject othernameD = new DERInputStream(
						new ByteArrayInputStream((byte[]) list.get(1)))
						.readObject();

				KoreanOtherNameSpecUtil nameUtil = new KoreanOtherNameSpecUtil();
				nameUtil.decode(othernameD);
				return nameUtil.getVirtualID();
			}
		}
		return null;
	}

	/**
	 * Hashes the DER SEQUENCE { PrintableString secret, BIT STRING random } with SHA-1, then
	 * hashes that 20-byte result once more. Both steps hold the digest lock so no other thread can
	 * interleave.
	 */
	public static byte[] computeVID(String secret, byte[] random)
			throws Exception {
		com.renmeno.asn1.DEREncodableVector v = new com.renmeno.asn1.DEREncodableVector();
		v.add(new DERPrintableString(secret));
		v.add(new DERBitString(random));

		byte[] content = Util.toBytes(new com.renmeno.asn1.DERSequence(v));
		synchronized (digest) {
			byte[] vid = digest.digest(content);
			return digest.digest(vid);
		}
	}

	/**
	 * Builds a JNDI context for an LDAP server at url using the JDK's LDAP context factory.
	 */
	public static DirContext getDirContext(String url) throws Exception {
		Hashtable ldapEnv = new Hashtable();
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		ldapEnv.put(Context.PROVIDER_URL, url);
		// Both values use the same environment key, so the second put replaces the first and only
		// the CA certificate attribute is requested as binary.
		ldapEnv.put("java.naming.ldap.attributes.binary",
				"certificateRevocationList;binary");
		ldapEnv
				.put("java.naming.ldap.attributes.binary", "cACertificate;binary");
		return new InitialDirContext(ldapEnv);
	}

	/**
	 * Returns the first candidate whose subject DN equals me's issuer DN and whose public key
	 * verifies me's signature. The iterator is consumed up to that point, and null means no
	 * candidate qualified.
	 */
	public static X509Certificate getParent(Iterator trusted, X509Certificate me) {
		if (trusted == null)
			return null;
		while (trusted.hasNext()) {
			X509Certificate c = (X509Certificate) trusted.next();
			if (isEqual(c.getSubjectDN(), me.getIssuerDN())) {
				try {
					me.verify(c.getPublicKey());
					return c;
				} catch (Exception ex) {
					// not CA Cert
				}
			}
		}
		return null;
	}

	/**
	 * Compares names structurally through X509Name, not by their string forms; a null principal on
	 * either side gives false.
	 */
	public static boolean isEqual(Principal principal1, Principal principal2) {
		X509Name pri1 = toX509Name(principal1);
		X509Name pri2 = toX509Name(principal2);
		if (pri1 == null || pri2 == null)
			return false;
		else
			return pri1.equals(pri2);
	}

	public static X509Name toX509Name(Principal principal) {
		if (principal == null)
			return null;
		else if (principal instanceof X509Name) {
			return (X509Name) principal;
		} else {
			// Principals of other types are re-parsed from their getName() string.
			return new X509Name(principal.getName());
		}
	}

	/**
	 * Checks against the current time; true only if the certificate is neither expired nor not yet
	 * valid.
	 */
	public static boolean checkValidity(X509Certificate child) {
		try {
			child.checkValidity();
		} catch (CertificateExpiredException ex2) {
			return false;
		} catch (CertificateNotYetValidException ex2) {
			return false;
		}
		return true;
	}

	/**
	 * If parent and child are the same certificate, only the validity period is checked, with no
	 * signature check. Otherwise the child needs a matching issuer DN, a signature verifiable by
	 * the parent's key, and a current validity period.
	 */
	public static boolean verify(X509Certificate parent, X509Certificate child) {
		if (parent.equals(child)) {
			return checkValidity(child);
		} else if (isEqual(parent.getSubjectDN(), child.getIssuerDN())) {
			try {
				child.verify(parent.getPublicKey());
			} catch (Exception ex) {
				return false;
			}
			return checkValidity(child);
		}
		return false;
	}

	public static boolean isPublic(X509Certificate x509) {
		return verifyPublicPolicyId(x509, POLICY_ALL);
	}

	/**
	 * Collects names from distribution points that use the distributionPoint ([0]) form. It keeps
	 * only URI (6), email (1) and DNS (2) general names. Returns null if the extension is absent
	 * or undecodable, and may return an empty array.
	 */
	public static String[] getCRLDPointInfo(X509Certificate cert) {
		byte[] crlinfo = cert
				.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		if (crlinfo == null) {
			return null;
		}
		DERInputStream dis = new DERInputStream(new ByteArrayInputStream(
				crlinfo));
		ASN1Sequence points = null;
		try {
			byte[] se = ((DEROctetString) dis.readObject()).getOctets();
			DERInputStream dis0 = new DERInputStream(
					new ByteArrayInputStream(se));
			points = (ASN1Sequence) dis0.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		Vector pointsName = new Vector();
		for (int i = 0; i < points.size(); i++) {
			ASN1Sequence point = (ASN1Sequence) points.getObjectAt(i);
			if (point == null) {
				continue;
			}
			// A point whose first element is not tagged throws ClassCastException here, which this
			// method does not catch.
			DERTaggedObject pointname = (DERTaggedObject) point.getObjectAt(0);

			if (pointname.getTagNo() == 0) {
				DERTaggedObject fullName = (DERTaggedObject) pointname
						.getObject();
				DERTaggedObject name = (DERTaggedObject) fullName.getObject();

				if (name.getTagNo() == 6 || name.getTagNo() == 1
						|| name.getTagNo() == 2) {
					DERObject object = name.getObject();
					if (object instanceof DERString) {
						pointsName.add(((DERString) object).getString());
					} else if (object instanceof DEROctetString) {
						// Some encoders put these names in an octet string; its bytes are turned
						// into text with the platform default charset.
						pointsName.add(new String(((DEROctetString) object)
								.getOctets()));
					}
				}
			}
		}

		String names[] = new String[pointsName.size()];
		// Filling the array from the end still keeps each name at its original index, so the order
		// matches the extension.
		for (int i = names.length - 1; i >= 0; i--) {
			names[i] = (String) pointsName.get(i);
		}
		return names;
	}

	/**
	 * Reads the authority information access extension and returns the URI locations of every
	 * entry whose access method is OCSP (1.3.6.1.5.5.7.48.1). The result is null if the
	 * certificate or extension is missing or decoding fails.
	 */
	public static URL[] getOCSPServer(X509Certificate cert) {
		if (cert == null)
			return null;
		Vector v = new Vector();
		// authority information access extension
		byte[] bytes = cert
				.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (bytes == null)
			return null;

		DERInputStream dis = new DERInputStream(
				new ByteArrayInputStream(bytes));
		try {
			DEROctetString der = (DEROctetString) dis.readObject();
			DERInputStream dis0 = new DERInputStream(
					new ByteArrayInputStream(der.getOctets()));
			ASN1Sequence syntax = (ASN1Sequence) dis0.readObject();
			for (int i = 0; i < syntax.size(); i++) {
				ASN1Sequence desc = (ASN1Sequence) syntax.getObjectAt(i);
				if (((DERObjectIdentifier) desc.getObjectAt(0))
						.equals(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1"))) {
					DERTaggedObject gn = (DERTaggedObject) desc.getObjectAt(1);
					// Only URI-form (tag 6) locations are used; other general-name forms are
					// ignored.
					if (gn.getTagNo() == 6) {
						DERObject object = gn.getObject();
						String url = null;
						if (object instanceof DEROctetString) {
							url = new String(((DEROctetString) object)
									.getOctets());
						} else if (object instanceof DERBitString) {
							url = new String(((DERBitString) object)
									.getBytes());
						} else {
							url = ((DERString) object).getString();
						}
						v.add(new URL(url.substring(url.indexOf('=') + 1)));
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}

		URL[] array = new URL[v.size()];
		for (int i = v.size() - 1; i >= 0; i--) {
			array[i] = (URL) v.get(i);
		}
		return array;
	}
}
