/*
 * Records one logged operation: its date, operation text, a space-separated properties string of
 * Key=value tokens, a result and rollback data. parseOperationProperties splits the properties
 * string into private fields, which the getters and is-tests read. getDisplayableProperties runs
 * that parse and rebuilds a shorter Key=value text from part of it, while the static
 * getDisplayableOperationProperties builds the same kind of text straight from a string and
 * remembers its filename for getForScript. getLastTrailMap updates a caller-owned array holding
 * the last position per operation type and may clear the rollback flag. Custom serialization
 * writes only the six raw fields, so the parsed fields are empty after reading until a parse runs.
 */
package com.fenvetec;

import com.fenvetec.util.Tokenizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Date;

public class AuditTrail implements Serializable
{

// static Strings
	public static final String YES 		= "Yes";

	/**
	 * The parsed Delete, Install and Reboot values are compared against these words with equals,
	 * so a match must be exact and in the same case.
	 */
	public static final String ALL 		= "All";
	public static final String NO 			= "No";
	public static final String UPLOAD 		= "Upload";
	public static final String SET 		= "Set";
	public static final String ENABLE 		= "Enable";

	/**
	 * Keys searched for in the properties string; the value of each found token is whatever
	 * follows its first '='.
	 */
	public static final String KEY_FILENAME		= "Filename";
	public static final String KEY_DELETE 			= "Delete";
	public static final String KEY_SERVER 			= "Server";
	public static final String KEY_DESTINATION		= "Destination";
	public static final String KEY_PROTOCOL 		= "Protocol";
	public static final String KEY_INSTALL 		= "Install";
	public static final String KEY_LICENSE_PASSWORD= "License_Password";
	public static final String KEY_LICENSE_NUMBER	= "License_Number";
	public static final String KEY_LICENSE_TYPE	= "License_Type";
	public static final String KEY_REBOOT 			= "Reboot";
	public static final String KEY_FEATURE_PASSWORD= "Feature_Password";
	public static final String KEY_FEATURE_DETAILS	= "Feature_Details";
	public static final String KEY_FEATURE_NAME	= "Feature";
	public static final String KEY_LICENSE_FILE	= "License_File";
	/**
	 * This has the same text as KEY_DESTINATION, so destinationFilename and destination are both
	 * filled from the same token.
	 */
	public static final String KEY_DESTINATION_FILENAME= "Destination";
	public static final String KEY_BOOT_FILENAME 	= "Boot_Filename";

	// Indexes into the trail map, one per tracked kind of operation
	public static final int NO_OPERATION		= -1;
	/**
	 * Slots of the trail map array, 0 to 7, with INDEX_LENGTH one past the last slot;
	 * getLastTrailMap treats any negative slot value as no earlier entry, and NO_OPERATION is -1,
	 * one such value.
	 */
	public static final int INDEX_RELEASE 	  	= 0;
	public static final int INDEX_RELEASEL2  	= 1;
	public static final int INDEX_INTERIM 		= 2;
	public static final int INDEX_PATCH			= 3;
	public static final int INDEX_GUI			= 4;
	public static final int INDEX_HELP			= 5;
	public static final int INDEX_CONFIG		= 6;
	public static final int INDEX_FEATURE		= 7;
	public static final int INDEX_LENGTH		= 8;

	private Date date;
	private String operation;
	private String properties;
	private String result;
	/**
	 * Only set, returned and serialized here; nothing in this class reads its contents.
	 */
	private int[] rollbackMap;
	/**
	 * Starts true and getLastTrailMap only ever sets it to false; it is serialized as a Boolean
	 * object.
	 */
	private boolean isRollbackPossible = true;
	/**
	 * Static, so it is shared by every instance and thread; each getDisplayableOperationProperties
	 * call that finds a Filename token overwrites it.
	 */
	private static String forScript;
	/**
	 * These parsed fields are filled only by parseOperationProperties and are not part of the
	 * serialized form, so they are null after deserialization.
	 */
	private String filename;
	private String delete;
	private String server;
	private String destination;
	private String protocol;
	private String install;
	private String licensePassword;
	private String licenseNumber;
	private String licenseType;
	private String reboot;
	private String featureName;
	private String featureDetails;
	private String featurePassword;
	private String licenseFile;
	private String destinationFilename;
	private String bootFilename;

	/**
	 * Cache for the Class objects used by serialPersistentFields; loadClass fills them during
	 * static initialization, and later entries reuse stringClass once it is set.
	 */
	static Class dateClass;
	static Class stringClass;
	static Class intArrayClass;
	static Class booleanClass;

	/**
	 * Fixes the serialized form to exactly these six fields and types, so the parsed fields and
	 * forScript never enter the stream; writeObject and readObject must use the same names, and
	 * isRollbackPossible travels as a Boolean rather than a boolean.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
		new ObjectStreamField("date", (dateClass == null)? 
								(dateClass = loadClass("java.util.Date")):(dateClass)),
		new ObjectStreamField("operation",  (stringClass == null)? 
								(stringClass = loadClass("java.lang.String")):(stringClass)),
		new ObjectStreamField("properties", (stringClass == null)? 
								(stringClass = loadClass("java.lang.String")):(stringClass)),
		new ObjectStreamField("result",  (stringClass == null)? 
								(stringClass = loadClass("java.lang.String")):(stringClass)),
		new ObjectStreamField("rollbackMap", (intArrayClass== null)? 
								(intArrayClass = loadClass("[I")):(intArrayClass)),
		new ObjectStreamField("isRollbackPossible", (booleanClass== null)? 
								(booleanClass= loadClass("java.lang.Boolean")):(booleanClass)) };


	public void setDate(Date date) {
		this.date = date;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/***
	Stores the position of this operation in the trail map under the index of its operation type.
	Rollback is marked impossible when the type has no earlier entry, when the entry already is this position,
	or when the operation type is not tracked (reboots excepted).
	***/
	public int[] getLastTrailMap( OperationProfile operationProfile, int counter, int[] trailMap ) {
		
		// Example: with trailMap[INDEX_PATCH] at -1 and counter 5, a PatchProfile clears the flag
		// and stores 5; a later instance at counter 9 finds 5, leaves its own flag as it was and
		// stores 9.
		if( operationProfile instanceof ReleaseProfile ) {
			if( (trailMap[INDEX_RELEASE] < 0) || (trailMap[INDEX_RELEASE] == counter) )			
				setRollbackPossible(false);
			trailMap[INDEX_RELEASE] = counter;
		}
		else if( operationProfile instanceof ReleaseL2Profile) {
			if( (trailMap[INDEX_RELEASEL2] < 0) || (trailMap[INDEX_RELEASEL2] == counter) )			
				setRollbackPossible(false);
			trailMap[INDEX_RELEASEL2] = counter;
		}
		else if( operationProfile instanceof InterimProfile ) {
			if( (trailMap[INDEX_INTERIM] < 0) || (trailMap[INDEX_INTERIM] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_INTERIM] = counter;
		}
		else if( operationProfile instanceof PatchProfile ) {
			if( (trailMap[INDEX_PATCH] < 0) || (trailMap[INDEX_PATCH] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_PATCH] = counter;
		}
		else if( operationProfile instanceof GuiProfile ) {
			if( (trailMap[INDEX_GUI] < 0) || (trailMap[INDEX_GUI] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_GUI] = counter;
		}
		else if( operationProfile instanceof HelpProfile ) {
			if( (trailMap[INDEX_HELP] < 0) || (trailMap[INDEX_HELP] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_HELP] = counter;
		}
		else if( operationProfile instanceof ConfigProfile ) {
			if( (trailMap[INDEX_CONFIG] < 0) || (trailMap[INDEX_CONFIG] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_CONFIG] = counter;
		}
		else if( operationProfile instanceof FeatureProfile ) {
			if( (trailMap[INDEX_FEATURE] < 0) || (trailMap[INDEX_FEATURE] == counter) )
				setRollbackPossible(false);
			trailMap[INDEX_FEATURE] = counter;
		}
		else if( !(operationProfile instanceof RebootProfile) )
			setRollbackPossible(false);
	
		// The array passed in is changed in place and returned, so the caller's map carries each
		// type's latest counter into the next call. It needs at least INDEX_LENGTH (8) slots
		// because slot 7 is written. A RebootProfile changes neither the map nor the flag.
		return trailMap;
	}

	public void setRollbackMap(int[] rollbackMap) {
		this.rollbackMap= rollbackMap;
	}

	public void setRollbackPossible(boolean rollbackPossible) {
		isRollbackPossible= rollbackPossible;
	}

	public Date getDate() {
		return date;
	}

	public String getOperation() {
		return operation;
	}

	public String getProperties() {
		return properties;
	}

	public String getResult() {
		return result;
	}

	public int[] getRollbackMap() {
		return rollbackMap;
	}

	public boolean isRollbackPossible() {
		return isRollbackPossible;
	}

	public String getDisplayableProperties() {

	// Parses the operation properties into the private variables and builds the displayable form from them.

		if( properties == null )
			return "";
		
		// This local buffer shadows the properties field; parseOperationProperties still reads the
		// field, which the null check above has already guarded.
		StringBuffer properties = new StringBuffer();
		parseOperationProperties();
	
		// Filenames ending in .cfg (checked case-insensitively) are left out, and Boot_Filename
		// needs non-blank text. License password, number and type, Feature_Details and
		// Feature_Password are parsed but never shown here.
		if( filename != null && !filename.toLowerCase().endsWith(".cfg") )
			properties.append(new StringBuffer().append(AuditTrail.KEY_FILENAME).append("=").
				append(filename).append(" ").toString());
		if( bootFilename != null && bootFilename.trim().length() > 0 )
			properties.append(new StringBuffer().append(AuditTrail.KEY_BOOT_FILENAME).append("=").
				append(bootFilename).append(" ").toString());
		if( delete != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_DELETE).append("=").
				append(delete).append(" ").toString());
		if( server != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_SERVER).append("=").
				append(server).append(" ").toString());
		if( destination != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_DESTINATION).append("=").
				append(destination).append(" ").toString());
		if( protocol != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_PROTOCOL).append("=").
				append(protocol).append(" ").toString());
		if( reboot != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_REBOOT).append("=").
				append(reboot).append(" ").toString());
		if( install != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_INSTALL).append("=").
				append(install).append(" ").toString());
		if( featureName != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_FEATURE_NAME).append("=").
				append(featureName).append(" ").toString());
		if( licenseFile != null )
			properties.append(new StringBuffer().append(AuditTrail.KEY_LICENSE_FILE).append("=").
				append(licenseFile).append(" ").toString());

		// Example: when likeIndexOf finds the tokens Filename=a.rez, Server=host1 and Reboot=Yes,
		// the result is "Filename=a.rez Server=host1 Reboot=Yes ", in this fixed key order with a
		// trailing space; it is empty when none of the listed keys was found.
		return properties.toString();
	}

	public String[] getData() {

		// date and result must be non-null because toString and trim are called on them; the third
		// column comes from a fresh parse.
		return new String[] { date.toString(), operation, getDisplayableProperties(), result.trim() };
	}

	public void parseOperationProperties() {

		// Each field below is assigned only when its key is found, so a value from an earlier
		// parse stays when text set later lacks that key. A token with no '=' gives indexOf -1, so
		// substring(0) yields the whole token.
		String[] prop = Tokenizer.tokenize(properties, " ", false);

		int index = -1;
	
		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FILENAME);
		if( index >= 0 )
             filename = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_DESTINATION_FILENAME);
		if( index >= 0 )
             destinationFilename = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_BOOT_FILENAME);
		if( index >= 0 )
             bootFilename = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_DELETE);
		if( index >= 0 )
             delete = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_SERVER);
		if( index >= 0 )
             server = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_DESTINATION);
		if( index >= 0 )
             destination = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_PROTOCOL);
		if( index >= 0 )
             protocol = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_INSTALL);
		if( index >= 0 )
             install = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_LICENSE_PASSWORD);
		if( index >= 0 )
             licensePassword = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_LICENSE_NUMBER);
		if( index >= 0 )
             licenseNumber = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_LICENSE_TYPE);
		if( index >= 0 )
             licenseType = prop[index].substring(prop[index].indexOf("=") + 1);

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_REBOOT);
		if( index >= 0 )
             reboot = prop[index].substring(prop[index].indexOf("=") + 1);

// When feature name has white spaces it is surrounded by "
// We need to retrieve the entire string including the white spaces and the "."
// Take the sub-string then.
		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FEATURE_NAME);
		// Example with space-split tokens Feature="Fast and Path": the value "Fast does not end in
		// a quote, so index moves to Path", the value becomes "Fast Path" with its quotes kept,
		// and the loop stops because that token holds a quote. The value must either end in a
		// quote or have a later token containing one.
		if( index >= 0 ) {
		     featureName = prop[index].substring(prop[index].indexOf("=") + 1);
			if( !featureName.endsWith("\"")) {
				do {
					index += 1;
					featureName = new StringBuffer().append(featureName).append(" ").append(prop[index]).toString();
				} while(prop[index].indexOf("\"") < 0);
			}	
        	}

// When feature details has white spaces it is surrounded by "
// We need to retrieve the entire string including the white spaces and the "."
// Take the sub-string then.
		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FEATURE_DETAILS);
		// Joins tokens the same way as the feature name; the stored value keeps its quotes and
		// needs a later token with a quote whenever it does not end in one.
		if( index >= 0 ) {
		     featureDetails = prop[index].substring(prop[index].indexOf("=") + 1);
			if( !featureDetails.endsWith("\"")) {
				do {
					index += 1;
					featureDetails = new StringBuffer().append(featureDetails).append(" ").append(prop[index]).toString();
				} while(prop[index].indexOf("\"") < 0);
			}	
        	}

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FEATURE_PASSWORD);
		if( index >= 0 )
             featurePassword = prop[index].substring(prop[index].indexOf("=") + 1);

// When license file has white spaces it is surrounded by "
// We need to retrieve the entire string including the white spaces and the "."
// Take the sub-string then.
		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_LICENSE_FILE);
		// Same joining as the feature name and details, stopping at the first later token that
		// contains a quote.
		if( index >= 0 ) {
		     licenseFile = prop[index].substring(prop[index].indexOf("=") + 1);
			if( !licenseFile.endsWith("\"")) {
				do {
					index += 1;
					licenseFile = new StringBuffer().append(licenseFile).append(" ").append(prop[index]).toString();
				} while(prop[index].indexOf("\"") < 0);
			}
		}
	}

// Builds the displayable form of the given operation properties without parsing them into an instance.
// Also remembers the filename for getForScript().

	public static String getDisplayableOperationProperties(String properties) {

		// Works only on its argument and the static forScript, never on instance fields.
		String[] prop = Tokenizer.tokenize(properties, " ", false);

		StringBuffer buffer = new StringBuffer();
		int index = -1;

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FILENAME);
		if( index >= 0 ) {
			String filename = prop[index].substring(prop[index].indexOf("=") + 1);
            // forScript is set before the .cfg test, so a .cfg filename is hidden from the output
            // yet still returned by getForScript; without a Filename token, forScript keeps its
            // previous value.
            forScript = filename;
			if(!(filename.toLowerCase().endsWith(".cfg")))
				buffer.append(new StringBuffer().append(AuditTrail.KEY_FILENAME).append("=").
					append(filename).append(" ").toString());
		}

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_BOOT_FILENAME);
		// Unlike getDisplayableProperties, an empty Boot_Filename value is still written here.
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_BOOT_FILENAME).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_DELETE);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_DELETE).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_SERVER);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_SERVER).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_DESTINATION);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_DESTINATION).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_PROTOCOL);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_PROTOCOL).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_REBOOT);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_REBOOT).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_INSTALL);
		if( index >= 0 )
			buffer.append(new StringBuffer().append(AuditTrail.KEY_INSTALL).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_FEATURE_NAME);
		// A quoted feature name may span several tokens; append them up to the closing quote.
		if( index >= 0 ) {
			buffer.append(new StringBuffer().append(AuditTrail.KEY_FEATURE_NAME).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());
			// Each continuation token is appended raw with its own trailing space, so
			// Feature="Fast Path" comes out as Feature="Fast Path" followed by a space.
			if( !prop[index].endsWith("\"")) {
				do {
					index += 1;
					buffer.append(new StringBuffer().append(prop[index]).append(" ").toString());
				} while(prop[index].indexOf("\"") < 0);
			}	
		}

		index = Tokenizer.likeIndexOf(prop, AuditTrail.KEY_LICENSE_FILE);
		// A quoted license file may span several tokens; append them up to the closing quote.
		if( index >= 0 ) {
			buffer.append(new StringBuffer().append(AuditTrail.KEY_LICENSE_FILE).append("=").
				append(prop[index].substring(prop[index].indexOf("=") + 1)).append(" ").toString());
			if( !prop[index].endsWith("\"")) {
				do {
					index += 1;
					buffer.append(new StringBuffer().append(prop[index]).append(" ").toString());
				} while(prop[index].indexOf("\"") < 0);
			}	
		}
		// Keys come out in the same order as in getDisplayableProperties, and the license values,
		// feature details and feature password are left out here too.
		return buffer.toString();
	}

	public String getFilename() {
		return filename;
	}

	public String getDestinationFilename() {
		return destinationFilename;
	}

	public String getBootFilename() {
		return bootFilename;
	}

	/**
	 * Any Delete value other than exactly No counts, so All gives true both here and in
	 * isDeleteAll.
	 */
	public boolean isDelete() {
		if( delete != null && !delete.equals(AuditTrail.NO))
			return true;
		else
			return false;
	}

	public boolean isDeleteAll() {
		if( delete != null && delete.equals(AuditTrail.ALL))
			return true;
		else
			return false;
	}

	public String getServer() {
		return server;
	}

	public String getDestination() {
		return destination;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getInstall() {
		// Returns null both when no Install key was parsed and when the value is Set, Upload or
		// Enable; isSet and isEnable tell those cases apart.
		if( install == null )
			return null;
		else if((install.equals(AuditTrail.SET)) || (install.equals(AuditTrail.UPLOAD)) || (install.equals(AuditTrail.ENABLE)))
				return null;
		else
			return install;
	}

	public boolean isSet() {
		if( install != null && install.equals(AuditTrail.SET))
			return true;
		else
			return false;
	}

	public String getLicensePassword() {
		return licensePassword;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getLicenseType() {
		return licenseType;
	}

	/**
	 * Only the exact word Yes counts; yes or any other value gives false.
	 */
	public boolean isReboot() {
		if(reboot != null && reboot.equals(AuditTrail.YES))
			return true;
		else
			return false;
	}

	/**
	 * True for every non-null Install value except Upload, so Set, Enable and any other word all
	 * count.
	 */
	public boolean isEnable() {
		if( install == null || install.equals(AuditTrail.UPLOAD))
			return false;
		else
			return true;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getFeatureDetails() {
		return featureDetails;
	}

	public String getFeaturePassword() {
		return featurePassword;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		
		// Values go into the stream under the names declared in serialPersistentFields, and the
		// flag is boxed to match its declared Boolean type.
		ObjectOutputStream.PutField fields = out.putFields();
		fields.put("date", date);
		fields.put("operation", operation);
		fields.put("properties", properties);
		fields.put("result", result);
		fields.put("rollbackMap", rollbackMap);
		fields.put("isRollbackPossible", new Boolean(isRollbackPossible));
		out.writeFields();
	}

	private void readObject(ObjectInputStream stdInput) throws IOException, ClassNotFoundException {
		
		ObjectInputStream.GetField fields = null;
		// Any failure in readFields, including ClassNotFoundException, surfaces as an IOException
		// with no message or cause.
		try {
			fields = stdInput.readFields();
		} catch( Exception e ) {
			throw new IOException();
		}
		date = (Date) fields.get("date", null);
		operation = (String) fields.get("operation", null);
		properties = (String) fields.get("properties", null);
		result = (String) fields.get("result", null);
		rollbackMap = (int[]) fields.get("rollbackMap", null);
		// A stream without isRollbackPossible yields null here, and unboxing it throws
		// NullPointerException; the parsed fields stay null until parseOperationProperties or
		// getDisplayableProperties runs.
		isRollbackPossible = ((Boolean) fields.get("isRollbackPossible", null)).booleanValue();
	}
	/****************************************************************
	Returns the filename last seen by getDisplayableOperationProperties
	*****************************************************************/

	public static String getForScript() {
		// Null until some call to getDisplayableOperationProperties has found a Filename token.
		return forScript;
	}

	static Class loadClass(String className){
		
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
