/*
 * Holds the English labels, tooltips, column headers and prompts for the two license dialogs as a
 * ListResourceBundle. Both dialogs load it by class name and look up keys prefixed with the
 * dialog's class name. A key missing here makes getString throw MissingResourceException.
 */
package com.fenvetec.license.gui;

import java.util.ListResourceBundle;

public class ResGui extends ListResourceBundle {
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The OK and Cancel texts carry extra spaces, which show up in the button labels.
     */
    static final Object[][] contents = new Object[][] {
        { "LicenseRegistrationDialog.Title", "License Registration" },
        { "LicenseRegistrationDialog.Add", "Add" },
        { "LicenseRegistrationDialog.Edit", "Edit" },
        { "LicenseRegistrationDialog.Delete", "Delete" },
        { "LicenseRegistrationDialog.Close", "Close" },
        { "LicenseRegistrationDialog.StandardKey", "Standard License Key" },
        { "LicenseRegistrationDialog.60DayDemo", "Demo License Key (60)" },
        { "LicenseRegistrationDialog.90DayDemo", "Demo License Key (90)" },
        { "LicenseRegistrationDialog.LicenseKey", "License Key" },
        { "LicenseRegistrationDialog.Desc", "Description" },
        { "InputLicenseDialog.Title", "Input License" },
        { "InputLicenseDialog.Label", "License Key" },
        { "InputLicenseDialog.Ok", " OK " },
        { "InputLicenseDialog.Cancel", "Cancel " },
        { "LicenseRegistrationDialog.RemoveSerialMsg", "Are you sure?" },
}; // End of contents
} // End of class ResGui
