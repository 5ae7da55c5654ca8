package com.fenvetec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * Licensing class for feature keys
 */

public class License implements java.io.Serializable  {
  /**
   * Intended values for setType.
   */
  public static final String LICENSE_TYPE_ANY = "ANY";
  public static final String LICENSE_TYPE_SPECIFIC = "SPECIFIC";
  private static boolean debug = false;

  /**
   * Used to serialize the license objects.
   */
  static final long serialVersionUID = 5251559024811524669L;

  /**
   * Serial number of the license.
   */
  private String strSerialNumber;

  private String strFilename;
  private String strNumber;
  private String strPassword;
  private String strType;
  private String strFeatureName;
  private String strFeaturePassword;

  /**
   * The fields included in the serialization table of this object.
   */
  private static final ObjectStreamField[] serialPersistentFields = {
      new ObjectStreamField("strSerialNumber", String.class),
      new ObjectStreamField("strFilename", String.class),
      new ObjectStreamField("strNumber", String.class),
      new ObjectStreamField("strPassword", String.class),
      new ObjectStreamField("strType", String.class),
      new ObjectStreamField("strFeatureName", String.class),
      new ObjectStreamField("strFeaturePassword", String.class)
  };

  /**
   * Serial number for which this file is generated.
   *
   * @return strSerialNumber
   */
  public String getSerialNumber() {
    return strSerialNumber;
  }

  /**
   * Sets the serial number for which this file is generated.
   */
  public void setSerialNumber(String strSerialNumber) {
    this.strSerialNumber = strSerialNumber;
  }

  /**
   * Sets the type of license to be generated.
   *param strType is the license type i.e ANY/SPECIFIC.
   */
  public void setType(String strType) {
    this.strType = strType;
  }

  /**
   * Returns the type of license generated
   *@return strType
   */

  public String getType() {
    return strType;
  }



  /**
   * Name of the license file to be generated.
   *
   * @return strFilename
   */
  public String getFilename() {
    return strFilename;
  }

  /**
   * Sets the name of the license file to be generated.
   */
  public void setFilename(String strFilename) {
    this.strFilename = strFilename;
  }

  /**
   * Number of copies this file contains, for floating licenses.
   * @return strNumber
   */
  public String getNumber() {
    return strNumber;
  }

  /**
   * Number of copies this file contains, for floating licenses.
   *  @param strNumber is the number of licences to be generated
   */
  public void setNumber(String strNumber) {
    this.strNumber = strNumber;
  }

  /**
   * Password for the license file.
   * @return strPassword
   */
  public String getPassword() {
    return strPassword;
  }

  /**
   * Password for the license file.
   * @param strPassword stores the password
   */

  public void setPassword(String strPassword) {
    this.strPassword = strPassword;
  }

  /**
   * Feature name for which the password is generated.
   *@return strFeatureName
   */
  public String getFeatureName() {
    return strFeatureName;
  }

  /**
   * Feature name for which the password is generated.
   * @param strFeatureName feature name for which password has to be generated
   */
  public void setFeatureName(String strFeatureName) {
    this.strFeatureName = strFeatureName;
  }

  /**
   * Feature password for which the license file is generated.
   *@return strFeaturePassword.
   */
  public String getFeaturePassword() {
    return strFeaturePassword;
  }

  /**
   * Feature password for which the license file is generated.
   *  @param strFeaturePassword. is the feature password to be generated
   */

  public void setFeaturePassword(String strFeaturePassword) {
    this.strFeaturePassword = strFeaturePassword;
  }

  /**
   * Custom serialization routine. Writes the data of this object, not the
   * objects model/view.
   */
  private void writeObject(ObjectOutputStream stdOutput) throws java.io.IOException {
    // Writes exactly the fields in serialPersistentFields, by name, not by declaration order.
    ObjectOutputStream.PutField fields = stdOutput.putFields();

    fields.put("strSerialNumber", strSerialNumber);
    fields.put("strFilename", strFilename);
    fields.put("strNumber", strNumber);
    fields.put("strPassword", strPassword);
    fields.put("strType", strType);
    fields.put("strFeatureName", strFeatureName);
    fields.put("strFeaturePassword", strFeaturePassword);


    stdOutput.writeFields();
  }

  /**
   * Custom de-serialization routine. Fills in the data for this instance,
   * the model/view are constructed by other streams.
   */
  private void readObject(ObjectInputStream stdInput) throws IOException {
    ObjectInputStream.GetField fields = null;
    try {
      // Any failure, including an unknown class, becomes a plain IOException with no message or
      // cause.
      fields = stdInput.readFields();
    }
    catch (Exception e) {
      throw new IOException();
    }

    // String.valueOf turns a null or absent field into the text "null", so a null value does not
    // survive a round trip as null.
    this.strSerialNumber = String.valueOf(fields.get("strSerialNumber", null));
    this.strFilename = String.valueOf(fields.get("strFilename", null));
    this.strNumber = String.valueOf(fields.get("strNumber", null));
    this.strPassword = String.valueOf(fields.get("strPassword", null));
    this.strType = String.valueOf(fields.get("strType", null));
    this.strFeatureName = String.valueOf(fields.get("strFeatureName", null));
    this.strFeaturePassword = String.valueOf(fields.get("strFeaturePassword", null));
  }

  /**
   * Returns a string representation of this object, returns the serial
   * number of the license.
   */
  public String toString() {
    // May be null if no serial number was set.
    return (strSerialNumber);
  }

}
