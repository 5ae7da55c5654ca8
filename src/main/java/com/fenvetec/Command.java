/*
 * Collects, as interface constants, the text used in sessions with a remote command line: a port
 * number, prompt and login strings, message prefixes, and command templates whose angle-bracket
 * placeholders such as <server>, <release> and <password> stand for values to put in. The later
 * groups, marked by their comments and name suffixes, hold other syntaxes: arrays of prompt
 * strings for the L2 group, TFTP copy commands for the 8000S names and basepackage commands for
 * the 9900s names. The interface declares no methods, so implementing it only brings these names
 * into scope.
 */
package com.fenvetec;

public interface Command
{
	public static final int PORT 					= 23;
	public static final String PROMPT 				= ">";

	/**
	 * The three message strings each end in an open parenthesis, so they carry only the leading
	 * word and the bracket of such a message.
	 */
	public static final String LOGIN_PROMPT 		= "login:";
	public static final String PASSWORD_PROMPT		= "Password:";
	public static final String ERROR 				= "Error (";
	public static final String INFO 				= "Info (";
	public static final String WARNING				= "Warning (";

	public static final String LOGOFF 				= "logoff";
	/**
	 * PROMPT is joined into this command, so changing PROMPT also changes the prompt this command
	 * asks for.
	 */
	public static final String SET_PAGE_OFF			= "set asyn page=off prompt="+PROMPT;

	public static final String SHOW_SYSTEM 			= "show system";
	public static final String SHOW_INSTALL 		= "show install";
	public static final String SHOW_FLASH			= "show flash";
	public static final String REBOOT 				= "restart reboot";
	public static final String RESTART 				= "restart switch";
	/**
	 * Several templates spell the file placeholder as < file>, with a space after the bracket,
	 * unlike the other placeholders; any substitution has to look for that exact spelling.
	 */
	public static final String DELETE_FILE 			= "delete file=< file>";
	public static final String LOAD 				= "load method=<method> server=<server> file=< file> destination=<destination>";
	public static final String INSTALL_RELEASE		= "set install=<install> release=<release>";
	public static final String INSTALL_PATCH 		= "set install=<install> release=<release> patch=<patch>";
	public static final String INSTALL_GUI			= "set install=<install> gui=<gui>";
	public static final String ENABLE_RELEASE		= "enable release=<release> password=<password> number=<number>";
	/**
	 * Here release is the literal ANY, and there is no number placeholder.
	 */
	public static final String ENABLE_RELEASE_ANY	= "enable release=ANY password=<password>";
	public static final String ENABLE_INTERIM		= "enable release=<release> number=<number>";
	public static final String SHOW_FILE 			= "show file=*:< file>";
	public static final String SHOW_SYSR  			= "show system sysr";
	public static final String ACTIVATE_COMPACTION	= "activate flash compaction";

	public static final String SHOW_CONFIG			= "show config";
	public static final String SET_CONFIG			= "set config=<config>";
	public static final String SET_HELP				= "set help=<help>";
	public static final String ENABLE_FEATURE		= "enable feature=<feature> password=<password>";
	public static final String DISABLE_FEATURE		= "disable feature=<feature>";
	public static final String SHOW_FEATURE			= "show feature=<feature>";
	public static final String SHOW_GUI				= "show gui";
	public static final String RESET_GUI			= "reset gui";
	public static final String ENABLE_GUI			= "enable gui";
	public static final String DISABLE_GUI			= "disable gui";
	public static final String CREATE_CONFIG		= "create config=<config>";
	public static final String SHOW_FLASH_PHY		= "show flash phy";

	public static final String SHOW_SNMP			= "show snmp";
	public static final String ENABLE_SNMP			= "enable snmp";
	public static final String DISABLE_SNMP			= "disable snmp";
	/**
	 * The SNMP community templates wrap <name> in double quotes, so the quotes are part of the
	 * command text.
	 */
	public static final String SHOW_SNMP_COMMUNITY  = "show snmp community=\"<name>\"";
	public static final String ENABLE_SNMP_COMMUNITY  = "enable snmp community=\"<name>\"";
	public static final String DISABLE_SNMP_COMMUNITY  = "disable snmp community=\"<name>\"";
	public static final String CREATE_SNMP_COMMUNITY  = "create snmp community=\"<name>\" access=read open=yes";
	public static final String DESTROY_SNMP_COMMUNITY  = "destroy snmp community=\"<name>\"";

//L2 Commands
	public static final String[] L2_LOGIN_PROMPTS={"Login:", "Password-->"};
	/**
	 * The L2 arrays hold literal output fragments, including punctuation such as [Yes/No] -> and a
	 * lone # or $, so any comparison with them depends on exact text and spacing.
	 */
	public static final String[] L2_COMMAND_PROMPTS={"selection?", "$", "#", "Command>"};
	public static final String[] L2_LOAD_PROMPTS={"Switch Reboot","Press any key to continue","[Yes/No] ->","Disconnected","Rebooting the Switch", "CLI_PARAMETER_MISSING", "Resetting the Switch"};
	public static final String[] L2_CONFIG_PROMPTS={"Rebooting the Switch","[Yes/No] ->","#","done"};
	public static final String[] L2_CONFIGCHECK_PROMPTS={"#","ERROR"};
	public static final String[] L2PLUS_LOAD_PROMPTS={"Downloading Application Image version is same as","Rebooting the Switch","[Yes/No] ->","ERROR", "Resetting the Switch", "Writing","Written", "failed"};
	/**
	 * The two 8000 load commands carry no placeholders, while L2LOADDEVICE names its files through
	 * <sourcefile> and <destfile>.
	 */
	public static final String L2LOADDEVICE8000   = "load method=tftp type=image";
	public static final String L2LOADCONFIG8000	  = "load method=tftp type=config";
	public static final String L2LOADDEVICE  	  = "load method=tftp server=<server> file=<sourcefile> destfile=<destfile>";
	public static final String L2SETCONFIG		  = "set config=<sourcefile>";
	public static final String ACTIVATE_SCRIPT        = "activate script=<script>";

//8000S Commands
	public static final String COPYIMAGE8000S = "copy tftp://<server>/< file> image";
	public static final String COPYBOOT8000S= "copy tftp://<server>/< file> boot";
	public static final String COPYRUNNINGCONFIG8000S= "copy tftp://<server>/< file> running-config";
	public static final String COPYSTARTUPCONFIG8000S= "copy tftp://<server>/< file> startup-config";
	public static final String SHOWBOOTVAR8000S  = "show bootvar";
	/**
	 * This one uses its own <active_image> placeholder.
	 */
	public static final String BOOTSYSTEM8000S = "boot system <active_image>";
	public static final String SAVECONFIG8000S = "copy running-config startup-config";
	public static final String RELOAD8000S  = "reload";

//9900S Commands
	public static final String SET_HELP_AT9900s = "set install=preferred help=<help>";
	/**
	 * This drops the colon that SHOW_FILE puts between * and the file placeholder.
	 */
	public static final String SHOW_FILE_AT9900s = "show file=*< file>";
	public static final String ENABLE_BASEPACKAGE = "enable basepackage=<release> password=<password> version=<number>";
	/**
	 * The keywords here are the lower-case any and pass=, unlike the ANY and password= of
	 * ENABLE_RELEASE_ANY.
	 */
	public static final String ENABLE_BASEPACKAGE_ANY = "enable basepackage=any pass=<password>";
	public static final String ENABLE_INTERIM_AT9900s = "enable basepackage=<release> version=<number>";
	public static final String INSTALL_BASEPACKAGE	  = "set install=<install> basepackage=<release>";
	public static final String SHOW_RELEASE			  = "show release";
}
