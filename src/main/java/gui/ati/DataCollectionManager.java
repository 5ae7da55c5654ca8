package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.Family;
import com.fenvetec.Filename;
import com.fenvetec.Group;
import com.fenvetec.InvalidFileException;
import com.fenvetec.util.DeviceDiscoveryUtil;
import com.fenvetec.util.Tokenizer;

import gui.ati.rsc.GenMsgResources;

import java.io.File;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static front end over one shared DataCollection that keeps the device tree and option panes in
 * step with it. Each change is made to the data first. The tree is updated only when the data call
 * reports success, and then the operation profile panes are refreshed. The class is abstract with
 * a private constructor, so it is never instantiated.
 */
public abstract class DataCollectionManager implements Filename
{
   // Used to store the data collection from this tool
   private static final DataCollection dataCollection = new DataCollection();

   // table holding validation error messages
   private static final GenMsgResources rscMsg = new GenMsgResources();

   /**
    * Private constructor. This class is only for utility functions.
    */ 
   private DataCollectionManager() {}
   
   /**
    * Retrieve the only copy of data collection object
    * 
    * @return dataCollection
    */
   public static DataCollection getDataCollection()
   {
      return dataCollection;
   }
   
   /**
    * Check if DataCollection contains any device
    *  
    * @return true if DataCollection contains devices, false otherwise
    */
   public static boolean hasLoadedDevice()
   {
      return !dataCollection.getDeviceList().isEmpty();
   }

   /* ************************************************************************
    * Family
    * ************************************************************************
    */
   /**
    * Retrieve all families in an Array of String.
    * @return families
    */  
   public synchronized static String[] getAllFamilies()
   {
   	  String[] strFamily = new String[dataCollection.size()];
      for (int i=0; i<dataCollection.size(); i++)
      {
      	strFamily[i] = dataCollection.elementAt(i).toString();
      }

      return strFamily;
   }

   /**
   * Get all models supported from the selected family
   */
   public static Object[] getSelectedModels() throws Exception
   {
     return getModels(TreeView.getInstance().getSelectedFamily());   
   }
   
   /**
    * Get all models supported from a family
    */   
   public synchronized static Object[] getModels(String familyIdentifier) throws Exception
   {
      // The lookup result is cast to Family, so the identifier must map to a Family in the
      // collection.
      Family family = (Family) dataCollection.get(familyIdentifier);
      Vector models = family.getSupportedModel();
      return models.toArray();
   }
   
   /**
    * Get all models except duplication
    */   
   public synchronized static Object[] getModelsNoDuplicate(String familyIdentifier) throws Exception
   {
      Family family = (Family) dataCollection.get(familyIdentifier);
      Vector models = family.getSupportedModel();

      Vector supportedModel = new Vector();
      // Removes duplicates while keeping first-seen order, using equals(). For example, [A, B, A,
      // C] becomes [A, B, C].
      for (int i=0; i<models.size(); i++) {
       if (!supportedModel.contains(models.elementAt(i)))
        supportedModel.addElement(models.elementAt(i));     
      }
      
      return supportedModel.toArray();
   }
   
   /**
    * Get all model identifiers from a family
    */   
   public synchronized static Vector getModelIdentifier(String familyIdentifier) throws Exception
   {
      Family family = (Family) dataCollection.get(familyIdentifier);
      return family.getModelIdentifiers();
   }
   
  /**
   * Close the group(s) in specified family
   * @param   strFamily  The family of groups are
   * @param   groups     The groups to be closed      
   */   
   public static void closeGroups(String strFamily, Object[] groups) throws Exception
   {
      dataCollection.get(strFamily);
      TreeView.getInstance().selectFamily(strFamily);

      for (int i=0; i<groups.length; i++)
      {
         // Each group is closed in the data and then its node is removed by name. Both use the
         // group's toString() as the name.
         dataCollection.closeGroup(strFamily, groups[i].toString());
         TreeView.getInstance().removeNode(groups[i].toString());
      }
      
      PanelOperationOptions.getInstance().refreshOperationProfilePanes();
   }

   /**
    * Check if a group is loaded into this tool
    * 
    * @return true if has group, false otherwise
    */      
   public static boolean hasLoadedGroup()
   {
      for (int i=0; i<dataCollection.size();i++)
      {
      	Family family = (Family)dataCollection.elementAt(i);
      	if (family.size() > 0) return true;
      }

      return false;
   }   
   
   /**
    * Immediately delete the selected device.
    */
   public static void deleteSelectedDevice() throws Exception, ArrayIndexOutOfBoundsException
   {
       Device device = new Device();
 
       String [] split = Tokenizer.tokenize(TreeView.getInstance().getSelectedDevice(), " ()", true);
       
       if (UMMenuBar.getInstance().getShowSystemStatus())
       {
          if (UMMenuBar.getInstance().getShowSystemStatus() && !UMMenuBar.getInstance().getSortByNameStatus()) device = dataCollection.getDeviceByIPAddress(split[0]);
          else
           device = dataCollection.getDeviceByIPAddress(TreeView.getInstance().getSelectedDevice().substring(TreeView.getInstance().getSelectedDevice().lastIndexOf("(")+1,TreeView.getInstance().getSelectedDevice().lastIndexOf(")")));
       }
       else device = dataCollection.getDeviceByIPAddress(split[0]);
         
       // removeNode() acts on the current selection, the device just deleted, and runs only when
       // the deletion succeeded.
       if (dataCollection.deleteDevice(TreeView.getInstance().getSelectedFamily(), TreeView.getInstance().getSelectedGroup(), device))
       {
         TreeView.getInstance().removeNode();
         PanelOperationOptions.getInstance().refreshOperationProfilePanes();
       }
   }

   /* ************************************************************************
    * Group
    * ************************************************************************
    */
   /**
    * Add a group into a family
    *
    * @param   familyName The name of the family to add the group to              
    * @param   groupName  The name of the group to be added
    * @throws  Exception  If group with same name already exist in the family
    */
   public static synchronized void addGroup(String familyName, String groupName) throws Exception
   {
     // Only the exact empty string is rejected here, so a name of spaces passes.
     if (groupName.equals("")) throw new Exception(rscMsg.getString("err.groupEmpty"));

     // A false result is reported as err.groupExist, and the tree is left unchanged.
     if (dataCollection.addGroup(familyName, groupName))
     {
        TreeView treeView = TreeView.getInstance();

        treeView.selectFamily(familyName);
        treeView.addNode(groupName);
        PanelOperationOptions.getInstance().refreshOperationProfilePanes();
        return;
     }

     throw new Exception(rscMsg.getString("err.groupExist"));
   }

   /**
    * Rename the currently selected group.
    * @param    newGroupName   The new name of the group.
    * @throws   Exception      If the new name is empty or a group with same name
    *                          already exist in the family
    */
   public static void renameGroup(String newGroupName) throws Exception
   {
     if (newGroupName.equals("")) throw new Exception(rscMsg.getString("err.groupEmpty"));

     String oldGroup = TreeView.getInstance().getSelectedGroup();
     // Renaming to the same name does nothing, and the panes are not refreshed. compareTo is
     // case-sensitive, so "Lab" to "lab" is a real rename.
     if ( oldGroup.compareTo(newGroupName) != 0 )
     {
        // The node is relabelled only after the data accepts the new name. On failure
        // err.groupExist is thrown before the panes are refreshed.
        if (dataCollection.editGroup(TreeView.getInstance().getSelectedFamily(),
                                     TreeView.getInstance().getSelectedGroup(),
                                     newGroupName))
         TreeView.getInstance().editNode(newGroupName);
        else
         throw new Exception(rscMsg.getString("err.groupExist"));
         
         PanelOperationOptions.getInstance().refreshOperationProfilePanes();  
     }
   }

   /**
    * Delete the selected group
    */
   public static void deleteSelectedGroup() throws Exception
   {
      if (dataCollection.deleteGroup
            (
            TreeView.getInstance().getSelectedFamily(),
            TreeView.getInstance().getSelectedGroup()
            )
         )
      {
         // The node is removed only when the data call succeeded.
         TreeView.getInstance().removeNode();
         PanelOperationOptions.getInstance().refreshOperationProfilePanes();
      }
   }

   /**
    * Close the selected group
    */
   public static void closeSelectedGroup() throws Exception
   {
      if (dataCollection.closeGroup
            (
            TreeView.getInstance().getSelectedFamily(),
            TreeView.getInstance().getSelectedGroup()
            )
         )
      {
         TreeView.getInstance().removeNode();
         PanelOperationOptions.getInstance().refreshOperationProfilePanes();
      }
   }   

   /* ************************************************************************
    * Device
    * ************************************************************************
    */

   /**
    * Add a device to the selected group
    *
    * @param   device     The new device to add into the selected group
    * @throws  Exception  If the device with same IP address already exist into
    *          the selected family.
    */
   public static synchronized void addDevice(Device device) throws Exception
   {
      // The family is kept to choose the failure message. A null or empty family gives an
      // Exception with no message; otherwise err.deviceExist is used.
      String family = device.getFamily();

      if ( dataCollection.addDevice
            (
            device.getFamily(),
            device.getGroup(),
            device
            )
         )
      {
         TreeView.getInstance().selectGroup
            (
            device.getFamily(),
            device.getGroup()
            );

         if ( UMMenuBar.getInstance().getShowSystemStatus() )
         {
            if ( UMMenuBar.getInstance().getSortByNameStatus() )
               TreeView.getInstance().addNode(new StringBuffer()
                                                   .append(device.getSystemName().equals("")? " " : device.getSystemName())
                                                   .append(" (")
                                                   .append(device.getIPAddress())
                                                   .append(")")
                                                   .toString());
            else
               TreeView.getInstance().addNode(new StringBuffer()
                                                   .append(device.getIPAddress())
                                                   .append(" (")
                                                   .append(device.getSystemName().equals("")? " " : device.getSystemName())
                                                   .append(")")
                                                   .toString());
         }
         else 
            TreeView.getInstance().addNode(device.getIPAddress());
        PanelOperationOptions.getInstance().refreshOperationProfilePanes();
        return;
      }
       
      if ((family == null) || (family.length() == 0))
         throw new Exception();
      else
         throw new Exception(rscMsg.getString("err.deviceExist"));
   }
   
   /**
    * Add a device to the selected group during SNMP discovery.
    * If IP address is discovered with conflict family name or system name, return 0.
    * 
    *
    * @param   device     The new device to add into the selected group
    * @throws  Exception  Exception If error validating the device's IP address or family or system name 
    * @return  0 if duplicate IP address with conflict family or system name, 
    * or 1
    */
   public static synchronized int addDiscoveredDev(Device device) throws Exception
   {
      device.getFamily();
      // A result of 1 means the device was added and is shown in the tree. A result of 0 means an
      // IP conflict, and nothing is shown. Any other value is raised as an Exception with no
      // message.
      int iResult = dataCollection.addDiscoveredDev
            (
            device.getFamily(),
            device.getGroup(),
            device
            );
            
      if (iResult == 1)
      {
         TreeView.getInstance().selectGroup
            (
            device.getFamily(),
            device.getGroup()
            );

         if (UMMenuBar.getInstance().getShowSystemStatus())
         {
            if ( UMMenuBar.getInstance().getSortByNameStatus() )
               TreeView.getInstance().addNode(new StringBuffer()
                                                   .append(device.getSystemName().equals("")? " " : device.getSystemName())
                                                   .append(" (")
                                                   .append(device.getIPAddress())
                                                   .append(")")
                                                   .toString());
            else TreeView.getInstance().addNode(new StringBuffer()
                                                      .append(device.getIPAddress())
                                                      .append(" (")
                                                      .append(device.getSystemName().equals("")? " " : device.getSystemName())
                                                      .append(")")
                                                      .toString());
               
         }
         else TreeView.getInstance().addNode(device.getIPAddress());

         PanelOperationOptions.getInstance().refreshOperationProfilePanes();

         return 1;
      }
      else if (iResult == 0) return 0;
      else throw new Exception();
   }

   /**
    * Edit the currently selected device.
    *
    * @param  newDevice    The new configuration of the device
    * @param  oldDevice    original copy of the edited device
    * @param   newFamily   The family to move to. No effect if family is the same
    * @param   newGroup    The group to move to. No effect if group is the same
    * @throws  Exception If the new IP address is the same as another device in the same family
    */
   public static void editSelectedDevice(Device newDevice, Device oldDevice, String newFamily, String newGroup)
               throws Exception
   {
    String familyOld = oldDevice.getFamily();
    String familyNew = newDevice.getFamily();
    
    if (dataCollection.editDevice
          (
          oldDevice.getFamily(),
          oldDevice.getGroup(),
          newDevice.getFamily(),
          newDevice.getGroup(),
          oldDevice,
          newDevice
          )
       )
      {
         // The old node is found by oldDevice.toString() under the old family and group and
         // removed. A node is then added under the new family and group, so a move and an in-place
         // edit follow the same path.
         TreeView.getInstance().selectDevice
            (
            oldDevice.getFamily(),
            oldDevice.getGroup(),
            oldDevice.toString()
            );
            
         TreeView.getInstance().removeNode();
         TreeView.getInstance().selectGroup(newDevice.getFamily(), newDevice.getGroup());
         
         // Exactly one of the three display conditions below holds, so exactly one node is added.
         if (!UMMenuBar.getInstance().getShowSystemStatus())
            TreeView.getInstance().addNode(newDevice.getIPAddress());
         
         if (UMMenuBar.getInstance().getShowSystemStatus() && !UMMenuBar.getInstance().getSortByNameStatus())
            TreeView.getInstance()
                    .addNode(new StringBuffer()
                                  .append(newDevice.getIPAddress())
                                  .append(" (")
                                  .append(newDevice.getSystemName().equals("")? " " : newDevice.getSystemName())
                                  .append(")")
                                  .toString());
            
         if (UMMenuBar.getInstance().getShowSystemStatus() && UMMenuBar.getInstance().getSortByNameStatus())
            TreeView.getInstance()
                    .addNode(new StringBuffer()
                                  .append(newDevice.getSystemName().equals("")? " " : newDevice.getSystemName())
                                  .append(" (")
                                  .append(newDevice.getIPAddress())
                                  .append(")")
                                  .toString());

         PanelOperationOptions.getInstance().refreshOperationProfilePanes();
         }
      else
        if ((familyOld != null) && (familyNew != null) &&
            (familyOld.length() != 0) && (familyNew.length() != 0))
           throw new Exception(rscMsg.getString("err.deviceExist"));
        else
           throw new Exception();
   }

   /**
    * Edit the device in place, keeping its family and group.
    *
    * @param  newDevice    The new configuration of the device
    */   
   public static void editSelectedDevice(Device newDevice) throws Exception
   {
   
      // Updates only the data collection. The tree labels and panes are left as they are.
      dataCollection.editDevice(newDevice.getFamily(),
                                newDevice.getGroup(),
                                newDevice.getFamily(),
                                newDevice.getGroup(),
                                newDevice,
                                newDevice);
         
   }
   
   /**
    * To export serial numbers from the selected devices into a file.
    *
    * @param   strDevices  The IP addresses of the selected devices
    * @param   file  The file to write the serial numbers into
    */
   public static void exportSerialNumbers(Object[] strDevices, File file) throws Exception
   {
        Vector vSerial = new Vector();
        for (int i=0; i<strDevices.length; i++)
        {
         // Each entry's toString() must be an IP address in the collection. The serial numbers
         // keep the input order.
         vSerial.addElement((dataCollection.getDeviceByIPAddress(strDevices[i].toString())).getSerialNumber());
        }
           
        dataCollection.exportSerialNumbers(file, vSerial);
   }
   
   /**
    * Returns the selected device
    *
    * @return  The selected device
    */
   public static Device getSelectedDevice() throws Exception
   {
     String deviceIdentifier = TreeView.getInstance().getSelectedDevice();
     
     String [] split = Tokenizer.tokenize(deviceIdentifier, " ()", true);
          
     // The IP is recovered from the label as described for deleteSelectedDevice(): taken from
     // inside the parentheses when sorting by name, and from the first token otherwise.
     if (UMMenuBar.getInstance().getShowSystemStatus() && UMMenuBar.getInstance().getSortByNameStatus()) 
      return dataCollection.getDeviceByIPAddress(deviceIdentifier.substring(deviceIdentifier.lastIndexOf("(")+1,deviceIdentifier.lastIndexOf(")")));
     else {
      return dataCollection.getDeviceByIPAddress(split[0]);
    }
   }
  
   /**
    * Returns the selected group
    *
    * @return  The selected group
    * @throws  Exception if no group is selected
    */
   public static String getSelectedGroup() throws Exception
   {
      return TreeView.getInstance().getSelectedGroup();
   }
   /**
    * Returns the selected family
    *
    * @return  The selected family
    * @throws  Exception if no family is selected
    */
   public static String getSelectedFamily() throws Exception
   {
      return TreeView.getInstance().getSelectedFamily();
   }

   /**
    * To set the selected tab to specified family and group
    * @param family A family to be selected
    * @param group The group to be selected in the specified family    
    */
   public static void setSelectedGroup(String family, String group) throws Exception
    {
       TreeView.getInstance().selectGroup(family, group);
    }

   /**
    * Check if the selected family is a layer 2 one
    * 
    * @return true if it's a layer 2 family, false otherwise 
    */
   public static boolean isLayer2Family()
   {
      try
      {
   	     // The overload holds the list. Any exception, such as having no family selected, is
   	     // printed and treated as not layer 2.
   	     return isLayer2Family(getSelectedFamily());
      }
      catch (Exception eX)
      {
   	     eX.printStackTrace();
         return false;
      }	  
   }
   
   /**
    * Check if the an argument is a layer 2 family name
    * 
    * @return true if it's a layer 2 family, false otherwise 
    */
   public static boolean isLayer2Family(String deviceFamily)
   {
      String[] layer2Family = {"AT-8000", "AT-8000/8POE", "AT-8000S", "AT-8300GB", "AT-8400",
      	                       "AT-8500", "AT-9400", "AT-9410GB", "AT-9700", "AT-9000"};
      try
      {
   	     for (int index=0; index < layer2Family.length; index++)
   	     {
   	        // A null family name throws inside the try block and is treated as not layer 2.
   	        if (deviceFamily.equalsIgnoreCase(layer2Family[index]))
   	           return true;
   	     }
        return false;	  
      }
      catch (Exception eX)
      {
   	     eX.printStackTrace();
         return false;
      }	  
   }
   
   /*
    * ************************************************************************
    * To retrieve a list of devices according to specified criteria
    * ************************************************************************
    */
   /**
    * Get devices in all groups of the specified family
    *
    * @param   strFamily   The family name to find the devices from
    * @return  The ip addresses of devices found
    * @throws  Exception If family cannot be found in the current data collection
    */
   public static Vector getDevicesByFamily(String strFamily) throws Exception
   {
      Vector devices = new Vector();
      Family family = (Family)dataCollection.get(strFamily);

      for (int i=0; i<family.size(); i++)
      {
         Group group = (Group)family.elementAt(i);
         for (int j=0; j<group.size(); j++)
         {
            // Each entry is the element's toString(), in group order and then device order.
            devices.addElement(group.elementAt(j).toString());
         }
      }

      return devices;
   }
   
   /**
    * Get devices from a family with specified model
    *
    * @param   strFamily   The family name to find the devices from
    * @param   strModel    The model name
    * @return  The ip addresses of devices found
    * @throws  Exception If family cannot be found in the current data collection
    */
   public static Vector getDevicesByModel(String strFamily, String strModel)
      throws Exception
   {
      Vector devices = new Vector();
      Family family = (Family)dataCollection.get(strFamily);

      for (int i=0; i<family.size(); i++)
      {
         Group group = (Group)family.elementAt(i);
         for (int j=0; j<group.size(); j++)
         {
            Device dev = (Device)group.elementAt(j);
            // Model names must match exactly, including case.
            if (dev.getModelName().compareTo(strModel)==0)
               devices.addElement(dev.toString());
         }
      }

      return devices;
   }

   /**
    * Get devices from a specified family with specified group
    *
    * @param   strFamily   The family name to find the devices from
    * @param   strGroup    The group name
    * @return  The ip addresses of devices found
    * @throws  Exception If family cannot be found in the current data collection
    */
   public static Vector getDevicesByGroup(String strFamily, String strGroup) throws Exception
   {
      Vector devices = new Vector();
      Family family = (Family)dataCollection.get(strFamily);

      for (int i=0; i<family.size(); i++)
      {
         Group group = (Group)family.elementAt(i);

         // Only the first group with a matching name is used. If no group matches, the result is
         // an empty vector.
         if (group.toString().compareTo(strGroup)==0)
         {
            for (int j=0; j<group.size(); j++)
               devices.addElement(group.elementAt(j).toString());
            break;
         }
      }

      return devices;
   }
   /**
    * Get devices from a specified family with specified group, as "system name (ip address)"
    *
    * @param   strFamily   The family name to find the devices from
    * @param   strGroup    The group name
    * @return  The system names and ip addresses of devices found
    * @throws  Exception If family cannot be found in the current data collection
    */
   public static Vector getDevicesByGroupWithSysName(String strFamily, String strGroup)
      throws Exception
   {
      Vector devices = new Vector();
      Family family = (Family)dataCollection.get(strFamily);

      for (int i=0; i<family.size(); i++)
      {
         Group group = (Group)family.elementAt(i);

         if (group.toString().compareTo(strGroup)==0)
         {
            for (int j=0; j<group.size(); j++)
               devices.addElement(new StringBuffer()
                                 .append(getDataCollection().getDeviceByIPAddress(group.elementAt(j).toString()).getSystemName())
                                 .append(" (")
                                 .append(group.elementAt(j).toString())
                                 .append(")")
                                 .toString());
            break;
         }
      }

      return devices;
   }

   /**
    * Get names of all groups from the specified family
    *
    * @param strFamily  The family to find the group names from
    * @return An array of group names
    * @throws Exception
    */
   public static Object[] getGroups(String strFamily) throws Exception
   {
      Family family = (Family)dataCollection.get(strFamily);
      return family.toArray();
   }

   /* ************************************************************************
    * Import File
    * ************************************************************************
    */
   /**
    * Imports devices from a file.
    *
    * @param deviceFile  The file to import
    * @returns Vector	  A vector list of devices in the file
    */
   public static Vector importDevice(File deviceFile) throws Exception
   {
      try
      {
    	 // An empty device list from the file is reported the same way as an invalid file. Other
    	 // exceptions pass through unchanged.
    	 Vector devices = DataCollection.importDevices(deviceFile);
    	 if (devices.size()==0)
    	 {
    	    throw new InvalidFileException();
    	 }
    	 return devices;
      }
      catch (InvalidFileException e)
      {
         throw new Exception(rscMsg.getString("err.fileInvalid"));
      }
   }
      
   /* ************************************************************************
    * Load Group
    * ************************************************************************
    */
   /**
    * Select a group and loads the devices into the Device tab heirachy.
    *
    * @param groupFile  The file to open as group
    * @returns   Device[]     A list of devices in the group
    */
   public static Device[] loadGroup(File groupFile) throws Exception
   {
      try
      {
    	 // Only the first family in the file and its first group are used. addGroup throws
    	 // err.groupExist if that group name is already open in the family. The devices are
    	 // returned, not added to the collection by this method.
    	 DataCollection loadedDataCollection = DataCollection.loadGroup(groupFile);
    	 Family family = (Family) loadedDataCollection.firstElement();
    	 Group group = (Group) family.firstElement();
    	 
    	 TreeView.getInstance().selectFamily(family.toString());
         DataCollectionManager.addGroup(family.toString(), group.toString());
         // Leaves the newly added group selected in the tree.
         TreeView.getInstance().selectGroup(family.toString(), group.toString());
    	 
    	 // The array is sized to the group so that toArray fills it in group order.
    	 Device[] devices = new Device[group.size()];
    	 group.toArray(devices);
    	
    	 return devices;
      }	
      catch (InvalidFileException e)
      {
         throw new Exception(rscMsg.getString("err.fileInvalid"));
      }
   }

   /* ************************************************************************
    * Validation Methods
    * ************************************************************************
    */ 
   /**
    *  Validate IP Address.
    *  Return an empty string when valid.
    *         error message when invalid.
    *  Checks 1)	for empty string.
    *		   2)	if each byte is an integer.
    *		   3)	if each byte is not above 255
    *		   4)	if address begins with byte range 1 and 223 excluding 127
    *		   5)	if no address begins with byte with 0
    */
   public static String validateDeviceIpAddress(String ipAddress)
   {
      // StringTokenizer skips empty tokens, so "1.2.3." or ".1.2.3" give three tokens and fail the
      // four-token check below. A null address throws before any check.
      StringTokenizer token = new StringTokenizer(ipAddress, ".");

      int minFirstByte = 1;
      int maxFirstByte = 223;
      int minLastByte = 0;
      int maxLastByte = 254;

      int maxByte = 255;
      int ipLoopBackValue = 127;
      int[] ipBytes;
      int i=0;

      // 1) check for empty field
      if ((ipAddress.length()==0) || (ipAddress.equals("...")))
         return rscMsg.getString("err.deviceIpAddressEmpty");

      // check for multiple '.'
      if (ipAddress.indexOf("..") != -1)			
         return rscMsg.getString("err.deviceIpAddressInvalid");

      // check for address with all zeros
      if (ipAddress.equals("0.0.0.0"))
         return rscMsg.getString("err.deviceIpAddressInvalid");

      // 2) check if each byte is an integer
      if (token.countTokens()==4)
      {
         ipBytes = new int[4];

         while (token.hasMoreElements())
         {
            try
            {
               // get next byte of IP address
               ipBytes[i] = Integer.parseInt(token.nextToken()) * 1;
            }
            catch (NumberFormatException numException)
            {
               return rscMsg.getString("err.deviceIpAddressInvalid");
            }

            // contiue validation only when integer conversion does not fail

            // 3) check if the first byte is between range minFirstByte and maxFirstByte excluding
            // 127
            if (
                (
                 ((i==0) && ((ipBytes[i]>maxFirstByte) || (ipBytes[i]<minFirstByte) || (ipBytes[i]==ipLoopBackValue))
                  // 4) check if no address begins with byte with 0
                 ) ||
                 ((i==3) && ((ipBytes[i]>maxLastByte) || (ipBytes[i]<minLastByte)) || (ipBytes[i]>maxByte) || (ipBytes[i]<0)
                )
               ))
               
               return rscMsg.getString("err.deviceIpAddressInvalid");
            i=i+1;
         }
         // An empty String means valid. Callers test trim().length() > 0 to detect an error.
         return new String();
      }
      else
         return rscMsg.getString("err.deviceIpAddressInvalid");
   }
	
   
    /**
    * Validate Bitmask, check if it's valid BitMask, 
    * The bits, set to '0', show the part related to the host part.
    * All the bits set to the left of these bits have to be set to '1'.
    * @return An empty String if valid, the error message otherwise.
    */
   public static String validateNetmask(String strNetmask)
   {
      StringTokenizer token = new StringTokenizer(strNetmask,".");
      String str_binNetmask = null;
      int minByte = 0;
      int maxByte = 255;
      int[] ipBytes;
      int i=0;

      // check for multiple '.'
      if (strNetmask.indexOf("..") != -1)
         return new StringBuffer().append(rscMsg.getString("err.bitmaskInvalid")).append("\r\n\r\n").toString();

      // 1) check for null netmask
      if ((strNetmask.length()==0) ||(strNetmask.equals("...")))			
      {
         return new StringBuffer().append(rscMsg.getString("err.bitmaskEmpty")).append("\r\n\r\n").toString();
      }

      // 2) check if each byte is an integer (in < min || > max values)
      if (token.countTokens()==4)
      {
         ipBytes = new int[4];
         while (token.hasMoreElements())
         {
            try
            {
           // get next byte of the netmask
              ipBytes[i] = Integer.parseInt(token.nextToken()) * 1;
            }
            catch ( NumberFormatException numException)
            {
              return new StringBuffer().append(rscMsg.getString("err.bitmaskInvalid")).append("\r\n\r\n").toString();
            }
            // continue validation only when integer conversion does not fail
            if (ipBytes[i]>maxByte || ipBytes[i]<minByte)
	         return new StringBuffer().append(rscMsg.getString("err.bitmaskInvalid")).append("\r\n\r\n").toString();
		     i=i+1;
		  }
         
         str_binNetmask = DeviceDiscoveryUtil.convertDqToBin(strNetmask).toString();
         
         if (str_binNetmask.trim().indexOf("01") != -1)
         {
            System.out.println("+++++++++"+str_binNetmask) ;
	         return new StringBuffer().append(rscMsg.getString("err.bitmaskInvalid")).append("\r\n\r\n").toString();
         }
         return new String();

      }
      else
         return new StringBuffer().append(rscMsg.getString("err.bitmaskInvalid")).append("\r\n\r\n").toString();
   }
   
   /**
    *  Validate serial number.
    */
   private synchronized static String validateDeviceSerialNumber(String serialNumber)
   {
   	  // "N/A" is accepted as it is. Any other value must not be blank and must be at least 8
   	  // characters long, counted without trimming.
   	  if (!serialNumber.equals("N/A")) // "N/A" is accepted as it is
   	  {
         if ((serialNumber == null) || (serialNumber.trim().length() == 0))
            return rscMsg.getString("err.deviceSerialNumberEmpty");
         else if (serialNumber.length() < 8)
            return rscMsg.getString("err.deviceSerialNumberInvalid");
   	  }
         
   	  return new String();
   }

   /**
    *  Validate login name.
    */
   public synchronized static String validateDeviceLogin(String loginName)
   {
      // A login name of spaces only is rejected. The length limit is 50 characters.
      if (loginName.trim().length() == 0)
         return rscMsg.getString("err.deviceLoginEmpty");
      else if ((loginName.length() > 50) || (loginName.indexOf(" ") >= 0))
         return rscMsg.getString("err.deviceLoginInvalid");
      else
         return new String();
   }

   /**
    *  Validate password.
    */
   public synchronized static String validateDevicePassword(String password)
   {
      if (password.length() > 50)
         return rscMsg.getString("err.devicePasswordInvalid");
      else
         return new String();
   }

   /**
    *  Validate system name.
    */
   public synchronized static String validateDeviceSystemName(String systemName)
   {
      if (systemName.length() > 50)
         return rscMsg.getString("err.invalidSystemName");
      else
         return new String();
   }

   /**
    *  Validate system description.
    */
   public synchronized static String validateDeviceSystemDescription(String systemDescription)
   {
      if (systemDescription.length() > 255)
         return rscMsg.getString("err.invalidSystemDescription");
      else
         return new String();
   }

   /**
    *  Validate SNMP Read Community String.
    */
   public synchronized static String validateDeviceSnmpReadCommunity(String snmpCommunity)
   {
      if (snmpCommunity.trim().length() == 0)
         return rscMsg.getString("err.emptySnmpReadCommunity");
      else if (snmpCommunity.length() > 50)
         return rscMsg.getString("err.invalidSnmpReadCommunity");
      else
         return new String();
   }
   /**
    *  Validate SNMP Read Community String including multiple community.
    */
   public synchronized static String validateSnmpReadCommunity(String snmpCommunity)
   {
      String[] astrCont = null;
      int i=0;
      if (snmpCommunity.trim().length() == 0)
         return (rscMsg.getString("err.emptySnmpReadCommunity"));
      else if (snmpCommunity.trim().length() >=129)
      {
       if (snmpCommunity.trim().length() > 128)
          return rscMsg.getString("err.invalidSnmpReadComm");
      }
      else
      {
       if (snmpCommunity.trim().indexOf(" ") != 0)
       {
        // Communities are separated by spaces, and each may be at most 50 characters. For example,
        // "public private" passes.
        astrCont = Tokenizer.tokenize(snmpCommunity.trim(), " ", false);
        for (i=0; i<astrCont.length ; i++)
        {
         if (astrCont[i].length() > 50)
          return (rscMsg.getString("err.invalidSnmpReadComm"));
        }
       }
      }
      return new String();
   }

   /**
    * Invalid characters : List of invalid characters that are not allowed in a group name.
    */
    private static String[] GROUP_NAME_INVALID_CHAR = {"*","+","=","\"","|","\\","[","]",";",":","?",",","<",">"};
    /**
    *  Validate group name.
    */
   public synchronized static String validateDeviceGroupName(String groupName)
   {
      // A group name must have 1 to 32 characters and none of the characters in
      // GROUP_NAME_INVALID_CHAR.
      if (groupName.length() == 0)
         return rscMsg.getString("err.groupEmpty");
      else if ((groupName.length() > 32) || containsInvalidChar(groupName, GROUP_NAME_INVALID_CHAR))
         return rscMsg.getString("err.invalidGroupName");
      else
         return new String();
   }
   /**
    * Validate Device Configuration File name.
    * @param   config   The configuration to be validated
    * @return  True if the File name is valid
    */ 
   public synchronized static boolean validateDeviceConfigFilename(String config)
   {
    // Uses the group-name character list and, unlike a group name, also rejects any space.
    if ((config.length() < 1) || containsInvalidChar(config, GROUP_NAME_INVALID_CHAR))
         return false;
    else if(config.indexOf(" ") >=0)
         return false;
    else return true;
   }

      /**
    * Check if a string contains invalid character
    * @param   str   The string to be checked
    * @param   invalidChar   The list of invalid characters
    * @return  True if it conains any invalid character
    */
   private static boolean containsInvalidChar(String str, String[] invalidChar)
   {
      for (int i=0; i<invalidChar.length; i++)
         if (str.indexOf(invalidChar[i])>=0) return true;

     return false;
   }
   /**
    * Validate SNMP Timeout value.
    * @param   snmpTimeout   The value for SNMP Timeout to be validated
    * @return  An empty String if the SNMP Timeout value is valid or
    *          a String with the error message if it's invalid
    */
   public synchronized static String validateDeviceSnmpTimeout(int snmpTimeout)
   {
      // Accepts 5 to 30 inclusive.
      if ((snmpTimeout<5) || (snmpTimeout>30))
         return rscMsg.getString("err.invalidSnmpTimeout");
      else
         return new String();
   }

   /**
    * Validate SNMP Retry value.
    * @param   snmpRetry   The value for SNMP Retry to be validated
    * @return  An empty String if the SNMP Retry value is valid or
    *          a String with the error message if it's invalid
    */
   public synchronized static String validateDeviceSnmpRetries(int snmpRetry)
   {
      // Accepts 0 to 30 inclusive.
      if ((snmpRetry<0) || (snmpRetry>30))
         return rscMsg.getString("err.invalidSnmpRetryCount");
      else
         return new String();
   }



   /**
    * Validate the value of each attributes of a device and return a list of
    * descriptions about the invalid attributes, if any.
    * 
    * @param device Device to validate
    * @returns A list of error descriptions
    */
   public synchronized static String[] validateDevice(Device device, boolean isCheckSerial)
   {
      // Every check runs and all messages are collected in a fixed order instead of stopping at
      // the first error. An empty array means the device is valid.
      Vector errorCollection = new Vector();
      String error = new String();
      
      error = validateDeviceIpAddress(device.getIPAddress());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceLogin(device.getLoginName());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDevicePassword(device.getPassword());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSnmpReadCommunity(device.getSnmpReadCommunity());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSnmpTimeout(device.getSnmpTimeout());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSnmpRetries(device.getSnmpRetries());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }

	  // The serial number is checked only when asked for.
	  if (isCheckSerial)
	  {
         error = validateDeviceSerialNumber(device.getSerialNumber());
         if (error.trim().length()>0)
         {
            errorCollection.addElement(error);
         }
	  }

      error = validateDeviceGroupName(device.getGroup());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSystemName(device.getSystemName());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSystemDescription(device.getSystemDescription());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      
      // toArray with an array of exactly the right size fills that array and returns it.
      String[] strErrors = new String[errorCollection.size()];
      errorCollection.toArray(strErrors);
      
      return strErrors;
   }
   /**
    * Validate the value of each attributes of a layer 2 device and return a list of
    * descriptions about the invalid attributes, if any.
    * 
    * @param device Device to validate
    * @returns A list of error descriptions
    */
   public synchronized static String[] validateL2Device(Device device, boolean isCheckSerial)
   {
      // Same as validateDevice but without the SNMP community, timeout, retry and serial number
      // checks.
      Vector errorCollection = new Vector();
      String error = new String();
      
      error = validateDeviceIpAddress(device.getIPAddress());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceLogin(device.getLoginName());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDevicePassword(device.getPassword());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      
	  error = validateDeviceGroupName(device.getGroup());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
	  error = validateDeviceSystemName(device.getSystemName());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      error = validateDeviceSystemDescription(device.getSystemDescription());
      if (error.trim().length()>0)
      {
         errorCollection.addElement(error);
      }
      
      String[] strErrors = new String[errorCollection.size()];
      errorCollection.toArray(strErrors);
      
      return strErrors;
   }
   /**
    * Sorte the list of devices for tree nodes.
    * 
    * @param devices Vector comprised of string type members.
    * @throws Exception
    * @returns Sorted devices
    */
   public static Vector sortDeviceTreeNodes(Vector devices) throws Exception
   {
      Vector nodes = new Vector();
      nodes = devices;
      try
      {
         Collections.sort(nodes);
         return nodes;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new Exception();
      }
      
   }

   /**
    * Sorts the devices for the device tree. When sorting by name is on, each node is
    * built as system name followed by the device identifier for sorting, and is then
    * translated back to the device identifier.
    * 
    * @params devices Array of Devices
    * @returns Sorted devices
    * @throws Exception
    */

   public static Vector sortDeviceTreeNodes(Device[] devices) throws Exception
   {
      // The returned vector holds unpadded device identifiers. They are ordered by system name
      // when sorting by name is on, and by the padded identifier otherwise.
      Vector nodes = new Vector();
      Vector serialNumbers = new Vector();
      
      int idx=0;
      
      // create a swapped name from for later sorting
      try
      {
         // Each device is padded before its toString() is read, so sorting uses the padded
         // identifiers. removePadding() is called before a label is stored back, so the returned
         // entries carry the unpadded form, and the Device objects are changed in place.
         for (int i=0; i<devices.length; i++)
         {
           int[] padd = {0,0,0,0};
           devices[i].addPadding(padd);
        	
           // When sorting by name, the sort key is the system name, then "(", then the padded
           // identifier, with no space before the parenthesis. An empty system name becomes a
           // single space, so such devices come first and sort among themselves by identifier.
           nodes.addElement(((UMMenuBar.getInstance().getSortByNameStatus())?
       	                 (new StringBuffer().append((devices[i].getSystemName().equals(""))?" ":devices[i].getSystemName()).append("(").append(devices[i].toString()).toString()) : 
       	               (devices[i].toString())));
         }

         // sort all devices of a family at a time 
         Collections.sort(nodes);
           
         // keep the order after sorting, replace each node with its device identifier
         if (UMMenuBar.getInstance().getSortByNameStatus()) // swapped naming needs to be translated
         {
            for (int i=0; i<devices.length; i++)
            {
               for (int j=0; j<nodes.size(); j++)
               {
               	// The name key is split on "(" to recover the identifier. With three or more
               	// tokens, the last entry is taken as the identifier; with fewer, entry 0.
               	String[] s = Tokenizer.tokenize(nodes.get(j).toString(), "(", true);
               	idx=2;                                             
               	if ( s.length < 3 ) idx = 0; else idx = s.length - 1;  // case in which there are no parenthesis in system name
               	if ( (devices[i].toString()).equals(s[idx].toString())) 
               	{
                    // Once a device's padding is removed, its toString() changes, so it can no
                    // longer match another padded key in this loop.
                    devices[i].removePadding(); // re-align node correctly
               	    nodes.set(j, devices[i].toString());
                 }
               }
           }
        }
        else 
        {
           for (int i=0; i<devices.length; i++)
           {
            for (int j=0; j<nodes.size(); j++)
            {
             if ( (devices[i].toString()).equals(nodes.get(j).toString())) 
             {
              devices[i].removePadding(); // re-align node correctly                                                
              nodes.set(j, devices[i].toString());
             }
            }
          }
        }
        return nodes;  
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new Exception();
      }
   } 
}
