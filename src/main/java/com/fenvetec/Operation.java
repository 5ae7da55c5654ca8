/*
 * Names the operation kinds as int codes 0 to 9 and holds the profile folder path, resolved
 * through UpgradeManagerDirectory when the interface is initialized.
 */
package com.fenvetec;

/**
 *  Contains operation fields.
 *
 */
public interface Operation {
    String PROFILE_PATH = UpgradeManagerDirectory.getAbsoluteFolderName("profile");

    int RELEASE_OPERATION     = 0;
    int RELEASEL2_OPERATION   = 1;    
    int INTERIM_OPERATION     = 2;
    int PATCH_OPERATION       = 3;
    int CONFIG_OPERATION      = 4;    
    int SCRIPT_OPERATION      = 5;
    int GUI_OPERATION         = 6;   
    int FEATURE_OPERATION     = 7;
    int HELP_OPERATION        = 8;
    int REBOOT_OPERATION      = 9;
}
