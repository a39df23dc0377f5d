/*
 * Posts a DER-encoded OCSP request over HTTP to the URL given at construction and returns the HTTP
 * status code. The status message and the parsed OCSP response are stored for the two getters, so
 * a caller must call postRequest before reading them.
 */
package com.renmeno.util.validator.cert;

import com.renmeno.ocsp.OCSPReq;
import com.renmeno.ocsp.OCSPResp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is for simple inter connection of OCSP server.
 */
public class HttpOCSPRequest {

    private URL url;

    private String responseMessage;

    private OCSPResp ocspResponse;

    /**
     * This method will do a post of OCSPReq object over http
     */
    public int postRequest(OCSPReq request) throws IOException {
        // Both results are cleared first, so the getters never return values left over from an
        // earlier post, even if this one throws.
        responseMessage = null;
        ocspResponse = null;
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        con.setRequestProperty("Accept", "application/ocsp-response");
        con.setDoOutput(true);
        OutputStream out = null;
        int responseCode;
        InputStream in = null;
        try {
            out = con.getOutputStream();
            BufferedOutputStream bufOut = new BufferedOutputStream(out);
            byte[] bytes = request.getEncoded();
            bufOut.write(bytes);
            bufOut.flush();
            //Get Response
            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            // Any 2xx code passes. For example, 204 / 100 = 2. Other codes return without a parsed
            // response, so getOCSPResponse then gives null.
            if (responseCode / 100 == 2) {
                //check content type
                String contentType = con.getContentType();
                // The match is exact apart from case. A value with parameters, such as
                // "application/ocsp-response; charset=x", is rejected.
                if (!contentType.equalsIgnoreCase("application/ocsp-response"))
                    throw new IOException("Got response with invalid content type: " + contentType);
                in = con.getInputStream();
                BufferedInputStream bufIn = new BufferedInputStream(in);
                ocspResponse = new OCSPResp(bufIn);
            }
        } finally {
            // Close errors are ignored, so they cannot replace an exception or result already
            // produced in the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            con.disconnect();
        }
        return responseCode;
    }

    /**
     * @return HTTP response message of the last request
     */
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * @return OCSPResponse from OCSP server.
     */
    public OCSPResp getOCSPResponse() {
        return ocspResponse;
    }

    public HttpOCSPRequest(URL url) {
        this.url = url;
    }
}
