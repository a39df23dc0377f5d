package com.renmeno.util.validator.cert.res;

/**
 * Anchor of the validator's resources: validator.conf and the certificate bundles that it
 * names are loaded beside this class.
 */
public class Res {
}
