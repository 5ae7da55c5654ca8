package com.fenvetec.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The program's registration and license check; written for this project from its callers.
 *
 * The registration is kept in the license file (setLicenseDirectory/setLicenseFilename) as
 * java.util.Properties:
 *   key=XXXX-XXXX-XXXX   the license key as typed
 *   type=demo            a demo key (any other value or none: a standard key)
 *   period=60            the demo period in days (60 or 90)
 * A missing file or an empty "key" means no entry. The file is read again on every query, so
 * the state after writeSN/removeSN or a change by hand is what is reported.
 *
 * The key scheme (check value, product number, version, expiry date) is not known here, so no
 * key is accepted: writeSN refuses every key and isOK() is always false, with an error message
 * that tells whether the key format, the key or the stored entry is wrong. No member throws;
 * the object is built during FrameMain's static initializer.
 */
public class AtpAuthentication {
	// Error codes, the index into MESSAGES. 0 means no error.
	private static final int ERROR_NONE = 0;
	private static final int ERROR_INVALID_NUMBER = 1;
	private static final int ERROR_FORMAT = 2;
	private static final int ERROR_UNKNOWN = 3;
	private static final int ERROR_INVALID_REGIST_DATA = 4;
	private static final int ERROR_FILE_ACCESS = 5;
	private static final String[] MESSAGES = { null, "ErrorInvalidNumber", "ErrorFormat",
		"ErrorUnknown", "ErrorInvalidRegistData", "ErrorFileAccess" };

	// Names in the license file
	private static final String KEY = "key";
	private static final String TYPE = "type";
	private static final String PERIOD = "period";
	private static final String DEMO = "demo";

	// 3 groups of 4 characters joined by '-'
	private static final String KEY_FORMAT = "[^-\\s]{4}-[^-\\s]{4}-[^-\\s]{4}";

	private String appName = "";
	// Product data the keys are issued for; kept, though no key can be checked against it here.
	private double appVersion;
	private int productNumber;
	private int expiryMonth;
	private int expiryDay;
	private int expiryYear;
	private String licenseFilename = "";
	private String licenseDirectory = null;
	private int errorCode = ERROR_NONE;
	private Properties properties = new Properties();
	private boolean readFailed = false;

	/**
	 * The license key as stored in the license file.
	 */
	public static class LicenseKey {
		private String licenseString;

		LicenseKey( String licenseString ) {
			this.licenseString = licenseString;
		}

		public String getLicenseString() {
			return licenseString;
		}
	}

	public String getAppName() { return appName; }
	public void setAppName( String appName ) { this.appName = appName; }
	public void setAppVersion( double appVersion ) { this.appVersion = appVersion; }
	public void setProductNumber( int productNumber ) { this.productNumber = productNumber; }
	public void setExpiryMonth( int expiryMonth ) { this.expiryMonth = expiryMonth; }
	public void setExpiryDay( int expiryDay ) { this.expiryDay = expiryDay; }
	public void setExpiryYear( int expiryYear ) { this.expiryYear = expiryYear; }
	public void setLicenseFilename( String licenseFilename ) { this.licenseFilename = licenseFilename; }
	public void setLicenseDirectory( String licenseDirectory ) { this.licenseDirectory = licenseDirectory; }
	public void setErrorCode( int errorCode ) { this.errorCode = errorCode; }

	private File getLicenseFile() {
		return new File( licenseDirectory, licenseFilename == null ? "" : licenseFilename );
	}

	/**
	 * (Re)load the stored registration from the license file. A missing file gives no entry; a
	 * file that cannot be read gives no entry and a file access error in isOK().
	 */
	public void initializeProperties() {
		Properties props = new Properties();
		readFailed = false;
		File file = getLicenseFile();
		if( file.exists() ) {
			try( InputStream in = new FileInputStream( file ) ) {
				props.load( in );
			} catch( Exception eX ) {
				readFailed = true;
				props = new Properties();
			}
		}
		properties = props;
	}

	/**
	 * May the program be used now. No key scheme is known, so no stored key validates and the
	 * answer is always false, with the reason in the error code.
	 */
	public boolean isOK() {
		initializeProperties();
		if( readFailed ) {
			errorCode = ERROR_FILE_ACCESS;
		} else if( !hasLicenseEntry() ) {
			errorCode = ERROR_INVALID_NUMBER;
		} else {
			// An entry is stored but cannot be validated.
			errorCode = ERROR_INVALID_REGIST_DATA;
		}
		return false;
	}

	/**
	 * @return the text for the current error code, "" when there is no error
	 */
	public String getErrorMessage() {
		if( errorCode == ERROR_NONE ) {
			return "";
		}
		String name = ( errorCode > 0 && errorCode < MESSAGES.length ) ? MESSAGES[errorCode] : MESSAGES[ERROR_UNKNOWN];
		try {
			return ResourceBundle.getBundle( "com.fenvetec.license.Res" ).getString( "AtpAuthentication.Message." + name );
		} catch( Exception eX ) {
			return name;
		}
	}

	/**
	 * Validate a typed key and store it when valid. A key not of the form XXXX-XXXX-XXXX gets the
	 * format error; any other key the invalid number error, as no key scheme is known here.
	 */
	public boolean writeSN( String key ) {
		if( key == null || !key.trim().matches( KEY_FORMAT ) ) {
			errorCode = ERROR_FORMAT;
		} else {
			errorCode = ERROR_INVALID_NUMBER;
		}
		return false;
	}

	/**
	 * Delete the stored entry (key, type and period) from the license file.
	 * @return true when no entry is left
	 */
	public boolean removeSN() {
		initializeProperties();
		if( readFailed ) {
			errorCode = ERROR_FILE_ACCESS;
			return false;
		}
		File file = getLicenseFile();
		if( !file.exists() ) {
			return true;
		}
		properties.remove( KEY );
		properties.remove( TYPE );
		properties.remove( PERIOD );
		try( OutputStream out = new FileOutputStream( file ) ) {
			properties.store( out, null );
		} catch( Exception eX ) {
			errorCode = ERROR_FILE_ACCESS;
			return false;
		}
		return true;
	}

	public boolean hasLicenseEntry() {
		initializeProperties();
		return properties.getProperty( KEY, "" ).trim().length() > 0;
	}

	/**
	 * Nothing validates here, so no key is ever activated.
	 */
	public boolean isActivated() {
		return false;
	}

	public LicenseKey getLicenseKey() {
		initializeProperties();
		return new LicenseKey( properties.getProperty( KEY, "" ).trim() );
	}

	public boolean isDemoLicense() {
		initializeProperties();
		return DEMO.equalsIgnoreCase( properties.getProperty( TYPE, "" ).trim() );
	}

	/**
	 * @return the stored demo period in days, 0 when none or not a number
	 */
	public int getDemoPeriod() {
		initializeProperties();
		try {
			return Integer.parseInt( properties.getProperty( PERIOD, "" ).trim() );
		} catch( NumberFormatException eX ) {
			return 0;
		}
	}
}
