/*
 * Builds Device records by querying network switches and registers them in the shared data
 * collection. retrieveInfo first asks a layer-2 extractor for the model using the login. A
 * non-empty model takes the layer-2 path, which reads the family, description, system name and
 * config. An empty model takes the SNMP/login path, which validates the community, logs in,
 * enables SNMP as needed, and resolves the model by matching the device's object identifier in
 * getModel. addToTree validates the result, keeps an existing device's group, and returns the
 * status from DataCollectionManager.addDiscoveredDev.
 */
package com.fenvetec.util;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.DeviceInfoExtractor;
import com.fenvetec.Family;
import com.fenvetec.L2DeviceInfoExtractor;

import gui.ati.DataCollectionManager;
import gui.ati.rsc.GenMsgResources;

import java.util.Vector;

public class DeviceDAO 
{ 
	private static final GenMsgResources rscMsg= new GenMsgResources();

	public Device retrieveInfo(String ipAddress,
                               String login,
                               String password,
                               int iTimeout, 
                               int iRetries,
                               String snmpReadCommunity) throws Exception
    {
		Device devDevice = new Device();
        DeviceInfoExtractor deviceInfoExtractor = new DeviceInfoExtractor(ipAddress);
        
        try 
        {
        	StringBuffer errorBuffer = new StringBuffer();

            //retrieve device info
        	devDevice.setIPAddress(ipAddress);
            devDevice.setLoginName(login);
            devDevice.setPassword(password);
            devDevice.setSnmpReadCommunity(snmpReadCommunity);
            L2DeviceInfoExtractor l2Extractor = new L2DeviceInfoExtractor(ipAddress);
            // An empty model string here decides that the device is handled by the SNMP/login
            // branch further down.
            String deviceModel = l2Extractor.parseLayer2DeviceModel(l2Extractor.getLayer2DeviceModel(login, password));
            
            // Any model containing "AT-84" switches the layer-2 extractor into its 8400 mode.
            l2Extractor.setFor8400((deviceModel.indexOf("AT-84") >=0)? true:false);
            
            //retrieve model information, timeout and retries
            if (deviceModel.length() != 0)
            {
                devDevice.setL2SnmpTimeout(Integer.toString(iTimeout));
                devDevice.setL2SnmpRetries(Integer.toString(iRetries));
                
                String deviceFamily = l2Extractor.getLayer2Family(deviceModel);
                // An empty family means unsupported hardware, and "stacked" means the switch is in
                // stack mode; both abort discovery with a localized message.
                if (deviceFamily.length() == 0)
                {
                	throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                }
                else if (deviceFamily.equals("stacked"))
                {
                	throw new Exception(rscMsg.getString("err.deviceOnStackMode"));
                }

                devDevice.setModelName(deviceModel);
                devDevice.setFamily(deviceFamily);
                // The serial number is not read on the layer-2 path.
                devDevice.setSerialNumber("N/A");
                //retrieve system description
                
                if(!isL2Family(deviceFamily))
				{
					deviceInfoExtractor = new DeviceInfoExtractor(ipAddress);
					deviceInfoExtractor.connect("public", 20, 3);
					devDevice.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
					deviceInfoExtractor.disconnect();
                }
                else if (deviceModel.indexOf("8000S") < 0)
                {
                	String strSysDesc = l2Extractor.getSysDesc(login, password);
                	devDevice.setSystemDescription(strSysDesc);
                }

                //retrieve system name and assigned config
                String[] sysObj = l2Extractor.getSysInfo(login, password);
                devDevice.setSystemName(sysObj[0]);
                devDevice.setAssignedConfig(sysObj[1]);
                if (deviceModel.indexOf("8000S") >= 0)
                    devDevice.setSystemDescription(sysObj[2]); 

                String strNewGroup = devDevice.getFamily();
                // Families containing "AT-8000/8POE" get the group name with the slash removed,
                // "AT-80008POE".
                if (strNewGroup.indexOf("AT-8000/8POE") >= 0)
                {
                	strNewGroup = "AT-80008POE";
                	
                }
                devDevice.setGroup(strNewGroup);
            }
            else
        	{
                //retrieve recommended snmp timeout & snmp retries
                devDevice.setSnmpTimeout(new Integer(iTimeout));
                devDevice.setSnmpRetries(new Integer(iRetries));

                //check for snmp read community
                String error = DataCollectionManager.validateDeviceSnmpReadCommunity(snmpReadCommunity);
                // The community is validated before any connection, and failures are thrown as one
                // message.
                if (error.length() > 0)
                {
                    errorBuffer.append(error + "\r\n\r\n");
                }

                if (errorBuffer.length() > 0)
                {
                    throw new Exception(errorBuffer.toString());
                }

                // connect only after the snmp read community is validated
                deviceInfoExtractor.connect();

                // The community is escaped by convertString before it is passed to the extractor's
                // SNMP calls.
                String strSnmpCommunity = convertString(snmpReadCommunity);
                try
            	{
                	deviceInfoExtractor.login(login, password);
            	}
                catch(Exception exception)
            	{
                	// A credential failure is rethrown as is. For any other login failure, the
                	// model is probed over SNMP, so an unknown model reports "not supported"
                	// instead of the raw error.
                	if (exception.getMessage() != null && exception.getMessage().indexOf("Invalid Login Name or Password.") >= 0)
                		throw exception;
                	//reload model
                	getModel(devDevice, deviceInfoExtractor);
                	if(devDevice.getModelName().length() == 0)
                    	throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                	else
                		throw exception;
                }
                deviceInfoExtractor.setSnmpProperties(strSnmpCommunity);
                // The agent and the community are enabled when they report disabled, so the SNMP
                // query in getModel can succeed.
                if(!deviceInfoExtractor.isSnmpAgentEnabled())
                    deviceInfoExtractor.enableSnmp(true);
                if(!deviceInfoExtractor.isSnmpCommunityEnabled())
                    deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, true);
                
                getModel(devDevice, deviceInfoExtractor);
                //retrieve serial number and system description
                devDevice.setSerialNumber(deviceInfoExtractor.getSerial());
                devDevice.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
            
                // After reading, the same state queries decide whether to disable the agent,
                // disable the community and destroy it.
                if(!deviceInfoExtractor.isSnmpAgentEnabled())
                	deviceInfoExtractor.enableSnmp(false);
                if(!deviceInfoExtractor.isSnmpCommunityEnabled())
                	deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, false);
                if(!deviceInfoExtractor.isSnmpCommunityExist())
                    deviceInfoExtractor.destroySnmpCommunity(strSnmpCommunity);
                
                //retrieve system name and assigned config
                String[] sysObj = deviceInfoExtractor.getSysInfo();
                devDevice.setSystemName(sysObj[0]);
                devDevice.setAssignedConfig(sysObj[1]);
                devDevice.setGroup(devDevice.getFamily());
                
                // An empty model name after getModel means no model identifier matched the device.
                if(devDevice.getModelName().length() == 0)
                	throw new Exception(rscMsg.getString("err.deviceNotSupported"));
        	}
        }
        catch (Exception exception)
        {
        	throw exception;
        }
        finally
        {
            // Runs on every outcome, so the extractor held in deviceInfoExtractor is always
            // disconnected.
            deviceInfoExtractor.disconnect();
        }

        return devDevice;
    }

    /**
     * Matches the family against the fixed list case-insensitively and exactly, so "AT-8000/8POE"
     * needs its own entry.
     */
    private boolean isL2Family(String deviceFamily)
    {
    	boolean isL2Family = false;
    	String[] layer2Family = {"AT-8000",
    							"AT-8000/8POE",
                                "AT-8000S",
                                "AT-8300GB",
                                "AT-8400",
                                "AT-8500",
                                "AT-9000",
                                "AT-9400",
                                "AT-9410GB",
                                "AT-9700"};
    	try
    	{
    		for (int index = 0; index < layer2Family.length; index++)
    			if(deviceFamily.equalsIgnoreCase(layer2Family[index]))
    				isL2Family = true;
    		
    		return isL2Family;
    	} 
    	catch (Exception eX)
        {
            eX.printStackTrace();
        }
    	return isL2Family;
    }
   
    /**
     * Connects with the device's stored community, timeout and retries, then scans every family's
     * model identifiers for the device's object identifier. models and modelIds are indexed in
     * parallel, so position modelCtr names the same model in both. The first match sets the model
     * and family and returns. For "at-Rapier48" the match is instead made on the model name
     * appearing in the system description. With no match, devDevice is left unchanged. Any
     * exception is printed and replaced by the localized err.getModel message.
     */
    public void getModel(Device devDevice, DeviceInfoExtractor deviceInfoExtractor) throws Exception
   	{
        try
        { 
           deviceInfoExtractor.connect(devDevice.getSnmpReadCommunity(), devDevice.getSnmpTimeout().intValue(), devDevice.getSnmpRetries().intValue());
           String sysOid = deviceInfoExtractor.getObjectIdentifier();
           String[] families = DataCollectionManager.getAllFamilies();
		   
		   for (int familyCtr = 0; familyCtr < families.length; familyCtr++)
           {
              Object[] models = DataCollectionManager.getModels(families[familyCtr]);
              Vector modelIds = DataCollectionManager.getModelIdentifier(families[familyCtr]);
              for(int modelCtr = 0; modelCtr < modelIds.size(); modelCtr++)
              {
                 if(modelIds.contains(sysOid))
                 {
                    //validate at-rapier48/at-rapier48i
                    String sysDesc = deviceInfoExtractor.getDeviceDescription();
                    if((!sysOid.equals("at-Rapier48")) && (sysOid.equals(modelIds.elementAt(modelCtr)))
                         || (sysOid.equals("at-Rapier48") && (sysDesc.toUpperCase().indexOf(models[modelCtr].toString().toUpperCase()) >= 0)))
                    {
                    	devDevice.setModelName(models[modelCtr].toString());
                    	devDevice.setFamily(families[familyCtr]);

                        return ;
                    }
                 }
			  }
	  	   }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new Exception(rscMsg.getString("err.getModel"));
        }
	}
	

	/**
	 * Non-layer-2 devices get an SNMP timeout of 20 before validation. Validation errors are
	 * joined with blank lines and thrown as one exception.
	 */
	public int addToTree(Device devDevice) throws Exception
	{
		int iStatus = 0;
		try
		{
			String[] errors;

			if (DataCollectionManager.isLayer2Family(devDevice.getFamily()))
			{
				errors = DataCollectionManager.validateL2Device(devDevice, true);
			}
			else
			{
				devDevice.setSnmpTimeout(new Integer(20));
				errors = DataCollectionManager.validateDevice(devDevice, true);
			}
			
			if (errors.length != 0)
			{
				String strError = new String();
				for(int i = 0; i < errors.length; i++)
					strError = strError + errors[i] + "\r\n\r\n";
				throw new Exception(strError);
			}
			
			try
			{
				// A device already listed under the same toString keeps its old group; otherwise
				// the device's group is registered under its family. Failures in this step are
				// ignored, so the device is still added.
				devDevice.getGroup();
				DataCollection theCollection = DataCollectionManager.getDataCollection();
				Vector vExistingDevices = theCollection.getDeviceList();
				if(vExistingDevices.contains(devDevice.toString()))
				{
					Family theFamily = theCollection.get(devDevice.getFamily());
					Device oldDevice = theFamily.getDevice(devDevice.toString());
					devDevice.setGroup(oldDevice.getGroup().toString());
				}
				else
				{
					DataCollectionManager.addGroup(devDevice.getFamily(), devDevice.getGroup());
				}
			}
			catch(Exception e1)
			{
			}
         
			// DeviceDiscoveryThread treats 1 as added and 0 as updated.
			iStatus = DataCollectionManager.addDiscoveredDev (devDevice);
			
			return iStatus;
		}
		catch (Exception ex)
	    {
			throw ex;
		}
	}
	
    /**
     * Doubles each backslash and puts a backslash before each dollar sign; for example, a$b\c
     * becomes a\$b\\c.
     */
    private static String convertString (String str)
    {
    	StringBuffer buffer = new StringBuffer ();
        char aChar;
        
        for(int i = 0; i < str.length(); i++)
        {
              aChar = str.charAt(i);
              if(aChar == '\\')
              buffer.append(aChar);
        else
        if(aChar == '$')
            buffer.append('\\');

        buffer.append(aChar);
        }
    
        return buffer.toString ();
    }

}
