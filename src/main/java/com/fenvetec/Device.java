/*
 * Represents one managed switch: it keeps identity, credentials, SNMP settings, install and config
 * file state and an audit trail, and drives the switch over a shared telnet session by sending CLI
 * or menu commands and scanning the replies for prompts and for Error, Warning and Info markers.
 * connect() opens the session and login() or l2Login() authenticates; the operation methods
 * (install information, load, delete, install, enable, reboot and the layer-2 variants) then use
 * that session, add device output to the strMessage log that getMessage reads, and report failure
 * by throwing BadCommandException or Exception. Several layer-2 reboot and load methods set the
 * session to null when they finish, so a new connect() is needed before further commands.
 * retrieveDeviceInfo, getDeviceModel and add discover and register a device through extractor
 * classes and DataCollectionManager, while writeObject and readObject persist a fixed subset of
 * fields under their own stream names.
 */
package com.fenvetec;

import com.fenvetec.util.Tokenizer;

import de.mud.telnet.TelnetWrapper;

import gui.ati.DataCollectionManager;
import gui.ati.rsc.GenMsgResources;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.net.SocketException;
import java.util.Date;
import java.util.Vector;

/**
 * Constants used here without qualification, such as PORT, BUSY_LOAD, BUSY_FLASH_COMPACT and the
 * arrays L2_LOAD_PROMPTS, L2PLUS_LOAD_PROMPTS, L2_CONFIGCHECK_PROMPTS and L2_CONFIG_PROMPTS, are
 * not declared in this class and have no static import, so they come from the implemented
 * interfaces; renaming them there breaks this class.
 */
public class Device implements Serializable,
                               Command,
                               OperationStatus,
                               Filename {

   //========================================================================
   // serialVersionUID
   //========================================================================
   static final long serialVersionUID = -3470287316978441729L;

   //========================================================================
   // private instance variables
   //========================================================================

   // general
   private String strIPAddress        = null;
   private String strLoginName        = null;
   /**
    * Stored as given and written to the serialized form; getPassword maps null to an empty string,
    * but login and l2Login send this field directly.
    */
   private String strPassword         = null;
   private String strSystemName       = null;
   private String strModelName        = null;
   private String strSystemDescription   = null;
   private String strSerialNumber     = null;
   private String strFamily           = null;
   private String strGroup          = null;
   private String strSnmpReadCommunity = null;
   /**
    * Boxed so an unset value stays null; getDeviceModel unboxes both SNMP values with intValue, so
    * they must be set first, as retrieveDeviceInfo does on its SNMP path and add() does for the
    * timeout on non-layer-2 families.
    */
   private Integer snmpTimeout    = null;
   private Integer snmpRetries    = null;
   /**
    * Raw Vector of AuditTrail entries in the order they were added, so the last element is the
    * most recent; created on demand by getAuditTrails and by the profile overload of
    * addNewAuditTrail.
    */
   private Vector auditTrails     = null;
   /**
    * Copied into every entry built by the profile overload of addNewAuditTrail, so callers set it
    * when a profile starts and before recording its result.
    */
   private Date dateLastProfileStarted   = null;
   /**
    * Eight-slot map handed from one audit entry to the next: each non-reboot entry stores a clone
    * of it as its rollback map and then replaces it with the value AuditTrail.getLastTrailMap
    * computes. It is persisted with the trails so the chain continues after a reload.
    */
   private int[] lastTrailMap     = null;

   // operations specific
   private String strTemporaryRelease = null;
   /**
    * The Temporary, Preferred and Current groups mirror the three rows setInstallInformation
    * parses from "show install", each holding a release, patch and GUI file name in lower case, or
    * null when the device shows "-". install() reads the Temporary and Preferred releases when
    * only a patch is given.
    */
   private String strTemporaryPatch   = null;
   private String strTemporaryGui     = null;
   private String strPreferredRelease = null;
   private String strPreferredPatch   = null;
   private String strPreferredGui     = null;
   private String strCurrentRelease   = null;
   private String strCurrentPatch     = null;
   private String strCurrentGui       = null;
   /**
    * One of "Preferred", "Temporary" or "Default", naming which install row the device reports as
    * active.
    */
   private String strCurrentInstall   = null;
   /**
    * Config name set by discovery through setAssignedConfig and persisted under the stream name
    * strConfig; strCurrentConfig, by contrast, is re-read from the device and not persisted.
    */
   private String strAssignedConfig   = null;
   private String strCurrentConfig    = null;
   private String strCurrentHelp      = null;
   /**
    * Boot script name found by the script branch of setInstallInformation; getCurrentScript
    * prefers it over strCurrentConfig when it is non-empty.
    */
   private String strScriptFile       = null;

   // for internal use
   private TelnetSession telnet = null;
   /**
    * Running log of device replies and status lines, each added with a trailing CRLF; it is reset
    * only by clearMessage, so callers read it with getMessage and clear it between operations.
    */
   private String strMessage = "";
   /**
    * Volatile so that a thread polling getState sees the value the operation thread wrote through
    * setState without extra locking.
    */
   private volatile int iState = 0;
   /**
    * When true the session sits at a menu, and l2ShowSystem and l2Reboot first send an entry with
    * the command-prompt list before issuing their CLI command.
    */
   private boolean bL2MenuPrompt = false;

   /**
    * Switches several methods into script mode: setInstallInformation also reads the boot file
    * from "show config", delete targets the named file itself, load may delete first, and
    * setConfigFile stops logging replies.
    */
   private boolean isExecuteScript = false;
   /**
    * Set by delete when a non-script call with bAll gets through its delete loop.
    */
   private boolean bDeleteAllExecuted = false;
   private int    loadStatus = 0;
   /**
    * Per-octet count of leading zeros that addPadding added to strIPAddress; removePadding strips
    * exactly these counts, so the two calls must pair up on the same array.
    */
   private int[] padd = null;
   /**
    * One message bundle shared by all instances, used for the error text thrown by
    * retrieveDeviceInfo and getDeviceModel.
    */
   private static final GenMsgResources rscMsg
                           = new GenMsgResources();

   /**
    * Layer-2 devices keep their SNMP timeout and retries as strings here, set by
    * retrieveDeviceInfo, instead of in the Integer fields; neither string is persisted.
    */
   private String l2SnmpTimeout = null;
   private String l2SnmpRetries = null;
   /**
    * Set to true by login and l2Login on the privilege checks they run, just before they return
    * false, so a caller can tell that outcome from a plain failed login through
    * checkUserPrivilege.
    */
   private boolean userPrivilege;

   //========================================================================
   private static final ObjectStreamField[] serialPersistentFields =
   {
      new ObjectStreamField("strIPAddress", String.class),
      new ObjectStreamField("strLoginName", String.class),
      new ObjectStreamField("strPassword", String.class),
      new ObjectStreamField("strSystemName", String.class),
      new ObjectStreamField("strModelName", String.class),
      new ObjectStreamField("strSystemDescription", String.class),
      new ObjectStreamField("strSerialNumber", String.class),
      new ObjectStreamField("strGroup", String.class),
      new ObjectStreamField("strFamily", String.class),
      new ObjectStreamField("strSnmpReadCommunity", String.class),
      new ObjectStreamField("snmpTimeout", Integer.class),
      new ObjectStreamField("snmpRetries", Integer.class),
      new ObjectStreamField("auditTrails", Vector.class),
      new ObjectStreamField("lastTrailMap", int[].class),
      new ObjectStreamField("strCurrentRelease", String.class),
      new ObjectStreamField("strCurrentPatch", String.class),
      new ObjectStreamField("strGui", String.class),
      new ObjectStreamField("strConfig", String.class),
      new ObjectStreamField("strHelp", String.class),
      new ObjectStreamField("strScript", String.class),
   };

   //========================================================================
   // public static nested class
   //========================================================================


   public static class TelnetClient extends TelnetWrapper
   {
      private final Device device;

      public TelnetClient(Device device)
      {
         this.device = device;
      }

      /**
       * Sets SO_TIMEOUT on the socket inherited from TelnetWrapper, in milliseconds: a blocking
       * read then waits at most that long before throwing SocketTimeoutException, and 0 means wait
       * without limit.
       */
      public void setTimeout(int timeout) throws SocketException
      {
         socket.setSoTimeout(timeout);
      }      
   }

   //========================================================================
   // Constructors
   //========================================================================
   public Device()
   {
   }

   /**
    * Creates a device known only by its address; all other fields stay null until discovery
    * through retrieveDeviceInfo or the setters fill them.
    */
   public Device(String strIPAddress)
   {
      this.strIPAddress = strIPAddress;
   }

   //========================================================================
   // public static getExtension method(String)
   //========================================================================
   public static String getExtension(String filename)
   {
      // Takes the extension from the last path element only, so dots in directory names are
      // ignored, and lower-cases it.
      File file = new File(filename);
      String strExt = "";
      String strFilename = file.getName();
      int iDotIndex = strFilename.lastIndexOf ('.');

      // The dot must be neither first nor last: "boot.CFG" gives "cfg", while ".profile" (dot at
      // index 0) and "boot." (dot at the end) both give an empty string.
      if (iDotIndex > 0 && iDotIndex < strFilename.length() - 1)
        strExt = strFilename.substring (iDotIndex+1).toLowerCase();

      return strExt;
  }

  protected String getCurrentFile(String filename){

    // Tests the extension branch by branch and returns the field of the first branch that accepts
    // it; the cfg branch yields strCurrentConfig, and an extension no branch accepts yields null.
    // delete uses the result to keep the running file.
    if(getExtension(filename).equals("")){
      return strCurrentRelease;
    }else if(getExtension(filename).equals("")){
      return strCurrentPatch;
    }else if(getExtension(filename).equals("")){
      return strCurrentGui;
    }else if(getExtension(filename).equals("cfg")){
      return strCurrentConfig;
    }else if(getExtension(filename).equals("")){
      return strCurrentHelp;
    }else if(getExtension(filename).equals("")){
      return strScriptFile;
    }else{
      return null;
    }
  }

  protected int getCurrentReleaseVersion(){

   // Parses the three characters just before the first dot of strCurrentRelease: for "ab271.xyz"
   // the dot is at 5, so substring(2, 5) gives "271" and the result is 271. Non-digits there throw
   // NumberFormatException, a dot before index 3 throws StringIndexOutOfBoundsException, and a
   // null release throws NullPointerException.
   return Integer.parseInt(strCurrentRelease.substring
          (strCurrentRelease.indexOf(".")-3,strCurrentRelease.indexOf(".")));
  }

  //========================================================================
  // public toString method
  //========================================================================

  public String toString()
  {
      // Lists and logs show a device by its address alone, so this returns null for a device built
      // with the no-argument constructor and never given an address.
      return strIPAddress;
  }

  //========================================================================
  // public getState / setState methods
  //========================================================================

  public int getState()
  {
      return iState;
  }

  public void setState(int iState)
  {
      // The value is stored before the pause, so a poller sees the new state during the one-second
      // delay that the value 3 triggers; an interrupt ends the delay early and is not re-asserted.
      this.iState = iState;
      if (iState == 3)
      {
         try
         {
            System.out.println("(INFO) UMAH-52: 1 sec delay for LOAD");            
            Thread.sleep(1000);            
         }
         catch (InterruptedException ex)
         {

         }
      }
  }

  public String[] getMessage()
  {
      // Splits the accumulated log on CR and LF with Tokenizer, giving the lines for display.
      return Tokenizer.tokenize(strMessage,"\r\n",true);
  }

  public void appendMessage(String strMessage)
  {
      // String concatenation turns a null argument into the text "null" followed by CRLF; several
      // catch blocks pass exception messages, which may be null.
      this.strMessage = 
              (this.strMessage+strMessage+"\r\n");
  }

  public void clearMessage()
  {
      strMessage = "";
  }

  //========================================================================
  // set / get methods of private instance variables (1. general)
  //========================================================================

  public String getIPAddress()
  {
      return strIPAddress;
  }

  public void setIPAddress(String strIPAddress)
  {
      this.strIPAddress = strIPAddress;
  }

  public String getLoginName()
  {
      return strLoginName;
  }

  public void setLoginName(String strLoginName)
  {
      this.strLoginName = strLoginName;
  }

  public String getPassword()
  {
      // An unset password reads as an empty string, though the field itself stays null.
      if (strPassword == null){
          return "";
      }

      return strPassword;
  }

  public void setPassword(String strPassword)
  {
      this.strPassword = strPassword;
  }

  public String getSystemName()
  {

      // Unlike getPassword, the empty string is stored back, so after the first read the field is
      // "" rather than null and writeObject writes it that way.
      if (strSystemName == null)
          strSystemName = "";

      return strSystemName;
  }

  public void setSystemName(String strSystemName)
  {
      this.strSystemName = strSystemName;
  }

  public String getModelName()
  {
      return strModelName;
  }

  public void setModelName(String strModelName)
  {
      this.strModelName = strModelName;
  }

  public String getSystemDescription()
  {
      // Same normalisation as getSystemName: null becomes "" and is stored.
      if (strSystemDescription == null)
          strSystemDescription = "";

      return strSystemDescription;
  }

  public void setSystemDescription(String strSystemDescription)
  {
      this.strSystemDescription = strSystemDescription;
  }

  public String getSerialNumber()
  {
      return strSerialNumber;
  }

  public void setSerialNumber(String strSerialNumber)
  {
      this.strSerialNumber = strSerialNumber;
  }

  public String getCurrentRelease()
  {
      return strCurrentRelease;
  }

  public String getCurrentScript() {
    //Get existing config on the switch

    String ret=null;
    try{
      // Prefers the boot script found by setInstallInformation in script mode and falls back to
      // the current config when no script name is set; the result is null when neither was read.
      if(strScriptFile != null && strScriptFile.length()>0){
          ret = strScriptFile;
      }else{
          ret = strCurrentConfig;
      }
    } catch (Exception e){
      e.printStackTrace();
    }
    return ret;
  }


  public String getCurrentPatch()
  {
      return strCurrentPatch;
  }

  public String getGui()
  {
      return strCurrentGui;
  }
  public String getAssignedConfig()
  {
      // Stores "" for null so later callers and writeObject see an empty name rather than null.
      if (strAssignedConfig == null)
      {
        strAssignedConfig = "";
      }
      return strAssignedConfig;
  }

  public void setAssignedConfig(String configFile){

      strAssignedConfig = configFile;
  }

   public String getCurrentInstall()
  {
      return strCurrentInstall;
  }

  public String getCurrentConfig(){
      return strCurrentConfig;
  }

  public String getFamily()
  {
      return strFamily;
  }

  public void setFamily(String strFamily)
  {
      this.strFamily = strFamily;
  }

  public String getSnmpReadCommunity()
  {
    // Only the returned value is normalised; the field keeps null, so writeObject still writes
    // null.
    if (strSnmpReadCommunity == null)
      return "";

    return strSnmpReadCommunity;
  }

  public void setSnmpReadCommunity(String strSnmpReadCommunity)
  {
      this.strSnmpReadCommunity = strSnmpReadCommunity;
  }

  public Integer getSnmpTimeout()
  {
      return snmpTimeout;
  }

  public void setSnmpTimeout(Integer snmpTimeout)
  {
      this.snmpTimeout = snmpTimeout;
  }

  public Integer getSnmpRetries()
  {
      return snmpRetries;
  }

  public void setSnmpRetries(Integer snmpRetries)
  {
      this.snmpRetries = snmpRetries;
  }

  public void setL2SnmpRetries(String l2SnmpRetries)
  {
      this.l2SnmpRetries = l2SnmpRetries;
  }

  public void setL2SnmpTimeout(String l2SnmpTimeout)
  {
      this.l2SnmpTimeout = l2SnmpTimeout;
  }

  public String getL2SnmpRetries()
  {
      return l2SnmpRetries;
  }

  public String getL2SnmpTimeout()
  {
      return l2SnmpTimeout;
  }

  public void setDateLastProfileStarted(Date date)
  {
      this.dateLastProfileStarted = date;
  }

  public Date getDateLastProfileStarted()
  {
      return dateLastProfileStarted;
  }


  public void setGroup(String strGroup)
  {
      this.strGroup = strGroup;
  }

  public String getGroup()
  {

    // An unset group reads as an empty string; add() passes this to DataCollectionManager.addGroup
    // together with the family.
    if (strGroup == null){
      return "";
    }
    else{
      return strGroup;
    }
  }

  public Vector getAuditTrails(){

    // Creates and keeps the Vector on first access, so additions a caller makes to the returned
    // list are seen by this device.
    if (auditTrails == null)
        auditTrails = new Vector();

    return auditTrails;
  }

  public AuditTrail getLastAuditTrail()
   {
      // Returns null when there are no trails instead of calling Vector.lastElement, which throws
      // NoSuchElementException on an empty list; the cast assumes every element is an AuditTrail.
      if (auditTrails == null || auditTrails.size() == 0)
          return null;

       return (AuditTrail)(auditTrails.lastElement());
   }

  public int[] getLastTrailMap()
     {
        // Returns the stored array itself, not a copy, so changes made by the caller alter this
        // device's map.
        return lastTrailMap;
     }

     public void setLastTrailMap(int map[])
     {
        // Keeps the caller's array by reference.
        lastTrailMap = map;
     }


  public void setAuditTrail(Object auditTrails)
  {
      // Accepts any object but casts it to Vector, so a non-Vector argument throws
      // ClassCastException; null clears the trail list.
      this.auditTrails = (Vector)auditTrails;
  }

  /**
   * Records one finished operation for a profile: a new AuditTrail gets the profile start date,
   * the operation name and result, a property string whose shape depends on the profile type, and
   * a rollback map derived from the previous entry, and is then appended. For release and feature
   * profiles the profile's license map must hold an entry for this device's serial number, since
   * the license fields are read directly.
   */
  public void addNewAuditTrail(String operationName,
                               String result,
                               OperationProfile profile)
                               throws Exception
  {

      if (auditTrails == null)
          auditTrails = new Vector();

      AuditTrail trail = new AuditTrail();

      trail.setDate(dateLastProfileStarted);
      trail.setOperation(operationName);
      trail.setResult(result);
      License license = null;

      if (profile instanceof ReleaseProfile){
         // The license is looked up by this device's serial number, and its number, password and
         // type go into the property text.
         license = ((ReleaseProfile)profile).getLicenses().get(getSerialNumber());
         trail.setProperties(profile.toString()+ " " +
                             "License_Number"  + "=" + license.getNumber() + " " +
                             "License_Password" + "=" + license.getPassword() + " " +
                             "License_Type" + "=" + license.getType());
      } else if (profile instanceof ReleaseL2Profile) {
         // Layer-2 release entries record the file, boot file, server, protocol and destination
         // instead of license data.
         trail.setProperties("Filename=" + ((ReleaseL2Profile)profile).getFilename() + " " +
                             "Boot_Filename"  + "=" + ((ReleaseL2Profile)profile).getBootFilename() + " " +
                             "Server" + "=" + ((ReleaseL2Profile)profile).getServer() + " " +
                             "Protocol" + "=" + ((ReleaseL2Profile)profile).getProtocol() + " " +
                             "Destination" + "=" + ((ReleaseL2Profile)profile).getDestinationFilename());
      } else if (profile instanceof FeatureProfile) {
         license = ((FeatureProfile)profile).getLicenses().get(getSerialNumber());
         trail.setProperties(profile.toString() + " " + "Feature_Password" + "=" +
                             license.getFeaturePassword());
      } else if (profile instanceof ConfigProfile) {
         // Config entries record the assigned config name held by this device, not a name taken
         // from the profile.
         trail.setProperties(profile.toString() + " " + "Filename" + "=" +
                             this.strAssignedConfig);
      } else {
         trail.setProperties(profile.toString());
      }

      // With earlier entries present, a reboot entry copies the previous entry's rollback map and
      // flag unchanged; any other entry stores a clone of lastTrailMap, so later changes to
      // lastTrailMap cannot reach the stored snapshot, and lastTrailMap is then recomputed with
      // the current list size as the new entry's index. This branch needs lastTrailMap to be
      // non-null once trails exist.
      if (auditTrails.size() > 0){
         if (profile instanceof RebootProfile) {
            AuditTrail lastAuditTrail = (AuditTrail)(auditTrails.lastElement());
            trail.setRollbackMap(lastAuditTrail.getRollbackMap());
            trail.setRollbackPossible(lastAuditTrail.isRollbackPossible());
         } else {
            trail.setRollbackMap(lastTrailMap.clone());
            lastTrailMap = trail.getLastTrailMap
               (profile, auditTrails.size(), lastTrailMap);
         }
      } else {
         // First entry: both the stored map and the seed for getLastTrailMap are fresh all -1
         // arrays, the index passed is 0, and rollback is marked impossible because nothing
         // precedes it.
         trail.setRollbackMap(new int[]{-1, -1, -1, -1, -1, -1, -1, -1});
         lastTrailMap = trail.getLastTrailMap
            (profile, auditTrails.size(), new int[]{-1, -1, -1, -1, -1, -1, -1, -1});
         trail.setRollbackPossible(false);
      }
      auditTrails.addElement(trail);
  }

  /**
   * Records an operation that has no profile, with a caller-supplied date and details. It carries
   * over the previous entry's rollback map but never allows rollback; auditTrails must already
   * hold at least one entry, since its last element is read directly.
   */
  public void addNewAuditTrail(String operationName,
                               String result,
                               Date dateStarted,
                               String operationDetails)
  {
      AuditTrail trail = new AuditTrail();
      trail.setDate(dateStarted);
      trail.setOperation(operationName);
      trail.setResult(result);
      trail.setProperties(operationDetails);
      trail.setRollbackMap(new int[]{-1, -1, -1, -1, -1, -1, -1, -1});

      AuditTrail lastAuditTrail = (AuditTrail)(auditTrails.lastElement());
      trail.setRollbackMap(lastAuditTrail.getRollbackMap());
      trail.setRollbackPossible(false);

      auditTrails.addElement(trail);


  }


  /**
   * Refreshes the install fields from the device. Every field is cleared first so nothing from an
   * earlier read survives when a row is missing or parsing stops partway. Where isAT9900s() is
   * false, the "show install" output is read up to its install history heading, logged, split on
   * whitespace, and the Temporary, Preferred and Current rows are read at fixed token offsets.
   */
  public void setInstallInformation() throws BadCommandException
  {

  // clear previous set values
      strTemporaryRelease = null;
      strTemporaryPatch   = null;
      strTemporaryGui     = null;
      strPreferredRelease = null;
      strPreferredPatch   = null;
      strPreferredGui     = null;
      strCurrentRelease   = null;
      strCurrentPatch     = null;
      strCurrentGui       = null;
      strCurrentInstall   = null;
      strScriptFile       = null;

  // get new set of values
      try
      {

        // The first chunk of the reply is kept here; the loops below append further chunks to it.
        String strInstallInfo = telnet.send("show install");

        if (!isAT9900s()){

            // Keeps reading chunks up to each '>' until the install history heading has arrived,
            // so the three rows above it are complete before they are parsed.
            while(strInstallInfo.indexOf("Install history")==-1){
              strInstallInfo = strInstallInfo + telnet.waitfor(">");
            }

            appendMessage(strInstallInfo);

            String[] arrInstallInfo = Tokenizer.tokenize
                                             (strInstallInfo,"\n\r\t ",false);

            // get temporary values
            int iTemporaryIndex =
                   Tokenizer.indexOf(arrInstallInfo,"Temporary") + 1;

            // A release token of "-" means no release, and one containing EPROM is skipped;
            // otherwise the token is lower-cased and the part after its first colon kept:
            // "FLASH:ABC.REL" has its colon at 5, so substring(6) gives "abc.rel". A token without
            // a colon keeps its whole text, since indexOf gives -1 and substring(0) follows.
            if (!arrInstallInfo[iTemporaryIndex].equals("-")
                && arrInstallInfo[iTemporaryIndex].indexOf("EPROM") == -1)
            strTemporaryRelease =
                   (arrInstallInfo[iTemporaryIndex].toLowerCase()).
                      substring(arrInstallInfo[iTemporaryIndex].indexOf(":")+1);

            // The patch and GUI tokens follow the release token directly, so each is read one
            // position further on; the GUI name is lower-cased but keeps any colon prefix.
            iTemporaryIndex++;

            if (!arrInstallInfo[iTemporaryIndex].equals("-"))
                strTemporaryPatch =
                   (arrInstallInfo[iTemporaryIndex].toLowerCase()).
                      substring(arrInstallInfo[iTemporaryIndex].indexOf(":")+1);

            iTemporaryIndex++;

            if (!arrInstallInfo[iTemporaryIndex].equals("-"))
                strTemporaryGui =
                   arrInstallInfo[iTemporaryIndex].toLowerCase();

            // get preferred values
            int iPreferredIndex =
                   Tokenizer.indexOf(arrInstallInfo,"Preferred") + 1;

            if (!arrInstallInfo[iPreferredIndex].equals("-")
                && arrInstallInfo[iPreferredIndex].indexOf("EPROM") == -1
               )
            strPreferredRelease =
                    (arrInstallInfo[iPreferredIndex].toLowerCase()).
                       substring(arrInstallInfo[iPreferredIndex].indexOf(":")+1);

            iPreferredIndex++;

            if (!arrInstallInfo[iPreferredIndex].equals("-"))
                strPreferredPatch =
                   (arrInstallInfo[iPreferredIndex].toLowerCase()).
                       substring(arrInstallInfo[iPreferredIndex].indexOf(":")+1);

            iPreferredIndex++;

            if (!arrInstallInfo[iPreferredIndex].equals("-"))
                strPreferredGui =
                   arrInstallInfo[iPreferredIndex].toLowerCase();

            // get current values
            int iCurrentIndex =
                   Tokenizer.indexOf(arrInstallInfo,"Current") + 3;

            // The token three places after "Current" names the active install; its prefix picks
            // Preferred or Temporary, and anything else counts as Default.
            if (arrInstallInfo[iCurrentIndex].indexOf("Preferred")== 0)
                strCurrentInstall = "Preferred";

            else if (arrInstallInfo[iCurrentIndex].indexOf("Temporary")== 0)
                strCurrentInstall = "Temporary";

            else
                strCurrentInstall = "Default";

            iCurrentIndex++;

            // The Current row's release, patch and GUI tokens follow that word in the same order
            // and under the same "-", EPROM and colon rules as the other two rows.
            if (!arrInstallInfo[iCurrentIndex].equals("-")
                && arrInstallInfo[iCurrentIndex].indexOf("EPROM") == -1)
            strCurrentRelease =
                    (arrInstallInfo[iCurrentIndex].toLowerCase()).
                       substring(arrInstallInfo[iCurrentIndex].indexOf(":")+1);

            iCurrentIndex++;

            if (!arrInstallInfo[iCurrentIndex].equals("-"))
                strCurrentPatch =
                    (arrInstallInfo[iCurrentIndex].toLowerCase()).
                        substring(arrInstallInfo[iCurrentIndex].indexOf(":")+1);

            iCurrentIndex++;

            if (!arrInstallInfo[iCurrentIndex].equals("-"))
                strCurrentGui =
                    arrInstallInfo[iCurrentIndex].toLowerCase();

        }
        // On isAT9900s() devices the table is not parsed; the method only drains the reply to the
        // next '>' when the first chunk lacked one, so the next command starts at a prompt.
        if(isAT9900s() && strInstallInfo.indexOf(">") < 0  ){
            telnet.waitfor(">");
        }

        // Script mode also reads "show config" to learn the boot file. The reply is split on
        // colons as well as whitespace, and the name is taken two tokens after the first "file";
        // it is used only when the reply contains "(exists)", and its extension decides whether it
        // goes to strScriptFile or to strCurrentConfig.
        if (isExecuteScript){
          try{

           strInstallInfo = telnet.send("show config");            
            while(strInstallInfo.indexOf("Current configuration: ")==-1){
              strInstallInfo = strInstallInfo + telnet.waitfor(">");
            }

            String[] arrInstallInfo = Tokenizer.tokenize
                                             (strInstallInfo,":\n\r\t ",false);
            int iBootIndex =
                   Tokenizer.indexOf(arrInstallInfo,"file") + 2;

            if(strInstallInfo.indexOf("(exists)")!=-1){
              if (getExtension(arrInstallInfo[iBootIndex]).equals(""))
                strScriptFile =
                      (arrInstallInfo[iBootIndex]);
              else
                strCurrentConfig =
                      arrInstallInfo[iBootIndex];
            }
          } catch (Exception e){
              // Any failure in this part, parsing included, becomes BadCommandException.
              throw new BadCommandException();
          }
        }
      }
      catch (IOException ioe)
      {
          // Only IOException is converted here; a parse error in the table branch, such as an
          // index past the end of the token array, leaves as a runtime exception.
          throw new BadCommandException();
      }
  }

    /**
     * Sends "show system" and returns the token that follows the located label in the whitespace-
     * and colon-split reply, or a single space when that token is the literal "SysDistName". It
     * also clears strCurrentHelp and strCurrentConfig without reading them again, so
     * setSystemInformation must run afterwards when those are needed.
     */
    public String setMySystemInformation() throws Exception{
      strCurrentHelp = null;
      strCurrentConfig = null;
      String s="";

     try
      {

        String strSystemInfo = telnet.send("show system");

        if(strSystemInfo.indexOf("")!=-1){
            String[] arrSystemInfo = Tokenizer.tokenize
                                             (strSystemInfo,"\n\r\t: ",false);
            int iSysName =
                   Tokenizer.indexOf(arrSystemInfo,"");
            int iCurrentIndex =
                   Tokenizer.indexOf(arrSystemInfo,"Current");
            
            s =
               arrSystemInfo[iSysName+1].toString().equals("SysDistName") ? " " : arrSystemInfo[iSysName+1];
            return s;
        }

        strSystemInfo = strSystemInfo + telnet.waitfor(">");
      }

       catch (IOException ioe)
      {
          throw new BadCommandException();
      }

     return s;

    }


  /**
   * Refreshes strCurrentHelp and strCurrentConfig from "show system". Both are cleared first; the
   * reply is read up to each '>' until "Security" appears, logged, and split on whitespace and
   * colons, so a "Label: value" pair becomes two tokens.
   */
  public void setSystemInformation() throws Exception
  {
      strCurrentHelp = null;
      strCurrentConfig = null;

      try
      {

        String strSystemInfo = telnet.send("show system");

        while(strSystemInfo.indexOf("Security")==-1){
          strSystemInfo = strSystemInfo + telnet.waitfor(">");
        }

        appendMessage(strSystemInfo);
            String[] arrSystemInfo = Tokenizer.tokenize
                                             (strSystemInfo,"\n\r\t: ",false);
            int iHelpIndex =
                   Tokenizer.indexOf(arrSystemInfo,"Help");

            // The help file name is taken two tokens after "Help" and lower-cased; an empty token
            // leaves strCurrentHelp null.
            if (!arrSystemInfo[iHelpIndex+2].equals(""))
                strCurrentHelp =
                   arrSystemInfo[iHelpIndex+2].toLowerCase();


             // Finds "Current" followed by "configuration" and takes the next token, skipping one
             // more when that token matches FLASH case-insensitively or the second test: "Current
             // configuration: FLASH boot.cfg" gives Current, configuration, FLASH, boot.cfg, so
             // the index moves on to boot.cfg. Without such a pair the index stays 0 and the
             // reply's first token is stored.
             int iConfigIndex=0;
             for(int i=0;i<arrSystemInfo.length;i++){
                if(arrSystemInfo[i].equals("configuration") && arrSystemInfo[i-1].equals("Current")){
                    iConfigIndex = i+1;

                    if(arrSystemInfo[iConfigIndex].toUpperCase().equals("FLASH".toUpperCase()) || arrSystemInfo[iConfigIndex].toUpperCase().equals("".toUpperCase())){

                      iConfigIndex += 1;
                    }
                    break;
                }

             }


            strCurrentConfig =
                   arrSystemInfo[iConfigIndex].toLowerCase();


      }
      catch (IOException ioe)
      {
          throw new BadCommandException();
      }
  }

  /**
   * Removes files from device flash. It lists files with the extension of strFilename (every file
   * in script mode with bAll), parses their names, deletes the ones the rules below select, and
   * after a confirmed deletion on devices where isAT9900s() is false waits for or starts flash
   * compaction. Every failure, including its own BadCommandException, leaves as a fresh
   * BadCommandException after a stack trace.
   */
  public void delete(String strFilename,boolean bAll) throws BadCommandException
  {

      String strDeleteInfo = "";
      try
      {

         boolean bDeleteFile = false;
         Vector files = new Vector();
         // The pattern comes from the extension: for "boot.rel" the command is "show
         // file=*:*.rel", and on isAT9900s() devices the form without the colon gives "show
         // file=**.rel". replaceAll treats '$' and '\' in the replacement text specially, here and
         // in every command built the same way.
         String strShowFileCmd = "show file=*:< file>".
             replaceAll("< file>", "*." + getExtension(strFilename));
         if(isAT9900s())
             strShowFileCmd  = "show file=*< file>".
                replaceAll("< file>", "*." + getExtension(strFilename));
         // Script mode deleting everything lists all files by putting nothing after the wildcard.
         if(isExecuteScript && bAll){
             strShowFileCmd = "show file=*:< file>".replaceAll("< file>" ,"");
            if(isAT9900s())
                strShowFileCmd  = "show file=*< file>".replaceAll("< file>", "");
         }


         String strFileInfo = telnet.send(strShowFileCmd);
         // Each further wait replaces the reply rather than appending to it, so only the chunk
         // holding the "Filename" header is kept and parsed.
         while(strFileInfo.indexOf("Filename") == -1){
          strFileInfo = telnet.waitfor(">");
         }

         appendMessage(strFileInfo);

         // An empty listing means there is nothing to delete, which is reported as a failure.
         if(strFileInfo.indexOf("No files found") != -1)
           throw new BadCommandException();

         else{
            // Names are read at fixed strides after the header token: the first at header + 6
            // (header + 5 on isAT9900s() devices), then every 6 or 5 tokens, until a token
            // containing "-----" is reached. Each name is lower-cased so it compares with the
            // lower-cased install fields.
            String[] arrFileInfo = Tokenizer.tokenize(strFileInfo,"\n\r\t ",false);
            int iFilenameIndex = Tokenizer.indexOf(arrFileInfo,"Filename");
            int lineIndex = 6;
            if(isAT9900s()) lineIndex = 5;
            while(arrFileInfo[iFilenameIndex + lineIndex].indexOf("-----") == -1){
               files.add(arrFileInfo[iFilenameIndex + lineIndex].toLowerCase());
               iFilenameIndex += lineIndex;
             }

            if(files.isEmpty())
              throw new BadCommandException();

            // The running file of the same kind is protected from deletion below; in script mode
            // the target is strFilename itself, lower-cased to match the listing.
            String strCurrentFile = getCurrentFile(strFilename);
            if(isExecuteScript){
                strCurrentFile = strFilename;
                strCurrentFile = strCurrentFile.toLowerCase();
            }


            // Outside script mode, a listing holding only the running file leaves nothing
            // deletable, so the call fails without sending a delete.
            if(!isExecuteScript && !bAll && files.size() == 1 &&
               (""+files.elementAt(0)).equals(strCurrentFile))
                throw new BadCommandException();
            String strDeleteInfoAll = "";
            // Script mode with bAll deletes every listed file. Script mode without bAll, on
            // finding the target in the listing, jumps to the last index and writes the target
            // into that slot, so exactly one delete of the target is sent; a target that is not
            // listed is never deleted. Outside script mode the running file is skipped, except
            // with bAll when it is the last one listed.
            next: for(int ctr=0; ctr<files.size(); ctr++){
              if(isExecuteScript){
                if(bAll || !strCurrentFile.equals(null) ){
                  if(bAll || (""+files.elementAt(ctr)).equals(strCurrentFile) ){
                      if (!bAll) {
                        ctr=files.size()-1;
                        files.set(ctr,strCurrentFile);
                      }
                    }else{
                      continue next;
                    }
                }else{
                    break next;
                }
              }else{
                 if((!bAll && (""+files.elementAt(ctr)).equals(strCurrentFile) ||
                    (bAll && (""+files.elementAt(ctr)).equals(strCurrentFile) && ctr < files.size()-1)))
                      continue next;
              }

               // Builds the delete command from the listed name, e.g. "delete file=old.rel".
               String strDeleteCmd = "delete file=< file>".
                   replaceAll("< file>" ,""+files.elementAt(ctr));

               strDeleteInfo = telnet.send(strDeleteCmd);

               // Reads replies until this delete is settled. An Error ends this file's wait on
               // isAT9900s() devices and fails otherwise; the four listed warnings mean more
               // output follows, and any other warning fails. An Info with one of the two listed
               // codes pauses 600 ms, marks the deletion confirmed and leaves the whole file loop,
               // so at most one confirmed deletion happens per call; other output is waited for
               // and collected in strDeleteInfoAll.
               next1: while(true){
                appendMessage(strDeleteInfo);

                if(strDeleteInfo.indexOf("Error (") != -1)
                 if(isAT9900s())
                    break next1;
                  else
                    throw new BadCommandException();

                if (strDeleteInfo.indexOf("Warning (") != -1){
                  if (strDeleteInfo.indexOf("Warning (2045302):") > -1 ||
                      strDeleteInfo.indexOf("Warning (245302):") > -1 ||
                      strDeleteInfo.indexOf("Warning (2045301):") > -1 ||
                      strDeleteInfo.indexOf("Warning (245301):") > -1)
                    {
                        strDeleteInfo = telnet.waitfor(">");
                    }
                    else
                    {
                        throw new BadCommandException();
                    }
                  }
                else if (strDeleteInfo.indexOf("Info (") != -1)
                  if(strDeleteInfo.indexOf("Info (1056003):") != -1 || strDeleteInfo.indexOf("Info (156003):") != -1){
                      Thread.sleep(600);
                      bDeleteFile = true;
                      break next;
                  }
                else{
                  strDeleteInfo = telnet.waitfor(">");
                  strDeleteInfoAll = strDeleteInfoAll + strDeleteInfo;
                }
                 else{
                     strDeleteInfo = telnet.waitfor(">");
                     strDeleteInfoAll = strDeleteInfoAll + strDeleteInfo;
                 }
              }
            }

            // Compaction follows a confirmed delete outside script mode where isAT9900s() is
            // false. If the collected replies already show "Info (1031260):", the method waits for
            // "Info (1031261):"; otherwise it sends a newline and, when that reply still lacks
            // "Info (1031260):", starts compaction itself through compact().
            if(!isExecuteScript){
                if (bDeleteFile && !isAT9900s())
                {
                    final String[] strDeletePrompt =
                    {
                        ">",
                        "Info (1031260):"
                    };

                    appendMessage(strDeleteInfo);

                    setState(BUSY_FLASH_COMPACT);
                    if (strDeleteInfoAll.indexOf(strDeletePrompt[1]) >= 0)
                    {
                        setState(BUSY_FLASH_COMPACT);
                        strDeleteInfo = telnet.waitfor("Info (1031261):");
                        appendMessage(strDeleteInfo);
                    }
                    else
                    {
                        strDeleteInfo = strDeleteInfo+telnet.send("\n");
                        if (strDeleteInfo.indexOf(
                               strDeletePrompt[1])
                            < 0)
                            {

                                compact();
                            }
                    }
                }
                if(bAll){
                    bDeleteAllExecuted = true;
                }
            }

         }
      }
      catch (Exception e)
      {
          e.printStackTrace();

          throw new BadCommandException();
      }
  }

  /**
   * Starts flash compaction and waits for it to end, with the state set to BUSY_FLASH_COMPACT.
   * Errors 3031262 and 331262 mean keep waiting. "Error (3031270):" is handled once: the first
   * pass sets alreadyCompacting and re-examines the same reply, which then reaches the
   * already-compacting branch and waits for '>'; a reply holding that code is never logged. From
   * then on any error just waits. Info 1031261 or 131261 ends the loop; other errors and warnings
   * fail.
   */
  public void compact() throws BadCommandException
  {
      boolean alreadyCompacting = false;
      try
      {
          String strCompactionInfo =
              telnet.send("activate flash compaction");

          setState(BUSY_FLASH_COMPACT);

          next: while(true)
          {
              if(strCompactionInfo.indexOf("Error (3031270):") > -1)
              {
              }
              else
              {
                  appendMessage(strCompactionInfo);
              }

              if(strCompactionInfo.indexOf("Error (") != -1)
              {
                  if(strCompactionInfo.indexOf("Error (3031262):") > -1
                     || strCompactionInfo.indexOf("Error (331262):") > -1)
                  {
                      strCompactionInfo = telnet.waitfor(">");

                      continue;
                  }
                  else if(strCompactionInfo.indexOf("Error (3031270):") > -1
                          && !alreadyCompacting)
                  {
                      alreadyCompacting = true;

                      continue;
                  }
                  else if (alreadyCompacting)
                  {
                      strCompactionInfo = telnet.waitfor(">");
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }

              else if (strCompactionInfo.indexOf("Warning (") != -1)
              {

                  if (strCompactionInfo.indexOf("Warning (2045302):") > -1
                      || strCompactionInfo.indexOf("Warning (245302):") > -1
                      || strCompactionInfo.indexOf("Warning (2045301):") > -1
                      || strCompactionInfo.indexOf("Warning (245301):") > -1)
                  {

                      strCompactionInfo = telnet.waitfor(">");
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }
              else if ( (strCompactionInfo.indexOf("Info (") >= 0)
                       && (strCompactionInfo.indexOf("Info (1031261):") >= 0
                       || strCompactionInfo.indexOf("Info (131261):") >= 0) )
              {
                  break next;
              }
              else
              {
                  strCompactionInfo = telnet.waitfor(">");
              }

          }
      }
      catch (Exception e)
      {
          // Every exception raised while compacting, including the method's own, becomes a fresh
          // BadCommandException.
          throw new BadCommandException();
      }
  }



  /**
   * Checks whether a file of this name is on the device. Only the last path element is used,
   * lower-cased, in "show file=*:<name>" (without the colon on isAT9900s() devices); the result is
   * true when the name appears anywhere after the "Filename" header, compared case-insensitively,
   * so a longer name containing it also counts. Error 3056012 and any other exception become
   * BadCommandException.
   */
  public boolean exist(String strFilename) throws BadCommandException,
                                        Exception
  {
      try
      {
          File file = new File(strFilename);
          String strFile = file.getName();

          String strShowFileCmd = "show file=*:< file>".replaceAll("< file>",
                                                 strFile.toLowerCase());
          if(isAT9900s())
            strShowFileCmd = "show file=*< file>".replaceAll
                                 ("< file>",
                                   strFile.toLowerCase());

          String strFileInfo = telnet.send(strShowFileCmd);

          next: while(true)
          {
              appendMessage(strFileInfo);

              if(strFileInfo.indexOf("Filename") != -1)
              {
                // The search starts at the header's index in the original text but runs on the
                // lower-cased copy; the offsets agree as long as lower-casing keeps the reply's
                // length, as it does for ASCII text.
                if (strFileInfo.toLowerCase().indexOf(strFile.toLowerCase(),
                      strFileInfo.indexOf("Filename")) != -1)
                {
                    return true;
                }
                else{
                    return false;
                }
              }
              else if (strFileInfo.indexOf("Error (3056012") != -1)
                throw new BadCommandException();
              else
                strFileInfo = telnet.waitfor(">");

          }
      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }


  /**
   * Copies a file to the device with the CLI load command. When the guard passes, it waits for
   * flash programming and sysr transfers to be idle, may delete an existing copy in script mode,
   * sends the command with the state set to BUSY_LOAD, and reads replies until a success Info, a
   * failure, or a retry. On success fileReflect confirms the file is listed. Every exception
   * becomes BadCommandException after a stack trace.
   */
  public void load(String strMethod,
                   String strFilename,
                   String strServer,
                   String strDestination,
                   boolean bDelete,
                   boolean bDeleteAll) throws BadCommandException
  {
      try
      {
          // exist() sends its own listing command and logs that reply before the load starts.
          if (!exist(strFilename)
            || strFilename.toLowerCase().endsWith (".cfg")
            || strFilename.toLowerCase().endsWith (""))
          {
            checkFlashStatus();
            checkSysrStatus();

            // In script mode with bDelete, an existing copy is removed first so the device
            // receives a fresh one.
            if (isExecuteScript && bDelete && exist(strFilename)){
                delete(strFilename, false);
            }
            // All four values go into one line: method "tftp", file "a.rel", server "srv" and
            // destination "flash" give "load method=tftp server=srv file=a.rel destination=flash".
            String strLoadCmd = "load method=<method> server=<server> file=< file> destination=<destination>"
                    .replaceAll("<method>", strMethod)
                    .replaceAll("< file>", strFilename)
                    .replaceAll("<server>", strServer)
                    .replaceAll("<destination>", strDestination);
            String strLoadInfo = telnet.send(strLoadCmd);
            boolean doneSuccessful = false;

            setState(BUSY_LOAD);

            next: while (true)
            {
               appendMessage(strLoadInfo);

               if (strLoadInfo.indexOf("Error (") >= 0)
               {
                  // The listed errors are retried: outside script mode when bDelete or bDeleteAll
                  // is set, in script mode only with bDeleteAll. The retry deletes with bAll equal
                  // to bDeleteAll and calls load again with the same arguments, so it repeats
                  // while the device keeps answering with these errors; a failing delete ends it
                  // with BadCommandException. Any other error fails at once.
                  if ((strLoadInfo.indexOf("Error (3048262):") >= 0
                       || strLoadInfo.indexOf("Error (348262):") >= 0
                       || strLoadInfo.indexOf("Error (3056284):") >= 0
                       || strLoadInfo.indexOf("Error (356284)") >= 0
                       || strLoadInfo.indexOf("Error (3056265):") >= 0
                       || strLoadInfo.indexOf("Error (3048313):") >= 0
                       || strLoadInfo.indexOf("Error (356265):") >= 0)
                  && ((!isExecuteScript && (bDelete || bDeleteAll))
                      || (isExecuteScript && bDeleteAll)) )
                  {
                     delete(strFilename,bDeleteAll);
                     load(strMethod, strFilename, strServer, strDestination, bDelete, bDeleteAll);
                     break next;
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
               }
               else if (strLoadInfo.indexOf("Warning (") >= 0)
               {
                  if (strLoadInfo.indexOf("Warning (2045302):") >= 0
                      || strLoadInfo.indexOf("Warning (245302):") >= 0
                      || strLoadInfo.indexOf("Warning (2045301):") >= 0
                      || strLoadInfo.indexOf("Warning (245301):") >= 0)
                  {
                      strLoadInfo = telnet.waitfor(">");
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
               }
               else if ((strLoadInfo.indexOf("Info (") >= 0)
               && (strLoadInfo.indexOf("Info (1048270):") >= 0
               || strLoadInfo.indexOf("Info (148270):") >= 0))
               {
                  doneSuccessful = true;
                  break next;
               }
               else
               {
                  strLoadInfo = telnet.waitfor(">");
               }
            }

            // A retried load returns here with doneSuccessful still false, since the nested load
            // call already ran its own check.
            if (doneSuccessful){
               fileReflect(strFilename);
            }

          }
      }
      catch (Exception e)
      {
          e.printStackTrace();
          throw new BadCommandException();
      }
  }


  /**
   * Confirms a loaded file is visible: it repeats the listing command for the file's last path
   * element until the name appears after the "Filename" header, compared case-insensitively, then
   * logs that listing and returns true. Replies without the header are discarded and the command
   * is sent again. Exceptions become BadCommandException.
   */
  public boolean fileReflect(String strFilename) throws BadCommandException,
                                        Exception   {
      try
      {
          File file = new File(strFilename);
          String strFile = file.getName();

          String strShowFileCmd = "show file=*:< file>".replaceAll("< file>",strFile.toLowerCase());
          if(isAT9900s())
              strShowFileCmd =  "show file=*< file>".replaceAll("< file>", strFile.toLowerCase());

          String strFileInfo = "";
          String substrFileInfo = "";
          while(true){

              strFileInfo = telnet.send(strShowFileCmd);

              if(strFileInfo.indexOf("Filename") != -1){

                substrFileInfo =
                        strFileInfo.substring(strFileInfo.indexOf("Filename"));

                if(substrFileInfo.toLowerCase().indexOf(strFile.toLowerCase()) != -1){

                      appendMessage(strFileInfo);
                      return true;
                }
              }
          }

      }
      catch (Exception e)
      {
          throw new BadCommandException();

      }


  }


/**
 * Runs "show system" on a layer-2 device and logs the output, leaving a menu first when
 * isMenuPrompt() is true. Errors are logged and rethrown as a plain Exception carrying only the
 * message, so the original type is lost.
 */
public void l2ShowSystem(boolean isLayer2Plus) throws Exception {
   try {
    if(isMenuPrompt()) {
       telnet.send("",Command.L2_COMMAND_PROMPTS,false);
    }
    telnet.send("show system");
    if(isLayer2Plus)
    {
      // Layer-2-plus output is paged: the method waits for "#" or "quit", and while a reply
      // contains "quit" it sends a newline for the next page; it stops when a reply has no "quit"
      // or contains "#".
      String[] systemPrompt = {"#", "quit"};
      String prompt = telnet.waitfor(systemPrompt);
      appendMessage(prompt);
      do{
         if(prompt.indexOf(systemPrompt[1])>=0)
         {
            telnet.send("\n");
            prompt = telnet.waitfor(systemPrompt);
            appendMessage(prompt);
         }
         else
         {
            break;
         }
      }while (prompt.indexOf(systemPrompt[0])<0);
   }
    // Other devices get a single wait for any of the command prompts.
    if(!isLayer2Plus)
        appendMessage(telnet.waitfor(Command.L2_COMMAND_PROMPTS));
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());
   }
}

// Shows system information on 8300 series switches, paging past the "Press" prompt
public void l2ShowSystem8300() throws Exception {
   try {
      String information = telnet.send("","Press",false);
      // The logged slice ends at the last "Press", so the paging prompt itself is left out; a
      // reply without "Press" makes substring throw, which the catch reports.
      information = information.substring(information.indexOf(""),information.lastIndexOf("Press"));
      appendMessage(information);
      // A newline answers the paging prompt and the rest is read up to a command prompt.
      telnet.send("\n");
      information = telnet.waitfor(Command.L2_COMMAND_PROMPTS);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());
   }
}

// Shows system information on 9410 series switches, paging past the "Press" prompt
public void l2ShowSystem9410() throws Exception {
   // Same exchange as l2ShowSystem8300: one page is logged up to its paging prompt, then a newline
   // fetches the rest up to a command prompt.
   try {
      String information = telnet.send("","Press",false);
      information = information.substring(information.indexOf(""),information.lastIndexOf("Press"));
      appendMessage(information);
      telnet.send("\n");
      information = telnet.waitfor(Command.L2_COMMAND_PROMPTS);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());
   }
}

// Shows firmware information on 9700 series switches
public void l2ShowSystem9700() throws Exception {
   // Sends the firmware command and a newline, then waits for any of three prompts; a null result
   // ends the method silently, otherwise the part from "Box" onward is logged.
   try {
      String information = telnet.send("show firmware information");
      
      telnet.send("\n");
      String[] cmdprompts = {"","",""};
      information = telnet.waitfor(cmdprompts);
      if(information == null) return;
      information = information.substring(information.indexOf("Box"),information.indexOf(""));
      appendMessage(information);
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());   
   }
}

// Shows system information on 9000 series switches
public void l2ShowSystem9000() throws Exception {
   // Reads one page up to the paging prompt, logs it, and answers with a newline before reading to
   // a command prompt.
   try {
      String information = telnet.send("","Press",false);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
      appendMessage(information);
      telnet.send("\n");
      information = telnet.waitfor(Command.L2_COMMAND_PROMPTS);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());   
   }
}
// Shows system information on 8 POE series switches
public void l2ShowSystem8POE() throws Exception {
   // Same paging exchange as l2ShowSystem9000.
   try {
      String information = telnet.send("","Press",false);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
      appendMessage(information);
      telnet.send("\n");
      information = telnet.waitfor(Command.L2_COMMAND_PROMPTS);
      information = information.substring(information.indexOf(""),information.lastIndexOf(""));
   }catch(Exception eX){
     appendMessage(eX.getMessage());
     throw new Exception(eX.getMessage());
   }
}


/**
 * Restarts a layer-2 switch from its CLI: leaves a menu first when isMenuPrompt() is true, sends
 * "restart switch", logs the prompt that follows, and when it holds the third entry of
 * L2_LOAD_PROMPTS answers it and logs the answer. Any failure is reported only as "Unable to
 * Reboot the device".
 */
public void l2Reboot() throws Exception {
   try {
    if(isMenuPrompt()) {
       telnet.send("",Command.L2_COMMAND_PROMPTS,false);
    }

   telnet.send("restart switch");
   String message = telnet.waitfor(L2_LOAD_PROMPTS);
   appendMessage("\n"+message);
   if(message.indexOf(L2_LOAD_PROMPTS[2])>=0 ){
      telnet.send("");
      appendMessage(" Yes ");
   }

   }catch (Exception eX){
     throw new Exception("Unable to Reboot the device");
   }
}

/**
 * Sends "reboot", waits for any of the confirmation texts in rebootMsg, answers with the send that
 * adds no newline, and logs the question with " Yes". Failures are reported with a fixed message.
 */
public void l2Reboot9700() throws Exception
{
   try {

    telnet.send("reboot");
    String[] rebootMsg = {"","","",""};
    String message = telnet.waitfor(rebootMsg);
    telnet.send("",false);
    appendMessage("\n"+message+" Yes" );
    rebootMsg = null;
   }catch (Exception eX){
     throw new Exception("Unable to Reboot the device");
   }

}

/**
 * Sends "reload" and answers its confirmation; when that prompt mentions saving, a second prompt
 * from the same list is awaited and answered too. The method returns only after a 1.2 s pause.
 */
public void l2Reboot8000S() throws Exception
{
   try {

    telnet.send("reload");
    String[] reloadMsg = {"you want to continue ?",""};
    String message = telnet.waitfor(reloadMsg);
    telnet.send("",false);
    appendMessage(message+" "+"");
    if(message.indexOf("save")>=0) {
      message = telnet.waitfor(reloadMsg);
      telnet.send("",false);
      appendMessage("\n"+message+" "+"");
    }
    reloadMsg = null;
    Thread.sleep(1200);
   }catch (Exception eX){
     throw new Exception("Unable to Reboot the device");
   }

}

/**
 * Loads through the interactive TFTP dialog: the type is config or image, the server and file name
 * are typed at their prompts with a 300 ms pause before the name, and the final prompt decides the
 * outcome. An image load needs L2_LOAD_PROMPTS[0] in it and a config load needs entry 4 or 6; any
 * failure, these checks included, logs "Unable to load file" and throws "Loading failed".
 */
public void l2Load8000(String strFilename, String strServer, boolean isConfig) throws Exception {
   try {
      if(isConfig)
        telnet.send("load method=tftp type=config");
      else
        telnet.send("load method=tftp type=image");
      appendMessage("\n"+telnet.waitfor("IP Address :"));
      telnet.send(strServer);
      appendMessage(telnet.waitfor("File name :"));
      Thread.sleep(300);
      telnet.send(strFilename);
      String prompt = telnet.waitfor(L2_LOAD_PROMPTS);
      appendMessage(prompt);
      telnet.send("\n");
      if (!isConfig && prompt.indexOf(L2_LOAD_PROMPTS[0]) < 0)
        throw new Exception ("Upgrade Loading failed");
      else if(isConfig && prompt.indexOf(L2_LOAD_PROMPTS[4]) < 0 && (isConfig && prompt.indexOf(L2_LOAD_PROMPTS[6]) < 0))
        throw new Exception ("Config Loading failed");

   }catch (Exception eX){
     appendMessage("Unable to load file");
     throw new Exception("Loading failed");
   }


}


public void l2Load9700(String strFilename, String strServer, boolean isConfig) throws Exception {
   String msg = null;
   String downloadCommand = null;
   int delay = 0;

   try {
    // Images use firmware_fromTFTP and configs cfg_fromTFTP, giving e.g. "download cfg_fromTFTP
    // srv a.cfg".
    downloadCommand = !isConfig ? "firmware_fromTFTP" : "cfg_fromTFTP";
    delay = !isConfig ? 8 : 3;

      downloadCommand = "download "+downloadCommand+" "+strServer+" "+strFilename;

      telnet.send("\n");
      // A newline first brings up one of the prompts in this array before the download command is
      // sent.
      String[] prompt = {"",""};
      msg = telnet.waitfor(prompt);

      telnet.send(downloadCommand);

      while(true) {
         msg = telnet.waitfor("#");
         appendMessage("\n"+msg);
         // Replies are read up to each '#' and logged; "fail", "Invalid" or "not found!" at any
         // index above 0 fails, while a match at index 0 is not counted.
         if(msg.indexOf("fail")>0)
            throw new Exception("Unable to load file.");
         else if (msg.indexOf("Invalid")>0)
            throw new Exception("Invalid file!");
         else if (msg.indexOf("not found!")>0)
            throw new Exception("File not found!");
            
         // Config loads end once "Done" comes after "load configuration": both missing keeps
         // waiting (-1 < -1 and -1 > -1 are false), "Done" alone at 40 finishes (-1 < 40), and
         // "load configuration" at 5 with no "Done" fails (5 > -1).
         if(isConfig) {
            if(msg.indexOf("load configuration")<msg.lastIndexOf("Done"))
               break;
            if(msg.indexOf("load configuration")>msg.lastIndexOf("Done"))
               throw new Exception("Unable to load file.");
            else
                continue;
         } else {
            // Image loads end once "programming flash" appears; if that chunk has no '#' yet, one
            // more wait reads up to it so the session ends at the prompt.
            if(msg.indexOf("programming flash")>0 && msg.indexOf("#")<0) {
               msg = telnet.waitfor("#");
               break;
            }
            else if(msg.indexOf("programming flash")>0 && msg.indexOf("#")>0)
               break;
         }
      }

      // Only image loads reboot the device, through l2Reboot9700.
      if(!isConfig)
        l2Reboot9700();


   }catch (Exception eX){
   appendMessage(eX.getMessage());
     throw new Exception("Loading failed");
   }

}

// Reboots a 9000 series switch through its menu interface.
public void reboot9000() throws Exception
{
// Reboots through the menu. The socket timeout is raised to 120 s first, so each wait may last
// that long. Every menu key is sent and its screen read and logged with the chosen command text,
// then the final questions are answered. telnet is set to null on success and on failure, so a new
// connect() is needed afterwards.
try {
   String[] finalRebootCommand = {"",""};
   String[] menuRebootCommand  = {"",""};

   String message = "";
   telnet.setTimeout(120000);

   for(int i=0;i<menuRebootCommand.length; i++) {
       message = telnet.send(menuRebootCommand[i],false);
       message = telnet.waitfor("Command>");
       // Partial screens are handled by waiting again until both markers are present.
       while(true) {
          if(message.indexOf("Command>")<0 || message.indexOf("")<0) {
             message = telnet.waitfor("Command>");
             continue;
          } else {
            break;
          }
       }
       message = message.substring(message.indexOf(""));
       message = message + " "+finalRebootCommand[i];
       appendMessage("\n"+message.trim());
    }

   telnet.send("",false);
   message = telnet.waitfor("for No");
   Thread.sleep(1000);
   telnet.send("",false);
   appendMessage("\n"+message+" "+"");

   message = telnet.waitfor("In Process");
   appendMessage("\n"+message.substring(message.indexOf("")));
   telnet.send("\n\n");
   telnet = null;

   } catch(Exception e) {
     telnet = null;
     throw new Exception("Rebooting failed");
   }
}

// Enters the TFTP server and file name through the device menu.
private void l2Load(String strFilename, String strServer) throws Exception
{
   // Drives the load menu of menu-based layer-2 devices: clears the log, opens "menu", picks
   // entries 5, 9, 2 and 1 at each "Enter your selection?" prompt, and logs each screen. It then
   // answers the TFTP server and remote file name prompts, pausing 200 ms after each; a missing
   // prompt logs the screen and throws. The catch logs the last screen and rethrows the same
   // exception.
   String prompt = "";
   clearMessage();
      String [] menuLoadCommand = {"5","9","2","1"};
   try {
    telnet.send("menu");
    for(int i=0;i<menuLoadCommand.length; i++) {
        prompt = telnet.waitfor("Enter your selection?");
        telnet.send(menuLoadCommand[i],false);
        Thread.sleep(30);
        // Each screen is logged from its banner to the selection prompt; the second banner
        // spelling is tried when the first is absent, and when neither is found substring throws
        // and the method fails.
        try {
            prompt = prompt.substring(
                        prompt.indexOf("Allied Telesyn"),
                        prompt.indexOf("Enter your selection"));
        }
        catch (StringIndexOutOfBoundsException ex1)
        {
            prompt = prompt.substring(
                        prompt.indexOf("Allied Telesis"),
                        prompt.indexOf("Enter your selection"));
        }

        appendMessage("\n"+prompt.trim() + "\nEnter your selection? "+menuLoadCommand[i]);
    }

    prompt = telnet.waitfor("TFTP Server IP Address");
    if(prompt.indexOf("TFTP Server IP Address")>=0 ) {
       telnet.send(strServer);
       Thread.sleep(200);
      appendMessage("\nTFTP Server IP Address : "+strServer);
      prompt = telnet.waitfor("Remote File name");
      if(prompt.indexOf("Remote File name")>=0 ) {

        telnet.send(strFilename);
        Thread.sleep(200);
         appendMessage("\nRemote File name : "+strFilename);
      } else {
        appendMessage("\n"+prompt);
        throw new Exception("Failed to enter Filename");
      }
    } else {
       appendMessage("\n"+prompt);
       throw new Exception("Failed to enter Ip address");
    }

   }catch (Exception ex ) {
     appendMessage("\n"+prompt);
     throw ex;
   }
}

/**
 * Starts a layer-2 load either with the CLI load command or, depending on the family, through the
 * menu dialog of l2Load(filename, server) followed by a 6 s pause. After another 500 ms it waits
 * for L2PLUS_LOAD_PROMPTS: entry 2 is answered, entries 3 and 7 mean failure, and anything else is
 * taken as started. Every failure is reported as "Loading failed".
 */
public void l2Load(String strFilename, String strServer, String strDestFilename) throws Exception {

   try {
     // Server "srv", file "a.img" and destination "b.img" give "load method=tftp server=srv
     // file=a.img destfile=b.img".
     String strLoadCmd = "load method=tftp server=<server> file=<sourcefile> destfile=<destfile>"
                .replaceAll("<server>", strServer)
                .replaceAll("<sourcefile>", strFilename)
                .replaceAll("<destfile>", strDestFilename);

     // A null family makes toUpperCase throw, which the catch turns into "Loading failed".
     String strFamily = getFamily().toUpperCase();
   if(!strFamily.equals("") && !strFamily.equals("") )
        telnet.send(strLoadCmd);
   else {
         l2Load(strFilename,strServer);
        Thread.sleep(6000);
    }
      Thread.sleep(500);
      String prompt = telnet.waitfor(L2PLUS_LOAD_PROMPTS);
      appendMessage(prompt);
      if(prompt.indexOf(L2PLUS_LOAD_PROMPTS[2])>=0 )
      {
         telnet.send("");
         appendMessage("");
      }
      else if(prompt.indexOf(L2PLUS_LOAD_PROMPTS[3])>=0 || prompt.indexOf(L2PLUS_LOAD_PROMPTS[7])>=0)
      {
         throw new Exception("Loading failed");
      }
   }catch (Exception eX){
     throw new Exception("Loading failed");
   }

}

/**
 * Loads a config over TFTP with the copy command. For a startup config the running config is saved
 * first, then the copy into startup-config is sent and its overwrite question answered; otherwise
 * the file goes into running-config. Either way the reply up to '#' must contain "successful".
 */
public void l2LoadConfig8000S(String strFilename, String strServer, boolean copyAsStartupConfig) throws Exception {

   try {
      String result = "";

      if(copyAsStartupConfig) {
         // Save the running-config to startup-config first
         l2SaveConfig8000S();

         String copyStartupConfigCmd = "copy tftp://<server>/< file> startup-config".replaceAll("<server>", strServer)
                                        .replaceAll("< file>", strFilename);
         telnet.send(copyStartupConfigCmd);

         String[] saveMsg = {"[startup-config] ?","press any key for no"};
         result      = telnet.waitfor(saveMsg);
         telnet.send("",false);
         appendMessage(result+" "+"");

         saveMsg = null;
      }
      else {
         String copyRunningConfigCmd = "copy tftp://<server>/< file> running-config".replaceAll("<server>", strServer)
                                         .replaceAll("< file>", strFilename);
         telnet.send(copyRunningConfigCmd);
      }

      result = telnet.waitfor("#");
      appendMessage(result);
      if(result.indexOf("successful")<0)
         throw new Exception("Loading failed");

   }catch (Exception eX){
     throw new Exception("Loading failed");
   }
 }

/**
 * Copies running-config to startup-config, answers the overwrite question, and logs the reply up
 * to '#'. Failures use the load error text, matching the two load methods that call this first.
 */
public void l2SaveConfig8000S() throws Exception {
   try {

      String result = "";

      telnet.send("copy running-config startup-config");

      String[] saveMsg = {"[startup-config] ?","press any key for no"};
      result = telnet.waitfor(saveMsg);

      telnet.send("",false);
      saveMsg = null;

      result = telnet.waitfor("#");
      appendMessage(result);

   }catch (Exception eX){
     throw new Exception("Loading failed");
   }
}


/**
 * Upgrades by copy commands: saves the config, copies an optional boot file and then the image,
 * each needing "successful" in the reply up to '#', chooses the image to boot from "show bootvar",
 * and reboots through l2Reboot8000S. Every failure, the reboot step included, ends as "Loading
 * failed".
 */
public void l2Load8000S(String strFilename, String strServer, String strBootFilename) throws Exception {

   try {
      // The boot firmware (if given) is loaded before the image

      String result = "";

      l2SaveConfig8000S();

      // A null or empty boot file name skips the boot copy.
      if(strBootFilename != null && strBootFilename.length()!= 0) {
        String bootCopyCmd = "copy tftp://<server>/< file> boot".replaceAll("<server>", strServer).replaceAll("< file>", strBootFilename);

        telnet.send(bootCopyCmd);

        Thread.sleep(500);

        result = telnet.waitfor("#");
        appendMessage(result);
        if(result.indexOf("successful")<0)
          throw new Exception("Loading failed");
      }

      String imageCopyCmd = "copy tftp://<server>/< file> image".replaceAll("<server>", strServer).replaceAll("< file>", strFilename);

      telnet.send(imageCopyCmd);

      Thread.sleep(500);

      result = telnet.waitfor("#");
      appendMessage(result);
      if(result.indexOf("successful")<0)
        throw new Exception("Loading failed");

      telnet.send("show bootvar");
      result = telnet.waitfor("#");
      appendMessage(result);
      result = result.toLowerCase();
      // With the output lower-cased, image-2 is chosen when the first "not active" comes after
      // "image-2", otherwise image-1: "image-1 active, image-2 not active" gives the larger index,
      // so image-2; "image-1 not active, image-2 active" gives the smaller, so image-1. When
      // "image-2" is absent its index is -1 and any "not active" selects image-2.
      if(result.indexOf("not active")>result.indexOf("image-2")) {
         telnet.send("boot system <active_image>".replaceAll("<active_image>", "image-2"));
      } else {
         telnet.send("boot system <active_image>".replaceAll("<active_image>", "image-1"));
      }


      result = telnet.waitfor("#");
      appendMessage(result);

      // do reboot
      l2Reboot8000S();

   }catch (Exception eX){
     throw new Exception("Loading failed");    
   }
}

/**
 * Loads a config file with the CLI load command, using the lower-cased name as both source and
 * destination. It waits for a config-check prompt, sends a newline, waits again, logs both parts,
 * and fails when L2_CONFIGCHECK_PROMPTS[1] appears in either.
 */
public void l2LoadConfig(String strFilename, String strServer) throws Exception {

   try {
      strFilename = strFilename.toLowerCase();
      String strLoadCmd = "load method=tftp server=<server> file=<sourcefile> destfile=<destfile>"
                .replaceAll("<server>", strServer)
                .replaceAll("<sourcefile>", strFilename)
                .replaceAll("<destfile>", strFilename);
        telnet.send(strLoadCmd);

      Thread.sleep(500);
      String prompt = telnet.waitfor(L2_CONFIGCHECK_PROMPTS);
      telnet.send("\n");
      prompt = prompt+telnet.waitfor(L2_CONFIGCHECK_PROMPTS);
      appendMessage(prompt);
      if(prompt.indexOf(L2_CONFIGCHECK_PROMPTS[1])>=0 ) {
          throw new Exception("Loading Config failed");
      }

   }catch (Exception eX){
     throw new Exception("Loading Config failed");
   }

}

/**
 * Makes a stored config the boot config with "set config=<name>", using the same two-step
 * config-check wait as l2LoadConfig, then waits for L2_CONFIG_PROMPTS and answers when entry 1
 * appears. All failures read "Set Config failed".
 */
public void l2SetConfig(String strFilename) throws Exception {

   try {
      strFilename = strFilename.toLowerCase();
      String strSetCmd = "set config=<sourcefile>".replaceAll("<sourcefile>", strFilename);
        telnet.send(strSetCmd);

      Thread.sleep(500);
      String prompt = telnet.waitfor(L2_CONFIGCHECK_PROMPTS);
      telnet.send("\n");
      prompt = prompt+telnet.waitfor(L2_CONFIGCHECK_PROMPTS);
      appendMessage(prompt);
      if(prompt.indexOf(L2_CONFIGCHECK_PROMPTS[1])>=0 ) {
          throw new Exception("Loading Config failed");
      }
     prompt = telnet.waitfor(L2_CONFIG_PROMPTS);
      if(prompt.indexOf(L2_CONFIG_PROMPTS[1])>=0 ) {
          telnet.send("");
          prompt = prompt+"";
      }
      appendMessage(prompt);


   }catch (Exception eX){
     throw new Exception("Set Config failed");
   }

}

// Reboots an 8300 series switch through its menu interface.
public void l2Reboot8300() throws Exception
{
// Reboots through the command menu: waits for the first "Command>", raises the socket timeout to
// 120 s, walks the menu keys, answers the "Select reboot option" and "Are you sure" questions, and
// logs each screen with the answer given. telnet is set to null afterwards on success and on
// failure, so reconnect before the next command.
try {
   String[] finalRebootCommand = {"",""};
   String[] menuRebootCommand  = {"",""};

   String message = "";
   telnet.waitfor("Command>");
   telnet.setTimeout(120000);

   for(int i=0;i<menuRebootCommand.length; i++) {
       message = telnet.send(menuRebootCommand[i],"Command>",false);
       message = message.substring(message.indexOf(""));
       message = message + " "+finalRebootCommand[i];
       appendMessage("\n"+message.trim());
    }

   String[] optionMsg = {"Select reboot option","","Normal"};
   telnet.send("",false);
   message = telnet.waitfor(optionMsg);
   // A one-second pause separates the option screen from the answer.
   Thread.sleep(1000);

   telnet.send("",false);
   appendMessage("\n"+message+" "+"");

   message = telnet.waitfor("Command>");
   appendMessage("\n"+message.substring(message.indexOf(""))+" "+"");

   optionMsg = null;

   String[] rebootMsg = {"Are you sure","","Yes"};
   telnet.send("",false);

   message = telnet.waitfor(rebootMsg);

   telnet.send("",false);
   appendMessage("\n"+message+" "+"Yes");

   message = telnet.waitfor("Command>");
   appendMessage("\n"+message.substring(message.indexOf("")));

   rebootMsg = null;
   telnet.send("\n\n");
   telnet = null;

   } catch(Exception e) {
     telnet = null;
     throw new Exception("Rebooting failed");
   }
}

// Reboots a 9410 series switch through its menu interface.
public void l2Reboot9410() throws Exception
{
// Same menu reboot sequence as l2Reboot8300, including the 120 s timeout and dropping the session
// at the end.
try {
   String[] finalRebootCommand = {"",""};
   String[] menuRebootCommand  = {"",""};

   String message = "";
   telnet.waitfor("Command>");
   telnet.setTimeout(120000);

   for(int i=0;i<menuRebootCommand.length; i++) {
       message = telnet.send(menuRebootCommand[i],"Command>",false);
       message = message.substring(message.indexOf(""));
       message = message + " "+finalRebootCommand[i];
       appendMessage("\n"+message.trim());
    }

   String[] optionMsg = {"Select reboot option","","Normal"};
   telnet.send("",false);
   message = telnet.waitfor(optionMsg);
   Thread.sleep(1000);

   telnet.send("",false);
   appendMessage("\n"+message+" "+"");

   message = telnet.waitfor("Command>");
   appendMessage("\n"+message.substring(message.indexOf(""))+" "+"");

   optionMsg = null;

   String[] rebootMsg = {"Are you sure","","Yes"};
   telnet.send("",false);

   message = telnet.waitfor(rebootMsg);

   telnet.send("",false);
   appendMessage("\n"+message+" "+"Yes");

   message = telnet.waitfor("Command>");
   appendMessage("\n"+message.substring(message.indexOf("")));

   rebootMsg = null;
   telnet.send("\n\n");
   telnet = null;

   } catch(Exception e) {
     telnet = null;
     throw new Exception("Rebooting failed");
   }
}

// Downloads a software image or config file to an 8300 series switch
// through its menu interface.
public void l2Load8300(String strFilename, String strServer, boolean bConfig)
           throws Exception
{
// Downloads through the menu: picks the key sequence for a config or an image, walks it, fills the
// TFTP server and file name fields, starts the download and reads the result. resultMessage
// entries 0 to 2 mean failure and any other match counts as success; a config download then waits
// for the "press any key" screen. telnet is set to null on every exit.
try {
   String[] finalLoadCommand = {"","","",""};
   String[] menuLoadCommand  = {"","","",""};

    String[] finalConfigCommand = {"","","",""};
    String[] menuConfigCommand  = {"","","",""};

//change command
   String [] finalCommand = null;
   String [] menuCommand = null;

   if(bConfig)
   {
      finalCommand = finalConfigCommand;
      menuCommand = menuConfigCommand;
   }
   else
   {
      finalCommand = finalLoadCommand;
      menuCommand = menuLoadCommand;
   }

   String message = "";

   String[] resultMessage = {"Connection timeout", "","Loader","complete"};

   for(int i=0;i<menuCommand.length; i++)
    {
      message = telnet.send(menuCommand[i],"Command>",false);
      message = message.substring(message.indexOf(""));
      message = message + " "+finalCommand[i];
      appendMessage("\n"+message.trim());
    }

      telnet.send("",false);

      final String[] serverCommand = {"Enter IP address of TFTP server","Command"};
      message = telnet.waitfor(serverCommand);
      // Retries until the server-address prompt shows: at a "Command" screen the field key is sent
      // again, otherwise a newline, and the next screen is read.
      for(;;) {
         if(message.indexOf(serverCommand[0]) >=0 )
            { break; }
         else if(message.indexOf(serverCommand[1]) >=0 )
            { telnet.send("",false); }
         else
               { telnet.send("\n",false); }

         message = telnet.waitfor(serverCommand);
      }

       telnet.send(strServer);
      appendMessage("Enter IP address of TFTP server> "+strServer);

      // After the address, a newline is sent only when the reply did not already return to a
      // "Command" screen.
      final String[] serverPrompt = {strServer,"Command"};
      message = telnet.waitfor(serverPrompt);
      if(message.indexOf(serverPrompt[1])<0 ) {
         telnet.send("\n");
      }


   telnet.send("",false);

      final String[] filenameCommand = {"Enter file name","Command"};
      message = telnet.waitfor(filenameCommand);
      appendMessage("Command> F");
      for(;;) {
         if(message.indexOf(filenameCommand[0]) >=0 ) {
            // The name is typed one character at a time after an 800 ms pause instead of in one
            // send.
            Thread.sleep(800);
            for(int i=0; i< strFilename.length(); i++)
             {
               telnet.send(strFilename.substring(i,i+1),false);
             }

            final String[] filenamePrompt = {strFilename,"Command"};

            telnet.send("\n");

            message = telnet.waitfor(filenamePrompt);

            // re-check the current response without waiting again
            if(message.indexOf(""+strFilename)>=0 )
              {
                // A reply echoing the name gets another newline, and a reply at a "Command" screen
                // gets nothing; both are re-examined from the top without a new read, where the
                // name prompt retypes the name and a "Command" screen resends the key. Any other
                // reply gets a newline and ends the loop.
                telnet.send("\n");
                continue;
              }
            if(message.indexOf(filenamePrompt[1])>=0 )
              {
                continue;
              }
            telnet.send("\n");
            break;
         } else if(message.indexOf(filenameCommand[1]) >=0 ) {
            telnet.send("",false);
         } else {
               telnet.send("\n",false);
         }
         message = telnet.waitfor(filenameCommand);
      }

      appendMessage("Enter file name> "+strFilename);

      Thread.sleep(800);

      String loadStr = "";
      // create command to retrieve download file or config file
      if(bConfig)
         loadStr = "";
      else
         loadStr = "";

      // Starts the download and waits until the screen shows the download question or one of the
      // next two markers; at a "Command" screen the start key is sent again, otherwise a newline.
      final String[] checkStr = {"Download file","","Yes","Command"};
      telnet.send(loadStr,false);
      message = telnet.waitfor(checkStr);
      appendMessage("Command> "+loadStr);

      for(;;) {
         if(message.indexOf(checkStr[0]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[1]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[2]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[3]) >=0 )
            { telnet.send(loadStr,false); }
         else
               { telnet.send("\n"); }

         message = telnet.waitfor(checkStr);
      }

      telnet.send("",false);
      appendMessage("Download file (Y/N)> Y");

      message = telnet.waitfor(resultMessage);
      message = message.substring(message.indexOf(""));
      appendMessage(message.trim());

      // Connection timeout, the second marker and "Loader" mean failure; only another match, such
      // as "complete", counts as success.
      if(message.indexOf(resultMessage[0])>=0 || message.indexOf(resultMessage[1])>=0 || message.indexOf(resultMessage[2])>=0)
      {
         telnet = null;
         throw new Exception("Loading failed");
      } else {
         if(bConfig){
            message = telnet.waitfor("press any key");
            telnet.send("\n");
            appendMessage(message.trim());
         }

         telnet = null;
         return;
      }


  } catch(Exception eX)  {
     telnet = null;
     throw new Exception("Loading failed");
  }
}

// Downloads a software image or config file to a 9000 series switch
// through its menu interface.
public void l2Load9000(String strFilename, String strServer, boolean bConfig)
           throws Exception
{
// Menu-driven download like l2Load8300, but each menu step must show its expected screen title,
// serverCommand[i], together with "Command>" before the next key is sent, so the menu key arrays
// must not be longer than serverCommand. The fixed waits are long: 8 s pauses around the server
// and file fields and 1 s per typed character, so a 12-character name adds 12 s.
try {
   String[] finalLoadCommand = {"","",""};
   String[] menuLoadCommand  = {"","",""};

    String[] finalConfigCommand = {"","",""};
    String[] menuConfigCommand  = {"","",""};

//change command
   String [] finalCommand = null;
   String [] menuCommand = null;

   String[] serverComm = {"[U]pgrade","Software Upgrade",""};
   String[] serverConf = {"[U]pgrade","FTP Configuration",""};

   String[] serverCommand = new String[0];

   if(bConfig)
   {
      finalCommand = finalConfigCommand;
      menuCommand = menuConfigCommand;
      serverCommand = serverConf;
   }
   else {
      finalCommand = finalLoadCommand;
      menuCommand = menuLoadCommand;
      serverCommand = serverComm;
   }

   String message = "";

   String[] resultMessage = {"Connection timeout", "","Loader","complete"};

   telnet.send("\n");
   telnet.waitfor("Command>");

      for(int i=0;i<menuCommand.length; i++)
      {
         message = telnet.send(menuCommand[i],false);
         message = telnet.waitfor(serverCommand);
         for (;;) {
            // A screen without its title but with "Command>" gets the key again, one without
            // "Command>" gets a newline, and the screen is read again.
            if(message.indexOf(serverCommand[i]) >=0 && message.indexOf("Command>")>=0) { break;}
            else if(message.indexOf("Command>")>= 0) telnet.send(menuCommand[i],false);
            else telnet.send("\n",false);

            message = telnet.waitfor("Command>");
         }
         message = message.substring(message.indexOf(""));
         message = message + " "+finalCommand[i];
         appendMessage("\n"+message.trim());
      }

      telnet.send("",false);

      final String[] sc = {"Enter IP address of TFTP server"};
      message = telnet.waitfor(sc);
      telnet.send(strServer);
      appendMessage("Enter IP address of TFTP server> "+strServer);

      final String[] serverPrompt = {"Command>"};
      telnet.send("\n");
      message = telnet.waitfor(serverPrompt);

      Thread.sleep(8000);

      telnet.send("",false);

      final String[] filenameCommand = {"Enter file name"};


      Thread.sleep(8000);

      message = telnet.waitfor(filenameCommand);
      appendMessage("Command> F");

      for(int i=0; i< strFilename.length(); i++)
       {
         telnet.send(strFilename.substring(i,i+1),false);
         Thread.sleep(1000);
       }

      final String[] filenamePrompt = {strFilename,"Command>"};

      telnet.send("\n");
      message = telnet.waitfor("Enter the character in square brackets to select option");

      if(message.indexOf(""+strFilename)>=0 )
        {
        }
      if(message.indexOf(filenamePrompt[1])>=0 )
        {
       }

      appendMessage("Enter file name> "+strFilename);

      Thread.sleep(8000);

      String loadStr = "";
      // create command to retrieve download file or config file
      if(bConfig)
         loadStr = "";
      else
         loadStr = "";

      final String[] checkStr = {"Download file","","Yes"};
      telnet.send(loadStr,false);
      message = telnet.waitfor(checkStr);
      appendMessage("Command> "+loadStr);

      for(;;) {
         if(message.indexOf(checkStr[0]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[1]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[2]) >=0 )
            { break; }
         else if(message.indexOf("Command") >=0 )
            { telnet.send("\n"); }
         else
               { telnet.send("\n"); }

         message = telnet.waitfor(checkStr);
      }

      telnet.send("",false);
      appendMessage("Download file (Y/N)> Y");

      message = telnet.waitfor(resultMessage);
      // On a failure marker the error screen is dismissed with a newline and the menu prompt
      // awaited before the failure is logged and thrown.
      if(message.indexOf(resultMessage[0])>=0 || message.indexOf(resultMessage[1])>=0 || message.indexOf(resultMessage[2])>=0)
        {
           telnet.send("\n");
           telnet.waitfor("Command>");
           message = message.substring(message.indexOf(""));
        }
      appendMessage(message.trim());

      if(message.indexOf(resultMessage[0])>=0 || message.indexOf(resultMessage[1])>=0 || message.indexOf(resultMessage[2])>=0)
      {
         telnet = null;
         throw new Exception("Loading failed");
      } else {
         if(bConfig){
            message = telnet.waitfor("press any key");
            telnet.send("\n");
            appendMessage(message.trim());
         }
         telnet = null;
         return;
      }


  } catch(Exception eX)  {
     telnet = null;
     throw new Exception("Loading failed");
  }
}

// Downloads a software image or config file to an 8POE series switch
// through its menu interface.
public void l2Load8POE(String strFilename, String strServer, boolean bConfig)
           throws Exception
{
// Same dialog and timing as l2Load9000.
try {
   String[] finalLoadCommand = {"","",""};
   String[] menuLoadCommand  = {"","",""};

    String[] finalConfigCommand = {"","",""};
    String[] menuConfigCommand  = {"","",""};

//change command
   String [] finalCommand = null;
   String [] menuCommand = null;

   String[] serverComm = {"[U]pgrade","Software Upgrade",""};
   String[] serverConf = {"[U]pgrade","FTP Configuration",""};

   String[] serverCommand = new String[0];

   if(bConfig)
   {
      finalCommand = finalConfigCommand;
      menuCommand = menuConfigCommand;
      serverCommand = serverConf;
   }
   else {
      finalCommand = finalLoadCommand;
      menuCommand = menuLoadCommand;
      serverCommand = serverComm;
   }

   String message = "";

   String[] resultMessage = {"Connection timeout", "","Loader","complete"};

   telnet.send("\n");
   telnet.waitfor("Command>");

      for(int i=0;i<menuCommand.length; i++)
      {
         message = telnet.send(menuCommand[i],false);
         message = telnet.waitfor(serverCommand);
         for (;;) {
            if(message.indexOf(serverCommand[i]) >=0 && message.indexOf("Command>")>=0) { break;}
            else if(message.indexOf("Command>")>= 0) telnet.send(menuCommand[i],false);
            else telnet.send("\n",false);

            message = telnet.waitfor("Command>");
         }
         message = message.substring(message.indexOf(""));
         message = message + " "+finalCommand[i];
         appendMessage("\n"+message.trim());
      }

      telnet.send("",false);

      final String[] sc = {"Enter IP address of TFTP server"};
      message = telnet.waitfor(sc);
      telnet.send(strServer);
      appendMessage("Enter IP address of TFTP server> "+strServer);

      final String[] serverPrompt = {"Command>"};
      telnet.send("\n");
      message = telnet.waitfor(serverPrompt);

      Thread.sleep(8000);

      telnet.send("",false);

      final String[] filenameCommand = {"Enter file name"};


      Thread.sleep(8000);

      message = telnet.waitfor(filenameCommand);
      appendMessage("Command> F");

      for(int i=0; i< strFilename.length(); i++)
       {
         telnet.send(strFilename.substring(i,i+1),false);
         Thread.sleep(1000);
       }

      final String[] filenamePrompt = {strFilename,"Command>"};

      telnet.send("\n");
      message = telnet.waitfor("Enter the character in square brackets to select option");

      if(message.indexOf(""+strFilename)>=0 )
        {
        }
      if(message.indexOf(filenamePrompt[1])>=0 )
        {
       }

      appendMessage("Enter file name> "+strFilename);

      Thread.sleep(8000);

      String loadStr = "";
      // create command to retrieve download file or config file
      if(bConfig)
         loadStr = "";
      else
         loadStr = "";

      final String[] checkStr = {"Download file","","Yes"};
      telnet.send(loadStr,false);
      message = telnet.waitfor(checkStr);
      appendMessage("Command> "+loadStr);

      for(;;) {
         if(message.indexOf(checkStr[0]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[1]) >=0 )
            { break; }
         else if(message.indexOf(checkStr[2]) >=0 )
            { break; }
         else if(message.indexOf("Command") >=0 )
            { telnet.send("\n"); }
         else
               { telnet.send("\n"); }

         message = telnet.waitfor(checkStr);
      }

      telnet.send("",false);
      appendMessage("Download file (Y/N)> Y");

      message = telnet.waitfor(resultMessage);
      if(message.indexOf(resultMessage[0])>=0 || message.indexOf(resultMessage[1])>=0 || message.indexOf(resultMessage[2])>=0)
        {
           telnet.send("\n");
           telnet.waitfor("Command>");
           message = message.substring(message.indexOf(""));
        }
      appendMessage(message.trim());

      if(message.indexOf(resultMessage[0])>=0 || message.indexOf(resultMessage[1])>=0 || message.indexOf(resultMessage[2])>=0)
      {
         telnet = null;
         throw new Exception("Loading failed");
      } else {
         if(bConfig){
            message = telnet.waitfor("press any key");
            telnet.send("\n");
            appendMessage(message.trim());
         }
         telnet = null;
         return;
      }


  } catch(Exception eX)  {
     telnet = null;
     throw new Exception("Loading failed");
  }
}


// Downloads a software image or config file to a 9410 series switch
// through its menu interface.
public void l2Load9410(String strFilename, String strServer, boolean bConfig) throws Exception
{
// Menu download with a short transcript: clears the log, walks four menu keys, enters server and
// file name with 6 s pauses, starts the download and reads the result. Failure names the first
// marker found, e.g. "Connection timeout" becomes "Connection timeout error" and "Loader" becomes
// "Loader error", while a marker already containing "error" is kept as is. Its catch leaves telnet
// unchanged; only the two result branches set it to null.
try {
   clearMessage();

   String prompt = null;
   String[] menuLoadCommand  = {"","","",""};
   String[] menuConfigLoadCommand = {"","","",""};

   if(bConfig)
     menuLoadCommand = menuConfigLoadCommand;

   for(int i=0;i<menuLoadCommand.length; i++) {
        prompt = telnet.waitfor("Command>");
        telnet.send(menuLoadCommand[i]);
        prompt = prompt.substring(prompt.indexOf(""),prompt.indexOf("")+6);
        appendMessage("\n"+prompt.trim() + "\nCommand> "+menuLoadCommand[i]);
    }
      telnet.waitfor("Enter IP address of TFTP server>");
      telnet.send(strServer);
      telnet.send("\n");

      appendMessage("\nEnter IP address of TFTP server> "+strServer);
      Thread.sleep(6000);
      prompt = telnet.waitfor("Command>");
      telnet.send("",false);

      appendMessage("\nCommand> F");
      prompt = telnet.waitfor("Enter file name>");
      telnet.send(strFilename);
      telnet.send("\n");

      appendMessage("\nEnter file name> "+strFilename);
      Thread.sleep(6000);
      prompt = telnet.waitfor("Command>");

      String loadStr = bConfig ? "" : "";
      telnet.send(loadStr,false);

      appendMessage("\nCommand> "+loadStr);
      final String[] checkStr = {"Download file","","Yes",
                    "Command"};
      prompt = telnet.waitfor(checkStr);
      for(;;) {
         if(prompt.indexOf(checkStr[0]) >=0 )
            {  break; }
         else if(prompt.indexOf(checkStr[1]) >=0 )
            {  break; }
         else if(prompt.indexOf(checkStr[2]) >=0 )
            {  break; }
         else if(prompt.indexOf(checkStr[3]) >=0 )
            {  telnet.send(loadStr,false); }
         else
           {  telnet.send("\n"); }

         prompt = telnet.waitfor(checkStr);
      }

      telnet.send("",false);
      appendMessage("Download file (Y/N)> Y");

      String[] resultMessage = {"Connection timeout", "",
                                "Loader","complete"};
      prompt = telnet.waitfor(resultMessage);
      prompt = prompt.substring(prompt.indexOf(""));
      if(prompt.indexOf(resultMessage[0])>=0 || prompt.indexOf(resultMessage[1])>=0 || prompt.indexOf(resultMessage[2])>=0) {

         String strError = null;
         strError = prompt.indexOf(resultMessage[0])>=0 ? resultMessage[0] :
                  prompt.indexOf(resultMessage[1])>=0 ? resultMessage[1] :
                  resultMessage[2];
         strError = strError.indexOf("error")>=0 ? strError : strError + " error";
         appendMessage("\n"+strError+", press any key to continue... \n");
         telnet = null;
         throw new Exception("Loading failed");

      } else {
         if(bConfig){
            prompt = telnet.waitfor("press any key");
            telnet.send("\n");
         }
         appendMessage("\nDownload completed!\n");
         telnet = null;
         return;
      }


  } catch(Exception e)  {
     throw new Exception("Loading failed");
  }
}

  /**
   * Enables a release license. Without a password the command carries the release and number, e.g.
   * "enable release=a.rel number=271". With a password, type "ANY" gives "enable release=ANY
   * password=<password>" and other types the full form; isAT9900s() devices switch to the
   * basepackage forms for types ANY and SPECIFIC. The listed errors end the wait as done, the
   * listed warnings mean keep reading, and other errors or warnings fail.
   */
  public void enable(String strFilename,
                     String strPassword,
                     String strNumber,
                     String strLicenseType
                     ) throws BadCommandException
  {
      try
      {
          String strEnableCmd = "";

          if (strPassword == null)
          {
              strEnableCmd = "enable release=<release> number=<number>".replaceAll("<release>", strFilename)
                                            .replaceAll("<number>",strNumber);
              if(isAT9900s())
                  strEnableCmd = "enable basepackage=<release> version=<number>".replaceAll("<release>", strFilename)
                                                       .replaceAll("<number>",strNumber);
          }
          else
          {
              // A null license type with a password makes equals throw, which ends as
              // BadCommandException.
              if (strLicenseType.equals("ANY")){
                  System.out.println("TRACE : License is any");
                  strEnableCmd = "enable release=ANY password=<password>".replaceAll("<password>", strPassword);
              }
              else
              {
                  strEnableCmd = "enable release=<release> password=<password> number=<number>".replaceAll("<release>", strFilename)
                                                         .replaceAll("<password>", strPassword)
                                                         .replaceAll("<number>", strNumber);
              }
              if(isAT9900s() && strLicenseType.equals("ANY"))
                  strEnableCmd = "enable basepackage=any pass=<password>".replaceAll("<password>", strPassword);
              else if(isAT9900s() && strLicenseType.equals("SPECIFIC"))
                  strEnableCmd = "enable basepackage=<release> password=<password> version=<number>".replaceAll("<release>", strFilename)
                                                         .replaceAll("<password>", strPassword)
                                                         .replaceAll("<number>", strNumber);
          }
          String strEnableInfo = telnet.send(strEnableCmd);
          next: while(true)
          {
              appendMessage(strEnableInfo);

              if (strEnableInfo.indexOf("Error (") >= 0)
              {
                  if (strEnableInfo.indexOf("Error (3049263):") >= 0
                      || strEnableInfo.indexOf("Error (3034293):") >= 0
                      || strEnableInfo.indexOf("Error (349263):") >= 0)
                  {

                      break next;
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }
              else if (strEnableInfo.indexOf("Warning (") >= 0)
              {

                  if (strEnableInfo.indexOf("Warning (2045302):") >= 0
                      || strEnableInfo.indexOf("Warning (245302):") >= 0
                      || strEnableInfo.indexOf("Warning (2045301):") >= 0
                      || strEnableInfo.indexOf("Warning (245301):") >= 0)
                  {

                      strEnableInfo = telnet.waitfor(">");
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }
              else if ((strEnableInfo.indexOf("Info (") >= 0)
              && (strEnableInfo.indexOf("Info (1049264):") >= 0
              || strEnableInfo.indexOf("Info (1034003):") >= 0
              || strEnableInfo.indexOf("Info (149264):") >= 0))
              {

                  break next;
              }
              else
              {

                  strEnableInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {
          throw new BadCommandException();
      }
  }

    public boolean isAnyLicenseEnabled() throws IOException {
        System.out.println("telnet.send show release");
        // The immediate reply to "show release" is replaced by the text read up to the next '>',
        // and only that text is searched; "any" and "ANY" match, other casings such as "Any" do
        // not.
        String strBuffer = telnet.send("show release");
        strBuffer = telnet.waitfor(">");
        System.out.println("strBuffer [" + strBuffer + "]");
        if (strBuffer.indexOf("any") == -1
            && strBuffer.indexOf("ANY") == -1)
        {
            return false;
        }
        return true;
    }

  /**
   * Enables a feature with its password; the four listed errors end the wait just as the listed
   * success Info codes do.
   */
  public void enable(String strFeature, String strPassword)
           throws BadCommandException
  {
      try
      {
          String strEnableCmd = "enable feature=<feature> password=<password>".replaceAll("<feature>",
                                                              strFeature)
                                                  .replaceAll("<password>",
                                                              strPassword);

          String strEnableInfo = telnet.send(strEnableCmd);
          next: while(true)
          {
              appendMessage(strEnableInfo);

              if (strEnableInfo.indexOf("Error (") >= 0)
              {
                  if (strEnableInfo.indexOf("Error (3049277):") >= 0
                      || strEnableInfo.indexOf("Error (349277):") >= 0
                      || strEnableInfo.indexOf("Error (3049275):") >= 0
                      || strEnableInfo.indexOf("Error (349275):") >= 0)
                  {

                      break next;
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }
              else if (strEnableInfo.indexOf("Warning (") >= 0)
              {

                  if (strEnableInfo.indexOf("Warning (2045302):") >= 0
                      || strEnableInfo.indexOf("Warning (245302):") >= 0
                      || strEnableInfo.indexOf("Warning (2045301):") >= 0
                      || strEnableInfo.indexOf("Warning (245301):") >= 0)
                  {

                      strEnableInfo = telnet.waitfor(">");
                  }
                  else
                  {
                      throw new BadCommandException();
                  }
              }
              else if ((strEnableInfo.indexOf("Info (") >= 0)
              && (strEnableInfo.indexOf("Info (1049003):") >= 0
              || strEnableInfo.indexOf("Info (1034003):") >= 0
              || strEnableInfo.indexOf("Info (149003):") >= 0))
              {

                  break next;
              }
              else
              {

                  strEnableInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {
          throw new BadCommandException();
      }
  }

  public void disableFeature(String strFeature)
           throws BadCommandException
  {
      try
      {

          // A feature the device does not report is left alone, so disabling an absent feature
          // returns without sending a command.
          if (isFeatureExist(strFeature) == false)
              return;

          String strDisableCmd = "disable feature=<feature>".replaceAll("<feature>",
                                                                strFeature);

          String strDisableInfo = telnet.send(strDisableCmd);
          next: while(true)
          {
              appendMessage(strDisableInfo);

              if (strDisableInfo.indexOf("Error (") != -1)
              {
                  if (strDisableInfo.indexOf("Error (3049277):") != -1
                      || strDisableInfo.indexOf("Error (349277):") != -1
                      || strDisableInfo.indexOf("Error (3049275):") != -1
                      || strDisableInfo.indexOf("Error (349275):") != -1)
                  {

                      break next;
                  }
                  else
                  {

                      throw new BadCommandException();
                  }
              }

              else if (strDisableInfo.indexOf("Warning (") != -1)
              {
                  if (strDisableInfo.indexOf("Warning (2045302):") > -1
                      || strDisableInfo.indexOf("Warning (245302):") > -1
                      || strDisableInfo.indexOf("Warning (2045301):") > -1
                      || strDisableInfo.indexOf("Warning (245301):") > -1)
                  {

                      strDisableInfo = telnet.waitfor(">");
                  }
                  else
                  {

                      throw new BadCommandException();
                  }
              }
              else if (strDisableInfo.indexOf("Info (") != -1
                        && (strDisableInfo.indexOf("Info (1049003):") != -1
                        || strDisableInfo.indexOf("Info (1034003):") != -1
                        || strDisableInfo.indexOf("Info (149003):") != -1))
                        {

                break next;
               }
              else
              {

                  strDisableInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

  /**
   * Asks the device about the feature: the listed not-found errors return false, a reply
   * containing "The Included features" returns true, the listed warnings keep reading, and other
   * errors or warnings fail.
   */
  private boolean isFeatureExist(String strFeature)
                 throws Exception
   {
      try
      {
          String strShowFeatureCmd = "show feature=<feature>".replaceAll("<feature>", strFeature);

          String strShowFeatureInfo = telnet.send(strShowFeatureCmd);
          next: while(true)
          {
              appendMessage(strShowFeatureInfo);

              if (strShowFeatureInfo.indexOf("Error (") != -1)
              {
                  if (strShowFeatureInfo.indexOf("Error (3049279):") != -1
                      || strShowFeatureInfo.indexOf("Error (349279):") != -1)
                  {

                      return false;
                  }
                  else
                  {

                      throw new BadCommandException();
                  }
              }

              else if (strShowFeatureInfo.indexOf("Warning (") != -1)
              {

                  if (strShowFeatureInfo.indexOf("Warning (2045302):") > -1
                      || strShowFeatureInfo.indexOf("Warning (245302):") > -1
                      || strShowFeatureInfo.indexOf("Warning (2045301):") > -1
                      || strShowFeatureInfo.indexOf("Warning (245301):") > -1)
                  {

                      strShowFeatureInfo = telnet.waitfor(">");
                  }
                  else
                  {

                      throw new BadCommandException();
                  }
              }
              else if (strShowFeatureInfo.indexOf("The Included features") != -1)
              {
                  return true;
              }
              else
              {

                  strShowFeatureInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {
          e.printStackTrace();
          throw new BadCommandException();
      }
  }


  public void enableGui(boolean isEnableGui) throws BadCommandException
  {
      try
      {

          // Only the first reply is logged and no marker is checked, so only a failure of the send
          // itself raises BadCommandException.
          if(isEnableGui)
              appendMessage(telnet.send("enable gui"));
          else
              appendMessage(telnet.send("disable gui"));


      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

 /**
  * True when the family equals one of the three compared values, false otherwise; a null family
  * throws NullPointerException here. Many command builders call this to choose between two command
  * syntaxes.
  */
 private boolean isAT9900s(){
 if(
   !getFamily().equals("") &&
   !getFamily().equals("")
   &&
   !getFamily().equals("")
   ){
   return false;
 }else{
   return true;
  }

 }


  private void checkFlashStatus() throws Exception {
    // Polls "show flash phy" every 5 s, logging each reply, until it reports "programming power
    // ..... off"; devices where isAT9900s() is true skip the check.
    if(isAT9900s()) return;
    String strFlashInfo = "";
    while(true) {
        strFlashInfo = telnet.send("show flash phy");
       
        appendMessage(strFlashInfo);

        if( strFlashInfo.indexOf("programming power ..... off") >-1){return;}
        else { Thread.sleep(5000); }
    }
  }

  private void checkSysrStatus() throws Exception {
    // Only models matched by isSwitchBlade() are polled: "show system sysr" is repeated every 5 s
    // until it reports no transfer in progress.
    if(!isSwitchBlade()) return;
    String strSysrInfo = "";
    while(true) {
      strSysrInfo = telnet.send("show system sysr");
      
      appendMessage(strSysrInfo);
      if(strSysrInfo.indexOf("Transfer in Progress ................. No")!=-1) break;
      else { Thread.sleep(5000); }

    }
  }



  public void resetGui() throws BadCommandException
  {
      try
      {
          // The GUI is reset only after flash programming and sysr transfers are idle; error
          // 3093280 is accepted as done, and the listed Info codes end the wait.
          checkFlashStatus();
          checkSysrStatus();
          String strResetGuiInfo = telnet.send("reset gui");

          next: while(true)
          {
              appendMessage(strResetGuiInfo);

              if (strResetGuiInfo.indexOf("Error (") != -1)
              {
                  if (strResetGuiInfo.indexOf("Error (3093280):") > -1)
                  {

                      break next;
                  }
                  else
                  {

                      throw new BadCommandException();
                  }
              }

              else if (strResetGuiInfo.indexOf("Info (") != -1 &&
                      (strResetGuiInfo.indexOf("Info (1093003):") !=-1
                      || strResetGuiInfo.indexOf("Info (1034003):") != -1
                      || strResetGuiInfo.indexOf("Info (193003):") != -1))
              {

                  break next;
              }
              else
              {

                  strResetGuiInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

  /**
   * Sets a Temporary or Preferred install on the device. A release file takes precedence, then a
   * patch, then a GUI file; with all three null an empty command is sent. A patch needs a release
   * name, taken from the install fields that setInstallInformation read earlier.
   */
  public void install(String strInstall,
                      String strReleaseFile,
                      String strPatchFile,
                      String strGuiFile) throws BadCommandException
  {
      try
      {
          checkFlashStatus();
          checkSysrStatus();
          String strInstallCmd = "";

          if (strReleaseFile != null)
          {
              strInstallCmd = "set install=<install> release=<release>".
                  replaceAll("<install>", strInstall).
                  replaceAll("<release>", strReleaseFile);
                  if(isAT9900s())
                     strInstallCmd = "set install=<install> basepackage=<release>".
                  replaceAll("<install>", strInstall).
                  replaceAll("<release>", strReleaseFile);
          }

          else if (strPatchFile != null)
          {
              // For Temporary the temporary release comes first and the preferred release is the
              // fallback; for any other install the order is reversed. install("Preferred", null,
              // "p1.pat", null) with strPreferredRelease "a.rel" sends "set install=Preferred
              // release=a.rel patch=p1.pat".
              if (strInstall.equals("Temporary"))
              {

                  if (strTemporaryRelease != null)
                      strReleaseFile = strTemporaryRelease;

                  else
                      strReleaseFile = strPreferredRelease;
              }
              else
              {

                  if (strPreferredRelease != null)
                      strReleaseFile = strPreferredRelease;

                  else
                      strReleaseFile = strTemporaryRelease;
              }

              strInstallCmd = "set install=<install> release=<release> patch=<patch>".
                  replaceAll("<install>" , strInstall).
                  replaceAll("<release>", strReleaseFile).
                  replaceAll("<patch>"  , strPatchFile);
          }

          else if (strGuiFile != null)
          {
              strInstallCmd  = "set install=<install> gui=<gui>".
                  replaceAll("<install>", strInstall).
                  replaceAll("<gui>", strGuiFile);
          }

          String strInstallInfo = telnet.send(strInstallCmd);
          next: while(true)
          {
              appendMessage(strInstallInfo);

              if (strInstallInfo.indexOf("Error (") != -1)
              {
                  // For a Temporary install the listed errors count as done; any other error
                  // fails.
                  if (strInstall.equals("Temporary") &&
                       (strInstallInfo.indexOf("Error (256269):") > -1 ||
                        strInstallInfo.indexOf("Error (3056267):") > -1 ||
                        strInstallInfo.indexOf("Error (3056269):") > -1 ||
                        strInstallInfo.indexOf("Error (356269):") > -1  ||
                        strInstallInfo.indexOf("Error (356267):") > -1))
                  {

                     break next;
                  }
                  else
                  {

                     throw new BadCommandException();
                  }
              }

              else if (strInstallInfo.indexOf("Warning (") != -1)
              {

                  // Warning 2049270 or 249270 counts as done. For 2049269, 2049271 and their short
                  // forms the install state is re-read, and the call succeeds when the installed
                  // release of that kind sorts at or after the requested one, case-insensitively
                  // and character by character, so "a9.rel" sorts after "a10.rel"; otherwise the
                  // generic warning check below decides, and it fails for these codes. Without a
                  // known release name the comparison throws and ends as BadCommandException.
                  if (strInstallInfo.indexOf("Warning (2049270):") > -1 ||
                      strInstallInfo.indexOf("Warning (249270):") > -1)
                  {
                     break next;
                  }
                  else if (strInstallInfo.indexOf("Warning (2049269):") > -1 ||
                        strInstallInfo.indexOf("Warning (249269):") > -1  ||
                        strInstallInfo.indexOf("Warning (2049271):") > -1  ||
                        strInstallInfo.indexOf("Warning (249271):") > -1)
                  {
                     setInstallInformation();
                     if((strInstall.equals("Preferred") &&
                        (strPreferredRelease.compareToIgnoreCase(strReleaseFile)>=0))  ||
                        (strInstall.equals("Temporary") &&
                        (strTemporaryRelease.compareToIgnoreCase(strReleaseFile))>=0))
                        {
                           break next;
                        }
                  }
                  if (strInstallInfo.indexOf("Warning (2045302):") > -1
                      || strInstallInfo.indexOf("Warning (245302):") > -1
                      || strInstallInfo.indexOf("Warning (2045301):") > -1
                      || strInstallInfo.indexOf("Warning (245301):") > -1)
                  {

                      strInstallInfo = telnet.waitfor(">");
                  }
                  else
                  {

                     throw new BadCommandException();
                  }

              }
              else if (strInstallInfo.indexOf("Info (") != -1
                        && (strInstallInfo.indexOf("Info (1049003):") != -1
                        || strInstallInfo.indexOf("Info (1034003):") != -1
                        || strInstallInfo.indexOf("Info (149003):") != -1))
                        {

               break next;
               }
              else
              {

                  strInstallInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

  public void setHelpFile(String helpFile) throws BadCommandException
  {
      try
      {
          checkFlashStatus();
          checkSysrStatus();
          String strHelpCmd = "";

          if (helpFile != null)
          {
                strHelpCmd = "set help=<help>".replaceAll("<help>", helpFile);
                if(isAT9900s())
                  strHelpCmd = "set install=preferred help=<help>".replaceAll("<help>", helpFile);
          }

          String setHelpInfo = telnet.send(strHelpCmd);
          next: while(true)
          {
              appendMessage(setHelpInfo);

              if (setHelpInfo.indexOf("Error (") != -1)
              {
                  throw new BadCommandException();
              }

              else if (setHelpInfo.indexOf("Warning (") != -1)
              {

                  if (setHelpInfo.indexOf("Warning (2045302):") > -1
                      || setHelpInfo.indexOf("Warning (245302):") > -1
                      || setHelpInfo.indexOf("Warning (2045301):") > -1
                      || setHelpInfo.indexOf("Warning (245301):") > -1)
                  {

                      setHelpInfo = telnet.waitfor(">");
                  }
                  else
                  {

                     throw new BadCommandException();
                  }

              }
              else if (setHelpInfo.indexOf("Info (") != -1
                        && (setHelpInfo.indexOf("Info (1034003):") != -1
                        || setHelpInfo.indexOf("Info (134003):") != -1 ))
                        {

               break next;
               }
              else
              {

                  setHelpInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

  /**
   * Writes the running configuration into configFile on the device. Without a boot configuration
   * (null) there is no file to write, so nothing is sent.
   */
  public void createConfigFile(String configFile) throws BadCommandException
  {
      if (configFile == null)
          return;
      try
      {
          checkFlashStatus();
          // The placeholder in Command.CREATE_CONFIG is filled with String.replace, which is
          // literal, unlike the regex-based replaceAll used elsewhere. The first reply holding any
          // "Info (" ends the wait, and any "Error (" fails.
          String createConfigInfo = telnet.send(Command.CREATE_CONFIG.replace("<config>", configFile));
          next: while(true)
          {
              appendMessage(createConfigInfo);

              if (createConfigInfo.indexOf("Error (") != -1)
              {
                  throw new BadCommandException();
              }
              else if (createConfigInfo.indexOf("Info (") != -1)
              {
                  break next;
              }
              else
              {
                  createConfigInfo = telnet.waitfor(">");
              }
          }
      }
      catch (Exception e)
      {
          throw new BadCommandException();
      }
  }

  public void setConfigFile(String configFile) throws BadCommandException
  {
      try
      {
          String setConfigCmd = "";

          // A null name leaves the command empty, and that empty command is still sent.
          if (configFile != null)
          {
              setConfigCmd = "set config=<config>".
                  replaceAll("<config>", configFile);
          }

          String setConfigInfo = telnet.send(setConfigCmd);
          next: while(true)
          {
              // Script mode runs without logging these replies.
              if(!isExecuteScript)
                appendMessage(setConfigInfo);

              if (setConfigInfo.indexOf("Error (") != -1)
              {

                  throw new BadCommandException();
              }
              else if (setConfigInfo.indexOf("Warning (") != -1)
              {

                  if (setConfigInfo.indexOf("Warning (2045302):") > -1
                      || setConfigInfo.indexOf("Warning (245302):") > -1
                      || setConfigInfo.indexOf("Warning (2045301):") > -1
                      || setConfigInfo.indexOf("Warning (245301):") > -1)
                  {

                      setConfigInfo = telnet.waitfor(">");
                  }
                  else
                  {

                     throw new BadCommandException();
                  }

              }
              else if (setConfigInfo.indexOf("Info (") != -1
                        && (setConfigInfo.indexOf("Info (1049003):") != -1
                        || setConfigInfo.indexOf("Info (1034003):") != -1
                        || setConfigInfo.indexOf("Info (149003):") != -1))
                        {

               break next;
               }
              else
              {

                  setConfigInfo = telnet.waitfor(">");
              }
          }

      }
      catch (Exception e)
      {

          throw new BadCommandException();
      }
  }

  public void reboot()
           throws BadCommandException, IOException
  {
      try
      {

         // Reboots only after flash programming and sysr transfers are idle; failures are printed
         // and reported as BadCommandException.
         checkFlashStatus();
         checkSysrStatus();

          restartReboot();
          return;

      }
      catch (Exception e)
      {

          e.printStackTrace();
          throw new BadCommandException();
      }
  }

  /**
   * Sends "restart reboot" repeatedly with a 5 s socket timeout. A null reply, or one without the
   * two listed errors, is sent again at once; a reply with them waits 1 s first. The loop ends
   * only through an exception: a SocketException, such as a reset connection, logs the command and
   * returns, while any other IOException, including SocketTimeoutException, which is not a
   * SocketException, restarts the whole method.
   */
  private void restartReboot() throws Exception {
      telnet.setTimeout(5000);
    try {
      while (true) {
      String strRebootInfo = telnet.send("restart reboot");
      if (strRebootInfo == null) continue;
        appendMessage(strRebootInfo);
      if (strRebootInfo.indexOf("Error (3034262):") < 0 && strRebootInfo.indexOf("Error (334262):") < 0)
        continue;
      Thread.sleep(1000);
      }
    } catch(SocketException socketException) {
      appendMessage("restart reboot");
      return;
    }catch(IOException ioe) {
      restartReboot();
      return;
    }
  }
   /**
    * Clears the session prompt, sends "logoff" and disconnects; a null session counts as success
    * and only an IOException gives false. The telnet field keeps its value.
    */
   public boolean logoff(){
     try{
      if (telnet != null)
      {
          telnet.setPrompt(null);
        telnet.send("logoff");
        telnet.disconnect();
     }
    }catch(IOException ioe) {
        ioe.printStackTrace();
        return false;
    }
    return true;
  }

  public boolean checkUserPrivilege() {
     return userPrivilege;
  }

  public void setUserPrivilege(boolean userPrivilege) {
    this.userPrivilege = userPrivilege;
  }

  /**
   * CLI login: sets a 120 s timeout, sends the login name, waits for "Password:" and sends the
   * password; a reply containing "login:" means it was refused. It then sets the session prompt to
   * '>' and sends the paging and prompt command twice, the second time with a 600 s timeout; an
   * error or "Privilege violation" in that reply sets the privilege flag and returns false. Only
   * IOException is caught.
   */
  public boolean login(){

    try{
       telnet.setTimeout(120000);
       telnet.send(strLoginName);
       telnet.waitfor("Password:");
       telnet.send(strPassword);
       String info = telnet.waitfor("");

       if(info != null && info.indexOf("login:")>=0){
         return false;
       }
       telnet.setPrompt(">");
       telnet.send("set asyn page=off prompt=>");

       if(telnet.waitfor(">") == null){
          return false;
       }
       telnet.setTimeout(600000);

       telnet.send("set asyn page=off prompt=>");
               
       String resultCmd = telnet.waitfor(">");

       if(resultCmd.indexOf("Error (")!=-1 || resultCmd.indexOf("Privilege violation")!=-1){
         setUserPrivilege(true);
         return false;
       }

     }catch(IOException ioe){
        ioe.printStackTrace();
        return false;
    }
    return true;
  }

  public boolean connect(){

    try{
      // A new TelnetSession to strIPAddress on PORT is created on every call; an earlier session
      // in the field is replaced, not closed here.
      telnet = new TelnetSession();
      telnet.connect(strIPAddress, PORT);
     
    }catch(IOException ioe){
        ioe.printStackTrace();
        return false;
    }
    return true;
  }


  public boolean isMenuPrompt() {
     return bL2MenuPrompt;
  }

  public void setMenuPrompt(boolean bL2MenuPrompt) {
    this.bL2MenuPrompt = bL2MenuPrompt;
  }


  /**
   * Layer-2 login that adapts to four prompt styles: "Login:" with one retry when the answer to
   * the name contains "dumb", "UserName" with its "PassWord:" prompt, "Name:", and otherwise a
   * password-only prompt. The first line afterwards, upper-cased, decides: INVALID or FAIL fails.
   * Every false return and any exception disconnect the session first.
   */
  public boolean l2Login() {

   try {
        telnet.setTimeout(120000);
        String[] loginPrompts = {"Login:","Password-->","UserName","Name:"};

       String loginPrompt = telnet.waitfor(loginPrompts);
       if(loginPrompt.indexOf(loginPrompts[0])>=0 ){               
           telnet.send(strLoginName);
           String result = telnet.waitfor("Password:");          
           telnet.send(strPassword);                        
           
           if(result.indexOf("dumb")>=0 || result.indexOf("") > 0) {
                telnet.waitfor("\n");
                telnet.send(strLoginName);
                telnet.waitfor("Password:");
                telnet.send(strPassword);
           }
      }else if(loginPrompt.indexOf(loginPrompts[2])>=0 ) {
           telnet.send(strLoginName);
           telnet.waitfor("PassWord:");
           telnet.send(strPassword);
      }else if (loginPrompt.indexOf(loginPrompts[3])>=0 ) {
           telnet.send(strLoginName);
           telnet.waitfor("Password:");
           telnet.send(strPassword);
      } else {
           telnet.send(strPassword);         
      }

       String str = telnet.waitfor("\n").toUpperCase();
                 
       if(str.indexOf("INVALID")>=0 || str.indexOf("FAIL")>=0 ){
         l2Disconnect();
        return false;
       }
       String[] prompt = {"selection?","$","#","Command>","quit"};

       // A "PLEASE WAIT" line without any known prompt means more output is due, so the method
       // waits for a prompt before checking further.
       if(str.indexOf("PLEASE WAIT")>=0 && !resultContainsPrompt(str,prompt)) {
           str = telnet.waitfor(prompt).toUpperCase();
       }
       
       // Replies without the banner keyword are checked for refusal signs: "DETECT" fails, a
       // "download" probe answered with "AVAILABLE COMMANDS" sets the privilege flag and fails,
       // and for a matching family a '>' sets the flag and fails while another "NAME:" prompt
       // fails. Without the keyword the login then counts as done.
       if(str.indexOf("ALLIED")<0){
           
           if(str.indexOf("DETECT")>=0 ){
               l2Disconnect();
               return false;
           }

           if(str.indexOf("")>=0){
              telnet.send("download");
              String strCm = telnet.waitfor(prompt).toUpperCase();
              if(strCm.indexOf("AVAILABLE COMMANDS")>=0){
                setUserPrivilege(true);
                l2Disconnect();
               return false;
              }
           }
           if (getFamily().indexOf("")>=0){
            if(str.indexOf(">")>=0){
                setUserPrivilege(true);
                l2Disconnect();
               return false;
            }else if (str.indexOf("NAME:")>=0){            
               l2Disconnect();
               return false;                
            }
            
           }

       }

       if(str.indexOf("ALLIED")<0){
           return true;
       }

       // With the banner, a newline brings up a prompt, a menu "SELECTION?" is left, and "show
       // user" is checked: an "OPERATOR" entry sets the privilege flag and fails.
       telnet.send("\n");
       
       str = telnet.waitfor(prompt);
       appendMessage(str);
       str = str.toUpperCase();       
       
       if(str.indexOf("SELECTION?")>=0 ){
            appendMessage(telnet.send("",prompt,false));
       }
       
       telnet.send("show user");
       Thread.sleep(500);
       String strCm = telnet.waitfor(prompt);
       
        appendMessage(strCm);
        strCm = strCm.toUpperCase();
        
       if(strCm.indexOf("OPERATOR")>=0){
          setUserPrivilege(true);
          l2Disconnect();
         return false;
       }

   }catch (Exception eX){
    l2Disconnect();
     eX.printStackTrace();
     return false;
   }
   return true;

}

private boolean resultContainsPrompt(String result, String[] commandPrompts) {

  // True as soon as result contains one of the prompts; an empty prompt array gives false.
  for (int index=0; index<commandPrompts.length; index++) {
     if(result.indexOf(commandPrompts[index])>=0) return true;
  }
  return false;

}

private void l2Disconnect(){
  try {
     // Disconnect errors are printed and swallowed so a failed login still returns false.
     telnet.disconnect();
  } catch (Exception eX) {
     eX.printStackTrace();
  }
}


/**
 * Case-insensitive membership test of the family in a fixed list; a null family makes
 * equalsIgnoreCase throw, which is caught and gives false.
 */
public boolean l2Family(){

  String[] layer2Family  = {"","","",
                            "","","",
                            "","","",
                        ""};
  try {
  for (int index=0 ; index<layer2Family.length; index++){
       if(getFamily().equalsIgnoreCase(layer2Family[index])){
         return true;
       }
   }

   } catch (Exception eX) {
      eX.printStackTrace();
      return false;
   }
   return false;
}


/**
 * Reads the device count from the INI section and compares each "device.N" value, N from 0 to
 * count - 1, with the model name; a count of 0 gives false.
 */
private boolean isSwitchBlade() throws Exception {

      // Look up the model in the SwitchBlade section
      int iCount = INIParser.getValueAsInteger("SwitchBlade", "device");
      for (int ctr=0; ctr<iCount; ctr++){

        if( INIParser.getValue("SwitchBlade", "device."+ctr ).equals(strModelName))
           return true;
      }
      return false;
  }


  /**
   * Writes the fields declared in serialPersistentFields by name. Four stream names differ from
   * the fields they carry: strGui holds strCurrentGui, strConfig holds strAssignedConfig, strHelp
   * holds strCurrentHelp and strScript holds strScriptFile. Temporary and preferred install data,
   * the current config, the session, the log and the state are not written. Each put name must
   * match a declared persistent field of compatible type, or putFields throws
   * IllegalArgumentException.
   */
  private void writeObject(ObjectOutputStream stdOutput)
                         throws IOException
  {
      ObjectOutputStream.PutField fields = stdOutput.putFields();

      fields.put("strIPAddress", strIPAddress);
      fields.put("strLoginName", strLoginName);
      fields.put("strPassword", strPassword);
      fields.put("strSystemName", strSystemName);
      fields.put("strModelName", strModelName);
      fields.put("strSystemDescription", strSystemDescription);
      fields.put("strSerialNumber", strSerialNumber);
      fields.put("strGroup", strGroup);
      fields.put("strFamily", strFamily);
      fields.put("strSnmpReadCommunity", strSnmpReadCommunity);
      fields.put("snmpTimeout", snmpTimeout);
      fields.put("snmpRetries", snmpRetries);
      fields.put("auditTrails", auditTrails);
      fields.put("lastTrailMap", lastTrailMap);
      fields.put("strCurrentRelease", strCurrentRelease);
      fields.put("strCurrentPatch", strCurrentPatch);
      fields.put("strGui", strCurrentGui);
      fields.put("strConfig", strAssignedConfig);
      fields.put("strHelp", strCurrentHelp);
      fields.put("strScript", strScriptFile);

      stdOutput.writeFields();
  }

  /**
   * Reads the same stream names back into their fields, with null for a field absent from the
   * stream. Declared initialisers do not run on deserialization, so fields outside the stream keep
   * JVM defaults: strMessage is null, iState 0, the booleans false and telnet null until
   * connect().
   */
  private void readObject(ObjectInputStream stdInput)
            throws IOException
  {
      ObjectInputStream.GetField fields = null;

      try
      {
          fields = stdInput.readFields();

      }
      catch (Exception ex)
      {

          // A failure reading the fields becomes a plain IOException without the original cause.
          throw new IOException();
      }

      strIPAddress = (String) fields.get("strIPAddress", null);
      strLoginName = (String) fields.get("strLoginName", null);
      strPassword = (String) fields.get("strPassword", null);
      strSystemName = (String) fields.get("strSystemName", null);
      strModelName = (String) fields.get("strModelName", null);
      strSystemDescription = (String) fields.get("strSystemDescription", null);
      strSerialNumber = (String) fields.get("strSerialNumber", null);
      strGroup = (String) fields.get("strGroup", null);
      strFamily = (String) fields.get("strFamily", null);
      strSnmpReadCommunity = (String) fields.get("strSnmpReadCommunity", null);
      snmpTimeout = (Integer)fields.get("snmpTimeout", null);
      snmpRetries = (Integer)fields.get("snmpRetries", null);
      auditTrails = (Vector)fields.get("auditTrails", null);
      lastTrailMap = (int[])fields.get("lastTrailMap", null);
      strCurrentRelease = (String) fields.get("strCurrentRelease", null);
      strCurrentPatch = (String) fields.get("strCurrentPatch", null);
      strCurrentGui = (String) fields.get("strGui", null);
      strAssignedConfig = (String) fields.get("strConfig", null);
      strCurrentHelp = (String) fields.get("strHelp", null);
      strScriptFile = (String) fields.get("strScript", null);
  }

  public void setIsExecuteScript(boolean bol){
    isExecuteScript = bol;
  }

  public void activate(String scpfile) throws BadCommandException,IOException{
    String strcmd = "activate script=<script>".replaceAll("<script>",scpfile);

    String strActInfo = telnet.send(strcmd);
    while(strActInfo.indexOf("Info (1034003):")==-1){
      if(strActInfo.indexOf("Error (")!=-1){
        throw new BadCommandException();
      } else if(strActInfo.indexOf("")!=-1 && (strActInfo.indexOf("Info (")==-1 || strActInfo.indexOf("Error (")==-1) ){
        appendMessage("Script not executed.");
        throw new BadCommandException();
      }

      strActInfo = strActInfo + telnet.waitfor(">");

      appendMessage(strActInfo);

    }
  }

  /**
   * Zero-pads each octet of strIPAddress to three digits and records how many zeros each got:
   * octets 7, 42 and 255 become 007, 042 and 255 with pads 2, 1 and 0. The array passed in is kept
   * as this device's pad array, and entries for octets that already have three digits are not
   * written, so pass a zeroed array of at least four entries; the address must have exactly four
   * parts.
   */
  public void addPadding(int[] padd) {
     this.padd = padd;
     String split[] = Tokenizer.tokenize(strIPAddress, ".", false);

     for (int i=0; i<split.length; i++) {

       if(split[i].length()==2) {
          split[i] = "0"+split[i];
          padd[i]=1;
       }
       if(split[i].length()==1) {
          split[i] = "00"+split[i];
          padd[i]=2;
       }
     }
     strIPAddress = split[0]+"."+split[1]+"."+split[2]+"."+split[3];

  }

  public void removePadding() {
    String split[] = Tokenizer.tokenize(strIPAddress, ".", false);
    for (int i=0; i<split.length; i++) {
       // Strips padd[i] leading characters from each octet, undoing addPadding; padd must be the
       // array given to addPadding for the same address.
       split[i] = split[i].substring(padd[i]);
    }
    strIPAddress = split[0]+"."+split[1]+"."+split[2]+"."+split[3];
  }

  /**
   * Discovers a device's identity. A layer-2 probe runs first; an empty model leads to the SNMP
   * path through the telnet extractor, a non-empty one to the layer-2 path. Both paths set the
   * system name, assigned config and group, taken as the family, and fail with the not-supported
   * text when no model or family is found. The first extractor is disconnected in the finally
   * block in every case.
   */
  public void retrieveDeviceInfo(String ipAddress,String login, String password, int iTimeout, int iRetries,String snmpReadCommunity) throws Exception {
        DeviceInfoExtractor deviceInfoExtractor = new DeviceInfoExtractor(ipAddress);

        try {

        StringBuffer errorBuffer = new StringBuffer();

            setIPAddress(ipAddress);
            setLoginName(login);
            setPassword(password);
            setSnmpReadCommunity(snmpReadCommunity);


            L2DeviceInfoExtractor l2Extractor = new L2DeviceInfoExtractor(ipAddress);
            String deviceModel = l2Extractor.parseLayer2DeviceModel(l2Extractor.getLayer2DeviceModel(login,password));
            l2Extractor.setFor8400(deviceModel.indexOf("")>=0 ? true : false);
            if(deviceModel.length()==0) {
                setSnmpTimeout(new Integer(iTimeout));
                setSnmpRetries(new Integer(iRetries));

                // Invalid community text is rejected before any connection is made; its message is
                // thrown with two CRLF pairs appended.
                String error = DataCollectionManager.validateDeviceSnmpReadCommunity(snmpReadCommunity);
                if (error.length() > 0)
                   errorBuffer.append (error + "\r\n\r\n");

                if (errorBuffer.length() > 0)
                throw new Exception(errorBuffer.toString());

                deviceInfoExtractor.connect();
                // The extractor receives the community escaped by convertString, while the device
                // stores the raw value.
                String strSnmpCommunity = convertString(snmpReadCommunity);
                // A login failure other than invalid credentials triggers a model lookup, so an
                // unsupported device is reported as such rather than with the login error.
                try {
                    deviceInfoExtractor.login(login,password);
                } catch (Exception exception) {
                    if(exception.getMessage() != null && exception.getMessage().indexOf("Invalid Login Name or Password.")>=0) {
                        throw exception;
                    }
                    getDeviceModel(deviceInfoExtractor);
                    if (getModelName().length() == 0)
                        throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                    else
                       throw exception;
                }

                deviceInfoExtractor.setSnmpProperties(strSnmpCommunity);

                // The agent and community are enabled when the extractor reports them disabled, so
                // the model, serial and description can be read over SNMP; the calls after those
                // reads use the same status checks to disable and remove them.
                if (deviceInfoExtractor.isSnmpAgentEnabled() == false)
                   deviceInfoExtractor.enableSnmp(true);

                if (deviceInfoExtractor.isSnmpCommunityEnabled() == false)
                   deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, true);

                getDeviceModel(deviceInfoExtractor);
                setSerialNumber(deviceInfoExtractor.getSerial());

                setSystemDescription(deviceInfoExtractor.getDeviceDescription());

                if (deviceInfoExtractor.isSnmpAgentEnabled() == false)
                    deviceInfoExtractor.enableSnmp(false);

                if (deviceInfoExtractor.isSnmpCommunityEnabled() == false)
                    deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, false);

                if (deviceInfoExtractor.isSnmpCommunityExist() == false)
                    deviceInfoExtractor.destroySnmpCommunity(strSnmpCommunity);

                String[] sysObj = deviceInfoExtractor.getSysInfo();
                setSystemName(sysObj[0]);
                setAssignedConfig(sysObj[1]);
                setGroup(getFamily());

                if (getModelName().length() == 0)
                    throw new Exception(rscMsg.getString("err.deviceNotSupported"));
           }
           else if(deviceModel.length()!=0) {
             // Layer-2 devices keep timeout and retries as strings and get an empty serial; the
             // family must be known and must not be the "stacked" marker.
             setL2SnmpTimeout(Integer.toString(iTimeout));
             setL2SnmpRetries(Integer.toString(iRetries));
             String deviceFamily = l2Extractor.getLayer2Family(deviceModel);

             if (deviceFamily.length() == 0)
                throw new Exception(rscMsg.getString("err.deviceNotSupported"));

             else if (deviceFamily.equals("stacked"))
                throw new Exception(rscMsg.getString("err.deviceOnStackMode"));

             setModelName(deviceModel);

             setFamily(deviceFamily);

             setSerialNumber("");

             // Families outside l2Family() get their description over SNMP through a fresh
             // extractor, which is disconnected here; the finally block then disconnects this
             // replacement too.
             if(!l2Family()) {
                 deviceInfoExtractor = new DeviceInfoExtractor(ipAddress);
                 deviceInfoExtractor.connect(snmpReadCommunity, iTimeout, iRetries);
                 setSystemDescription(deviceInfoExtractor.getDeviceDescription());
                 deviceInfoExtractor.disconnect();
             } else {
               if(deviceModel.indexOf("")<0){
                  String strSysDesc = l2Extractor.getSysDesc(login, password);
                  setSystemDescription(strSysDesc);
               }
             }

             // System name and assigned config come from the layer-2 extractor's own login
             // session.
             String[] sysObj = l2Extractor.getSysInfo(login, password);
             setSystemName(sysObj[0]);
             setAssignedConfig(sysObj[1]);
             if(deviceModel.indexOf("")>=0)
                setSystemDescription(sysObj[2]);

             setGroup(getFamily());
           }
        } catch (Exception exception) {
             throw exception;
        } finally {

     deviceInfoExtractor.disconnect();

        }
}

/**
 * Identifies model and family over SNMP: connects with the stored community, timeout and retries,
 * which must all be set, reads the object identifier, and scans every family's identifier list, in
 * which index modelCtr pairs with the model at the same index. A match sets both fields and
 * returns; no match leaves them as they were. Any exception is printed and replaced by the
 * getModel error text.
 */
public void getDeviceModel(DeviceInfoExtractor deviceInfoExtractor) throws Exception {
        int modelCtr,familyCtr;

        try {

         deviceInfoExtractor.connect(getSnmpReadCommunity(), getSnmpTimeout().intValue(), getSnmpRetries().intValue());

         String sysOid = deviceInfoExtractor.getObjectIdentifier();

         // at-Rapier48 is matched by comparing the model name with the system description
         String[] families = DataCollectionManager.getAllFamilies();

         for (familyCtr = 0;  familyCtr < families.length; familyCtr++) {

          Object[] models = DataCollectionManager.getModels(families[familyCtr]);

          Vector modelIds = DataCollectionManager.getModelIdentifier(families[familyCtr]);
          for (modelCtr = 0; modelCtr < modelIds.size(); modelCtr++) {
               if (modelIds.contains(sysOid)) {

                String sysDesc = deviceInfoExtractor.getDeviceDescription();

                // For ordinary identifiers the identifier at this index must equal the device's;
                // for the one identifier singled out here, the model is instead chosen by its name
                // appearing in the upper-cased system description.
                if ( (!sysOid.equals("at-Rapier48") && sysOid.equals(modelIds.elementAt(modelCtr)))
                      || (sysOid.equals("at-Rapier48") && sysDesc.toUpperCase().indexOf(models[modelCtr].toString().toUpperCase()) >= 0) ) {

                      setModelName(models[modelCtr].toString());

                      setFamily(families[familyCtr]);

                      return;
                }
               }
             }
          }

       } catch (Exception e) {
           e.printStackTrace();
           throw new Exception(rscMsg.getString("err.getModel"));
       }
  }

/**
 * Validates and stores the device: layer-2 families use the layer-2 validator, others first get an
 * SNMP timeout of 20 and use the general one. Validation messages are joined with blank lines into
 * one exception; then the group and the device are added.
 */
public void add() throws Exception
{
  try
  {
    String[] errors;

    if (DataCollectionManager.isLayer2Family(getFamily()))
       errors = DataCollectionManager.validateL2Device(this, true);

    else
    {
        setSnmpTimeout(new Integer(20));

        errors = DataCollectionManager.validateDevice(this, true);
    }

    if (errors.length != 0)
    {
        String strError = new String();
        for (int i=0; i < errors.length; i++)
           strError += errors[i] + "\r\n\r\n";

        throw new Exception(strError);
    }

  // Add Group
    try
    {
       // Any error from addGroup is ignored and the device is still added.
       DataCollectionManager.addGroup(getFamily(), getGroup());
    }
    catch (Exception exception)
    {
       // ignored
    }

   // Add Device
   DataCollectionManager.addDevice(this);

 }
  catch (Exception e)
  {
    throw e;
  }
 }

  /**
   * Doubles each backslash and puts a backslash before each '$', passing other characters
   * unchanged: a$b\c becomes a\$b\\c.
   */
  private static String convertString(String str)
   {
      StringBuffer buffer = new StringBuffer();
      int            i = 0;
      for (i = 0; i < str.length(); i++) {
         char  aChar = str.charAt(i);
         if (aChar == '\\')
            buffer.append(aChar);
         else if (aChar == '$')
            buffer.append('\\');

         buffer.append(aChar);
      }

      return(buffer.toString());
   }

}
