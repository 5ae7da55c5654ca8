package com.fenvetec;

/**
 *  The exception to be thrown when desired object cannot be found.
 *
 */
public class ObjectNotFoundException extends Exception {

    /**
     *  Parameterless constructor. 
     */
    public ObjectNotFoundException() {
    }

    /**
     *  Create an ObjectNotFoundException with the specified 
     *  message.
     *
     *  @param strMessage
     */
    public ObjectNotFoundException(String strMessage) {
        super(strMessage);
    }
}
