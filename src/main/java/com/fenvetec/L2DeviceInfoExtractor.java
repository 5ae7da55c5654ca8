/*
 * Logs in to a Layer2 switch over a Telnet session on port 23 and reads its console text to find
 * the switch model, a description line or its system name. getLayer2DeviceModel, getSysDesc and
 * getSysInfo each open their own TelnetSession through connect and log in with isL2Login. Each
 * then uppercases the first reply and walks a chain of substring tests. A test either throws a
 * message-resource error, sends another command and reads its reply, or cuts the answer out of the
 * text. The boolean fields carry state between these steps: model flags steer later branches, and
 * nullPointer marks the first read so its failures get a fixed message. parseLayer2DeviceModel and
 * getLayer2Family work only on strings, mapping a result string to a model token and a model to a
 * family name.
 */
package com.fenvetec;

import gui.ati.rsc.GenMsgResources;

import java.util.StringTokenizer;

public class L2DeviceInfoExtractor    {

    private static final GenMsgResources rscMsg = new GenMsgResources();
    String ipAddress = "";
    /**
     * Alternative login prompt texts handed to isL2Login together with passwordPrompt; kept as a
     * field so all three read methods log in the same way.
     */
    String[] loginPrompt = new String[]{"Login:", "Password-->", "login:","UserName:","Name:"};
    final String passwordPrompt = "Password:";
    final int port = 23;
    /**
     * Model flags. getSysInfo sets them from banner text and reads them later in the same call to
     * choose how the name is parsed. The branches that act on a flag clear it before returning.
     * setFor8400 can preset is8400 before a call.
     */
    boolean is8400 = false;
    boolean is8000 = false;
    boolean is8300 = false;
    boolean is9700 = false;
    boolean is9000 = false;
    boolean is8POE = false;
    /**
     * Set true just before the first read after login and false right after it. If an exception
     * escapes while it is still true, the catch blocks report error.layer2alreadylogin instead of
     * the original message.
     */
    boolean nullPointer = false;
    /**
     * Guards the recursive call in getSysInfo. It stays true during the second attempt, so a
     * failure there falls through to the normal error mapping instead of recursing again.
     */
    private boolean retrying8400 = false;

    /**
     * Constructor.
     * @param ip IP Address of Switch
     */
    public L2DeviceInfoExtractor(String ip) {
      ipAddress = ip;
    }

    /**
     * This method makes the telnet connection with Layer2 device
     * @param telnet
     * @param ipAddress
     * @throws TelnetServerException
     */
    public void connect(TelnetSession telnet,
                               String ipAddress)
        throws Exception
    {
        try {
            telnet.connect(ipAddress, port);
          }
        catch (Exception eX)
        {
           eX.printStackTrace();
           // A connection-refused message becomes TelnetServerException, so callers can tell a
           // refused Telnet port apart from other failures; anything else becomes the localized
           // error.layer2Connection message.
           if (eX.getMessage().indexOf("Connection refused") != -1)
           {
                throw new TelnetServerException();
           }
           else{
               throw new Exception(rscMsg.getString("error.layer2Connection"));
           }
        }


    }

    /**
     * This method is for getting device model of Layer2 devices based on login and password.
     * @param login String
     * @param password String
     * @throws Exception
     * @return String
     */
    public String getLayer2DeviceModel(String login, String password) throws Exception {
      TelnetSession telnet = new TelnetSession();
      String firstPrompt[] = new String[] {"\n", "$"};
      try {
        connect(telnet, ipAddress);
        //Enter the Login Name ...
        if(!telnet.isL2Login(loginPrompt, login, passwordPrompt, password))
          return null;

        DeviceExtractorMessages msgResource = new DeviceExtractorMessages();
        String str = "";
        // Brackets the sleep and the first read, so any exception from them is reported by the
        // catch block as error.layer2alreadylogin.
        nullPointer = true;
        Thread.sleep(1000);
        str = telnet.waitfor("\n").toUpperCase();
        nullPointer = false;
        // A reply that starts with * and ends with the [2J clear-screen sequence is only the start
        // of a full-screen banner. The method keeps reading until the text 8024 appears and puts
        // [2J back in front, so later tests still see it.
        if (str.startsWith("*") && str.endsWith("[2J")) {
          str = telnet.waitfor("8024").toUpperCase();
          str = "[2J" + str;
        }
        if(str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0 )
          throw new Exception(rscMsg.getString("error.layer2devicelogin"));
          // Texts that end a command reply, passed to waitfor and to resultContainsPrompt; the
          // latter compares without regard to case.
          String commandPrompt[] = new String[] {"selection?", "$", "#", "Command>",
              "quit", "fail"};
          // With PLEASE WAIT the prompt may not have arrived yet, so the method reads on to the
          // next prompt unless one is already in the text. An AT-8400 banner is read through to
          // its prompt and then replaced by the literal AT-8400, which none of the later tests
          // match, so that literal is returned.
          if (str.indexOf("PLEASE WAIT") >= 0) {
        if(!resultContainsPrompt(str,commandPrompt))
            str = telnet.waitfor(commandPrompt).toUpperCase();
          }
          else if (str.indexOf("AT-8400") >= 0) {
            is8400 = true;
            str = telnet.waitfor(commandPrompt).toUpperCase();
            str = "AT-8400";
          }

          // The whole else-if chain below belongs to this test, so it runs only when the text
          // lacks ALLIED. With REMOTE, the model runs from the first AT- up to SYSTEM; for example
          // "REMOTE AT-X1 SYSTEM" gives "AT-X1 " with its trailing space.
          if(str.indexOf("ALLIED") < 0)
            if(str.indexOf("REMOTE") >= 0 )
              str = str.substring(str.indexOf("AT-"), str.indexOf("SYSTEM"));

            else if (str.indexOf("DETECT") >= 0)
              throw new Exception(rscMsg.getString("error.layer2alreadylogin"));

            else if (str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0)
                     throw new Exception(rscMsg.getString("error.layer2devicelogin"));

            else if (str.indexOf("AT-97") >= 0)//for 9700
            {
              // Keeps the text from the first AT- up to the first colon, e.g. "AT-97X1: ready"
              // gives "AT-97X1".
              str = str.substring(str.indexOf("AT-"), str.indexOf(":"));

              // Sends download as a privilege probe: a reply that lists AVAILABLE COMMANDS ends
              // the call with the privilege-level error.
              telnet.send("download");
              String strCm = telnet.waitfor(commandPrompt).toUpperCase();
              if (strCm.indexOf("AVAILABLE COMMANDS") >= 0) {
                throw new Exception(msgResource.getString("error.privilegeLevel"));
              }
            }

          else if (str.indexOf("DETECT") >= 0) {
          throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
        } else if(str.indexOf("#") >= 0 )
          {
            // A # in the banner is taken as a privileged prompt, so the show system reply becomes
            // the returned text; a > instead ends the call with the privilege-level error.
            telnet.send("show system");
            str = telnet.waitfor(commandPrompt).toUpperCase();
        }
        else if(str.indexOf(">") >= 0)
          throw new Exception(msgResource.getString("error.privilegeLevel"));

        else if (str.indexOf("NAME:") >= 0)
          throw new Exception(rscMsg.getString("error.layer2devicelogin"));


/*****For 8400**********/
      if(str.indexOf("ENTER YOUR SELECTION?") >= 0)  {//For 8400
        // Inside this block the text always contains SELECTION?, so C is always sent before show
        // user.
        if(str.indexOf("SELECTION?") >= 0)  {
          telnet.send("C", commandPrompt, false);
        }

        // A show user reply naming OPERATOR is rejected with the privilege-level error, the same
        // outcome as the download probe.
        telnet.send("show user");
        String strCm = telnet.waitfor(commandPrompt).toUpperCase();
        if (strCm.indexOf("OPERATOR") >= 0)
          throw new Exception(msgResource.getString("error.privilegeLevel"));

        if(str.indexOf("AT-84") >= 0)  {//For 8400
          // Keeps AT- plus the next four characters, seven in all; for example "AT-84XYZ" gives
          // "AT-84XY".
          str = str.substring(str.indexOf("AT-"), str.indexOf("AT-")+7);
        }
      }
        telnet.disconnect();
        // Cleared on success as well as in the catch block, so a later call on this instance does
        // not inherit it.
        is8400 = false;
        return str;
      }

    catch (Exception eX)
      {
        // Disconnects before mapping the error. Check order decides the message: a failure during
        // the first read comes first, then any message mentioning Read or Socket; any other error
        // is rethrown as a plain Exception with the same message, losing its original type.
        is8400 = false;
        telnet.disconnect();
        if(nullPointer)
        {
          nullPointer = false;
          throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
        }
        if((eX.getMessage().indexOf("Read") >= 0)||(eX.getMessage().indexOf("Socket") >= 0))
        {
          eX.printStackTrace();
          throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
        }
        else
        {
          throw new Exception(eX.getMessage());
        }
      }
    }


    /**
     * This method is for getting device description of Layer2 devices based on login and password.
     * @param login String
     * @param password String
     * @throws Exception
     * @return String
     */
      public String getSysDesc(String login, String password) throws Exception
      {
        TelnetSession telnet = new TelnetSession();
        String firstPrompt[] = new String[] {"\n", "$"};
        try
        {
          // strSysDesc keeps the original-case text that the final description is cut from, while
          // str is the uppercase copy used for matching.
          String strSysDesc = new String();
          connect(telnet, ipAddress);
          //Enter the Login Name ...
          if(!telnet.isL2Login(loginPrompt, login, passwordPrompt, password))
            return null;

          DeviceExtractorMessages msgResource = new DeviceExtractorMessages();
          String str = "";

          nullPointer = true;
          Thread.sleep(1000);
          strSysDesc = telnet.waitfor("\n");
          str = strSysDesc.toUpperCase();
          nullPointer = false;

          if (str.startsWith("*") && str.endsWith("[2J")) {
            strSysDesc = telnet.waitfor("8024");
            str = strSysDesc.toUpperCase();
            str = "[2J" + str;
          }
          if(str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0 )
            throw new Exception(rscMsg.getString("error.layer2devicelogin"));
            String commandPrompt[] = new String[] {"selection?", "$", "#",
                "Command>", "quit", "fail"};


            if (str.indexOf("PLEASE WAIT") >= 0) {
          if(!resultContainsPrompt(str,commandPrompt))
          {
              strSysDesc = telnet.waitfor(commandPrompt);
              str = strSysDesc.toUpperCase();
          }
            }

            else if (str.indexOf("AT-8400") >= 0)
              is8400 = true;

              // The DETECT test and every else-if after it bind to this test, so the chain runs
              // only when neither ALLIED nor REMOTE occurs.
              if(str.indexOf("ALLIED") < 0 && str.indexOf("REMOTE") < 0)
                if (str.indexOf("DETECT") >= 0)
                  throw new Exception(rscMsg.getString("error.layer2alreadylogin"));

            else if (str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0)
                     throw new Exception(rscMsg.getString("error.layer2devicelogin"));

            else if (str.indexOf("AT-97") >= 0)//for 9700
            {
              str = str.substring(str.indexOf("AT-"), str.indexOf(":"));

              telnet.send("download");
              String strCm = telnet.waitfor(commandPrompt).toUpperCase();
              if (strCm.indexOf("AVAILABLE COMMANDS") >= 0) {
                throw new Exception(msgResource.getString("error.privilegeLevel"));
              }
              else
              {
                // When the probe passes, the value after the first colon on the DEVICE TYPE line
                // of show switch is returned at once, e.g. "Device Type : X1" gives "X1". Without
                // that line, control falls to the cut at the end, which still works on the banner
                // text.
                telnet.send("show switch");
                strCm = telnet.waitfor(commandPrompt);
                int nStart = strCm.toUpperCase().indexOf("DEVICE TYPE");
               if(nStart >= 0)
               {
                 strCm = strCm.substring(nStart);
                 nStart = strCm.indexOf(":")+1;
                 int nEnd = strCm.indexOf("\n");
                 str = strCm.substring(nStart,nEnd).trim();
                 telnet.disconnect();
                 return str;
               }
              }
            }
            else if (str.indexOf("DETECT") >= 0) {
              throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
            } else if(str.indexOf("#") >= 0 )
              {
                telnet.send("show system");
                // strSysDesc is replaced by the show system reply, so the final cut works on that
                // reply instead of the banner.
                strSysDesc = telnet.waitfor(commandPrompt);
                str = strSysDesc.toUpperCase();
            }
            else if(str.indexOf(">") >= 0)
            throw new Exception(msgResource.getString("error.privilegeLevel"));
            else if (str.indexOf("NAME:") >= 0)
              throw new Exception(rscMsg.getString("error.layer2devicelogin"));


      /*****For 8400**********/
          if(str.indexOf("ENTER YOUR SELECTION?") >= 0) {//For 8400
            if(str.indexOf("SELECTION?") >= 0) {
              telnet.send("C", commandPrompt, false);
            }
            telnet.send("show user");
            String strCm = telnet.waitfor(commandPrompt).toUpperCase();
            if (strCm.indexOf("OPERATOR") >= 0)
              throw new Exception(msgResource.getString("error.privilegeLevel"));
          }
          telnet.disconnect();
          is8400 = false;
          int nStart = 0;
          int nEnd = 0;
          try{
            // Cuts from the first A (found without regard to case) to the first line break, e.g.
            // "xx AT-X1 Rev\n" gives "AT-X1 Rev". If there is no line break or it lies before the
            // A, substring throws and the fallback cuts from the A to the next space.
            nStart = strSysDesc.toUpperCase().indexOf("A");
            nEnd = strSysDesc.indexOf("\n");

            str = strSysDesc.substring(nStart,nEnd);
          }
          catch(Exception ex)
          {
            strSysDesc = strSysDesc.substring(nStart);
            nEnd = strSysDesc.indexOf(" ");

            str = strSysDesc.substring(0, nEnd);
          }
          return str;
        }

      catch (Exception eX)
      {
        is8400 = false;
        telnet.disconnect();
        if(nullPointer)
        {
          nullPointer = false;
          throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
        }
        if((eX.getMessage().indexOf("Read") >= 0)||(eX.getMessage().indexOf("Socket") >= 0))
        {
          eX.printStackTrace();
          throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
        }
        else
        {
          throw new Exception(eX.getMessage());
        }
      }
    }

    public void setFor8400(boolean bol)
    {
      is8400 = bol;
    }

    /**
     * This method is for getting system information of Layer2 devices based on login and password.
     * @param login String
     * @param password String
     * @throws Exception
     * @return String[]
     */
    public String [] getSysInfo(String login, String password) throws Exception {
      TelnetSession telnet = new TelnetSession();
      String firstPrompt[] = new String[] {"\n", "$"};
      // Results are {system name, ""}, except for the # branch, which returns three entries with
      // the description third.
      String [] retVal = new String[2];
      String str = "";
      try {
        connect(telnet, ipAddress);
        //Enter the Login Name ...
        if(!telnet.isL2Login(loginPrompt, login, passwordPrompt, password))
          return null;

        DeviceExtractorMessages msgResource = new DeviceExtractorMessages();
           nullPointer = true;
           // With is8400 already set, the first read waits for a full command prompt rather than
           // one line. The retry takes this path, because the catch block leaves is8400 set.
           if(is8400)
           {
             String commandPromptLocal[] = new String[] {"selection?", "$", "#", "Command>",
              "quit", "fail"};
             str = telnet.waitfor(commandPromptLocal).toUpperCase();
           }
           else
           {
             str = telnet.waitfor("\n").toUpperCase();
           }
          nullPointer = false;
          if (str.startsWith("*") && str.endsWith("[2J")) {
            str = telnet.waitfor("8024").toUpperCase();
            str = "[2J" + str;
          }
          // Unlike the other read methods, FAIL here means an existing session
          // (error.layer2alreadylogin) and only INVALID means bad credentials.
          if(str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0 )
          {
            if(str.indexOf("FAIL") >= 0 )
              throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
            else
              throw new Exception(rscMsg.getString("error.layer2devicelogin"));
          }
            String commandPrompt[] = new String[] {"selection?", "$", "#", "Command>",
                "quit", "fail"};
              if (str.indexOf("PLEASE WAIT") >= 0) {
                if(str.indexOf("AT-8400") >= 0)
                  is8400 = true;
              if(!resultContainsPrompt(str,commandPrompt))
                  str = telnet.waitfor(commandPrompt).toUpperCase();
              }
              else if (str.indexOf("AT-8400") >= 0)
                is8400 = true;
                // As in getLayer2DeviceModel, the else-if chain below runs only when the text
                // lacks ALLIED.
                if(str.indexOf("ALLIED") < 0)
                  if(str.indexOf("REMOTE") >= 0 ) {
                    str = str.substring(str.indexOf("AT-"), str.indexOf("SYSTEM"));
                  } else if (str.indexOf("DETECT") >= 0)
                    throw new Exception(rscMsg.getString("error.layer2alreadylogin"));

                  else if (str.indexOf("INVALID") >= 0 || str.indexOf("FAIL") >= 0)
                    throw new Exception(rscMsg.getString("error.layer2devicelogin"));

                  else if (str.indexOf("AT-97") >= 0)//for 9700
                  {
                    // The name is the text between the padded "System Name       :" label and
                    // System Location, e.g. "System Name       : core1\nSystem Location" gives
                    // "core1". A reply without AT-97 falls through to the later tests.
                    telnet.send("show switch");
                    String for9700 = telnet.waitfor("System Location");

                    if (for9700.indexOf("AT-97") >= 0) {
                      String [] s_97 = for9700.substring(for9700.indexOf(
                          "System Name       :"),
                          for9700.indexOf("System Location")).split(
                          "System Name       :");
                      retVal[0] = s_97[1].trim();
                      retVal[1] = "";

                      telnet.disconnect();
                      return retVal;
                    }
                  }
                  else if(str.indexOf("#") >= 0 )
                  {         //get System Name and Description to make a retVal[]
                    // The offsets 12 and 19 are the lengths of the labels "System Name:" and
                    // "System Description:". Those labels are searched in the reply's original
                    // case because it is not uppercased.
                    telnet.send("show system");
                    str = telnet.waitfor(commandPrompt);
                    String systemStr = "";

                    systemStr = str.substring(str.indexOf("System Name:")+12, str.indexOf("System Location:")).trim();
                    String [] retValue =  new String[3];
                    retValue[0] = systemStr;
                    retValue[1] = "";
                    systemStr = str.substring(str.indexOf("System Description:")+19, str.indexOf("System Up Time")).trim();
                    retValue[2] = systemStr;
                    telnet.disconnect();
                    return retValue;
                  }
                  else
                  {
                    // Any other banner ends the call with error.layer2alreadylogin unless is8400
                    // is set.
                    if(!is8400)
                      throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
                    }

                    //check for 8POE
                      if(str.indexOf("8POE") >= 0)
                       is8POE = true;


            /*****For 8400**********/
            if(str.indexOf("AT-80") >= 0) {//From 8000, 8326, 8350
              // Each of these tests overwrites str with a fresh read, so a later test checks the
              // reply to the earlier read rather than the banner.
              is8000 = true;
               str = telnet.waitfor(commandPrompt).toUpperCase();
            }
            if(str.indexOf("AT-8326") >= 0 || str.indexOf("AT-8350") >= 0
              || str.indexOf("AT-941") >= 0)   {
              str = telnet.waitfor(commandPrompt).toUpperCase();
              is8300 = true;
            }
            // This read is not uppercased, which is why the menu test below also tries the
            // lowercase spelling.
            if(str.indexOf("AT-85") >= 0)
            {
                    str = telnet.waitfor(commandPrompt);
            }

            if(str.indexOf("AT-9000") >= 0)
              is9000 = true;

      if((str.indexOf("ENTER YOUR SELECTION?") >= 0 || str.indexOf("Enter your selection?") >= 0))  {//For 8400
        if((str.indexOf("SELECTION?") >= 0 || str.indexOf("selection?") >= 0))  {
          telnet.send("C",commandPrompt, false);
              }
      }

      // Sends G and reads until Switch Location; the name is the text between the Switch Name:
      // label and Switch Location:, e.g. "Switch Name: edge2\nSwitch Location:" gives "edge2".
      if(is9000 || is8POE)
      {
        str = telnet.send("G", "Switch Location", false);
        String [] s9000 = str.substring(str.indexOf("Switch Name:"), str.indexOf("Switch Location:")).split("Switch Name:");
        retVal[0] = s9000[1].trim();
        retVal[1] = "";
        telnet.disconnect();
        is9000 = false;
        is8POE = false;
        return retVal;
      }

      if(is8300)
      {
        // G is sent only when the current text shows OPTION; otherwise the name is cut from the
        // text already read.
        if(str.indexOf("OPTION") >= 0)
          str = telnet.send("G", "Switch Location", false);

        String [] s8300 = str.substring(str.indexOf("Switch Name:"), str.indexOf("Switch Location:")).split("Switch Name:");
        retVal[0] = s8300[1].trim();
        retVal[1] = "";
        telnet.disconnect();
        is8300 = false;
        return retVal;
      }

      // Takes the text after the dotted Name label up to the line end, e.g. "Name
      // ................................. lab-sw\n" gives "lab-sw".
      if(is8000 || is8400)
      {
        telnet.send("show system");
        Thread.sleep(1000);
        String sent1 = telnet.waitfor(commandPrompt);
        String [] s8000Or8400 = sent1.split("Name ................................. ");
        retVal[0] = s8000Or8400[1].substring(0, s8000Or8400[1].indexOf("\n")).trim();
        retVal[1] = "";
        telnet.disconnect();

        is8000 = false;
        is8400 = false;

        return retVal;
      }


                // Fallback for the remaining banners: the name runs from the first space after
                // "System Name " to the line end, trimmed. Then q is sent and its prompt awaited
                // before disconnecting.
                telnet.send("show system");
                String sent = telnet.waitfor("quit");
                String [] s;
                s = sent.split("System Name ");
                retVal[0] = s[1].substring(s[1].indexOf(" "), s[1].indexOf("\n")).trim();

                telnet.send("q");
                telnet.waitfor(commandPrompt);
                retVal[1] = "";

                telnet.disconnect();
                return retVal;
        }

      catch (Exception eX)
        {
          // The catch clears every model flag except is8400, which the retry below depends on.
          eX.printStackTrace();
          telnet.disconnect();
          is8000 = false;
          is8300 = false;
          is9000 = false;
          is8POE = false;
          // While is8400 is set, a failure opens one new session and repeats the whole read once.
          // This is checked before nullPointer, so it takes precedence.
          if(is8400 && !retrying8400)
          {
            retrying8400 = true;
            try {
              return getSysInfo(login,password);
            } finally {
              retrying8400 = false;
            }
          }
          if(nullPointer)
          {
            nullPointer = false;
            throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
          }
          if((eX.getMessage().indexOf("Read") >= 0)||(eX.getMessage().indexOf("Socket") >= 0))
          {
            throw new Exception(rscMsg.getString("error.layer2alreadylogin"));
          }
          else
          {
            throw new Exception(eX.getMessage());
          }
        }
    }
    /**
     * Returns true if any prompt appears anywhere in result. Matching ignores case, and an
     * empty prompt array gives false.
     */
    private  boolean resultContainsPrompt(String result, String[] commandPrompts)
    {
      int index = 0;
      while (index < commandPrompts.length)
      {
        if(result.toUpperCase().indexOf(commandPrompts[index].toUpperCase()) >= 0)
          return true;
          index++;
      }
        return false;
    }



    /**
     * Parses the device number (model)from the input string given
     *
     * @param wholeString
     *            The whole result string.
     */
    public String parseLayer2DeviceModel(String wholeString) {

      // A null input gives "". An empty or all-whitespace string yields no tokens, so the token
      // lookup at the end throws.
      if (wholeString == null) { return ""; }
      if (wholeString.indexOf("1.3.6.1.4.1.207.1.4.12") >= 0) {//this is for 8000S mib oid
        int oidindex = wholeString.indexOf("1.3.6.1.4.1.207.1.4.12");

        // Takes the single character just after the 22-character OID text and subtracts 5 to index
        // the names, so '5' gives the first and '9' the last. Any other character makes parseInt
        // or the array index throw.
        wholeString = wholeString.substring(oidindex+22, oidindex+23);
        String [] modelNameByOid= {"AT-8000S/16", "AT-8000S/24",
          "AT-8000S/24POE", "AT-8000S/48","AT-8000S/48POE"};
        wholeString = modelNameByOid[Integer.parseInt(wholeString)-5];

        return wholeString;
      }
      else if (wholeString.indexOf("AT 8000S/24") != -1) {//for 8000 discover case
        // The "stacked" marker passes through getLayer2Family unchanged.
        wholeString = "stacked";
        return wholeString;
      }

      if (wholeString.indexOf("9424TS") >= 0) {
           wholeString = wholeString.replaceAll("9424TS","9424Ts");
      }
      if (wholeString.indexOf("9448TS") >= 0) {
      wholeString = wholeString.replaceAll("9448TS","9448Ts");
      }

      // Splits on whitespace and picks a token by keyword, tested in this order: SWITCH gives the
      // sixth token, REMOTE and AT-97 the first, the third keyword test the fourth, and anything
      // else the first. Too few tokens makes the lookup throw.
      StringTokenizer tokenizer = new StringTokenizer(wholeString);
      String[] tokens = new String[tokenizer.countTokens()];

      int index = 0;
      while (tokenizer.hasMoreTokens()) {
        tokens[index] = tokenizer.nextToken();
        index++;
      }
      if( wholeString.indexOf("SWITCH") >= 0)
        return tokens[5];
      else if( wholeString.indexOf("REMOTE") >= 0)
        return tokens[0];
      else if( wholeString.indexOf("AT-97") >= 0)//for 9700
        return tokens[0];
      else if( wholeString.indexOf("ALLIED") >= 0)
          return tokens[3];
        else
          return tokens[0];

    }

  /**
    * This method is for getting Layer2 device family
    * @param deviceModel String
   * @return String
   */
  public String getLayer2Family(String deviceModel)
  {
    // The tests are plain substring matches, so order matters: 8000S and 8000/8POE must come
    // before the broad 80 test. Any model containing 80, such as "AT-8012", maps to AT-8000 before
    // the 8400 or 85 tests are reached. A "stacked" input contains none of the digit patterns, so
    // it reaches its own branch.
    if(deviceModel.indexOf("8000S") >= 0) {
      return "AT-8000S";
    }
    else if(deviceModel.indexOf("8000/8POE") >= 0) {
      return "AT-8000/8POE";
    }
    else if(deviceModel.indexOf("80") >= 0) {
      return "AT-8000";
    }
    else if(deviceModel.indexOf("8326") >= 0 || deviceModel.indexOf("8350") >= 0) {
      return "AT-8300GB";
    }
    else if(deviceModel.indexOf("8400") >= 0) {
      return "AT-8400";
    }
    else if(deviceModel.indexOf("85") >= 0) {
      return "AT-8500";
    }
    else if(deviceModel.indexOf("9424") >= 0 || deviceModel.indexOf("9448") >= 0
            || deviceModel.indexOf("9408") >= 0) {
      return "AT-9400";
    }
    else if(deviceModel.indexOf("9410") >= 0) {
      return "AT-9410GB";
    }
    else if(deviceModel.indexOf("97") >= 0) {
      return "AT-9700";
    }
    else if(deviceModel.indexOf("AT-9000") >= 0) {
      return "AT-9000";
    }
    else if(deviceModel.equals("stacked")) {
      return "stacked";
    }
    else {
      return "";
    }
  }
}
