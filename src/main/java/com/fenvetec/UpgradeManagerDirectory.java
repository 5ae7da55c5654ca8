/*
 * Builds absolute folder paths under a root directory taken from the ATUM_HOME system property,
 * creating a folder that is missing. The root and the separator are each read once and then cached
 * in static fields, so a later change to either property has no effect.
 */
package com.fenvetec;

import java.io.File;

public class UpgradeManagerDirectory  {

  static String fileSeparator = null ;
  static String upgradeManagerFolder = null ;

  /**
   * Get the current file separator (forward slash / or backward slash \) for the running system
   */
  static String getFileSeparator() {
	if( fileSeparator == null ) {
	  fileSeparator = new String( System.getProperty( "file.separator" ));
	}
	return  fileSeparator ;
  }

  /**
   * get the current Upgrade Manager root directory
   */
  public static String getUpgradeManagerHome() {

	if( upgradeManagerFolder == null ) {
		// With ATUM_HOME unset the root is empty, so folder paths built from it start with the
		// separator itself.
		upgradeManagerFolder =  System.getProperty("ATUM_HOME")==null? new String ( ""):new String(System.getProperty("ATUM_HOME"));
	
	    if( upgradeManagerFolder.length() > 0 ) {
		  try {
		    // A missing root only prints a message; nothing stops later calls from using it.
		    if( ! isDirectoryExist ( upgradeManagerFolder )) {
		      System.out.println(upgradeManagerFolder + " directory does not exist.");
		    }
		  } catch ( Exception eX ) {
	        System.out.println ( "Error found in " + upgradeManagerFolder + "directory." );
		    eX.printStackTrace();
		  }
        }
	}

	return( upgradeManagerFolder );
  }

  public static String getAbsoluteFolderName( String folderName ) {

    // For example, ATUM_HOME set to /opt/um and folderName "options" on a system using slashes
    // give /opt/um/options.
    folderName = new String( getUpgradeManagerHome()+  getFileSeparator() + folderName );

    try {
      // A failed creation is only printed; the path is returned either way.
      if ( ! isDirectoryExist ( folderName )) {
        if( ! createDirectory( folderName )) {
          System.out.println( "Cannot create " + folderName + "directory." );
        }
      }
    } catch ( Exception eX ) {
      System.out.println ( "Error found in " + folderName + "directory." );
      eX.printStackTrace();
    }

    return ( folderName ) ;
  }

  public static boolean isDirectoryExist ( String dirname ) {
    File dir ;

    dir = new File ( dirname);

    return( dir.exists() && dir.isDirectory() ) ;
  }

  public static boolean createDirectory ( String dirname ) {
    File dir ;

    dir = new File ( dirname);

    // mkdir creates only the last level, so it returns false when the parent is missing or the
    // folder already exists.
    return( dir.mkdir()) ;
  }


}
