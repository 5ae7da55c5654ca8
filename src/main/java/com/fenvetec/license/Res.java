/*
 * Supplies the English error and prompt texts for license handling as a ListResourceBundle, keyed
 * "AtpAuthentication.Message.*". LicenseRegistrationDialog loads it by class name through
 * getBundle and reads the Title key for its delete confirmation.
 */
package com.fenvetec.license;

import java.util.ListResourceBundle;

/**
 * AtpAuthentication messages
 * 
 */
public class Res extends ListResourceBundle {
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself; ListResourceBundle reads it once when the first
        // key is looked up and caches the pairs.
        return contents;
    }

    /**
     * The AlreadyExist text is written for java.text.MessageFormat: {0} takes the first argument
     * and each doubled apostrophe prints as one.
     */
    static final Object[][] contents = new Object[][] {
        { "AtpAuthentication.Message.Title" , "Confirm Delete" },
        { "AtpAuthentication.Message.AlreadyExist", "The ''{0} License'' is already set up. Change setting ?" },
        { "AtpAuthentication.Message.ErrorInvalidNumber", "Invalid License Key" },
        { "AtpAuthentication.Message.ErrorTrialOver", "The demo period has expired." },
        { "AtpAuthentication.Message.ErrorFormat", "Invalid format. Describe in the form of XXXX-XXXX-XXXX." },
        { "AtpAuthentication.Message.ErrorUnknown", "An unknown error occurred." },
        { "AtpAuthentication.Message.ErrorInvalidRegistData", "Registration information is wrong." },
        { "AtpAuthentication.Message.ErrorFileAccess", "Unable to access registration information." },
        { "AtpAuthentication.Message.InvalidProduct", "Product information is wrong." },
        { "AtpAuthentication.Message.InvalidEdit", "Current License Key can only be replaced with a License Key of the same type." },
    }; // End of contents
} // End of class Res
