package com.renmeno.util.validator;

import java.security.cert.X509Certificate;

/**
 * This interface is for validation of an object
 */
public interface Validator {

    /**
     * If the given object is considered valid,
     * this method will return true.
     */
    public boolean isValid(Object target) throws Exception;

    /**
     * This method will return CA certificate of this Validator
     */
    public X509Certificate getCA();

    /**
     * This method will return types of validation in English alphabet
     */
    public String getValidationType();
}
