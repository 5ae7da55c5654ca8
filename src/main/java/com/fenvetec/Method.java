package com.fenvetec;

/**
 *  Contains operational fields.
 *
 */
public interface Method {
    String TFTP = "TFTP";
    String HTTP = "HTTP";    
}
