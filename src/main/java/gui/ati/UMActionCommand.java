/*
 * Collects the string keys that name the program's menu and toolbar actions, so code that enables,
 * disables or dispatches an action can refer to one shared value. The tree selection listener
 * passes some of these same values to UMMenuBar.setEnableMenuItem as literal strings, so a value
 * changed here must also be changed at those call sites.
 */
package gui.ati;

/**
 * Holds only constants; a class that implements this interface can use them without the interface
 * name in front.
 */
public interface UMActionCommand{
	public static final String ACTION_SHOW_LICENSE 					= "ShowLicenseRegistrationAction" ;
	public static final String ACTION_SHOW_ABOUT 					= "ShowAboutAction" ;
	public static final String ACTION_SHOW_ADD_DEVICE_DIALOG 		= "ShowAddDeviceDialogAction" ;
	/**
	 * This value and the delete, audit-trail and rollback device values are the four that
	 * TreeViewSelectionListener turns on only while a device-level tree node is selected.
	 */
	public static final String ACTION_SHOW_EDIT_DEVICE_DIALOG 		= "ShowEditDeviceDialogAction" ;
	public static final String ACTION_DELETE_DEVICE 				= "DeleteDeviceAction" ;
	public static final String ACTION_SHOW_ADD_GROUP_DIALOG 		= "ShowAddGroupDialogAction" ;
	/**
	 * The rename and delete group values are the two that the tree selection listener turns on
	 * only while a group-level node is selected.
	 */
	public static final String ACTION_SHOW_RENAME_GROUP_DIALOG 		= "ShowRenameGroupDialogAction" ;
	public static final String ACTION_DELETE_GROUP 					= "DeleteGroupAction" ;
	public static final String ACTION_SHOW_CLOSE_GROUP_DIALOG 		= "ShowCloseGroupDialogAction" ;
	public static final String ACTION_SHOW_SAVE_SERIAL_DIALOG 		= "ShowSaveSerialDialogAction" ;
	public static final String ACTION_LOAD_DEVICE_GROUPS 			= "LoadDeviceGroupsAction" ;
	public static final String ACTION_END 							= "EndAction" ;
	public static final String ACTION_IMPORT_DEVICES 				= "ImportDevicesAction" ;
	public static final String ACTION_EXPORT_SERIAL 				= "ExportSerialAction" ;
	public static final String ACTION_SHOW_HELP 					= "ShowHelpAction" ;
	public static final String ACTION_LOAD_RELEASE_PROFILE 			= "LoadReleaseProfileAction" ;
	public static final String ACTION_LOAD_RELEASEL2_PROFILE 		= "LoadReleaseL2ProfileAction" ;
	public static final String ACTION_LOAD_INTERIM_PROFILE 			= "LoadInterimReleaseProfileAction" ;
	public static final String ACTION_LOAD_PATCH_PROFILE 			= "LoadPatchProfileAction" ;
	public static final String ACTION_LOAD_REBOOT_PROFILE 			= "LoadRebootProfileAction" ;
	public static final String ACTION_LOAD_CONFIG_PROFILE 			= "LoadConfigProfileAction" ;
	public static final String ACTION_LOAD_GUI_PROFILE 				= "LoadGuiProfileAction" ;
	public static final String ACTION_LOAD_FEATURE_PROFILE 			= "LoadFeatureProfileAction" ;
	public static final String ACTION_LOAD_HELP_PROFILE 			= "LoadHelpProfileAction" ;
	public static final String ACTION_VIEW_DEVICE_AUDIT_TRAIL 		= "ViewDeviceAuditTrailAction" ;
	public static final String ACTION_SHOW_DEVICE_ROLLBACK 			= "ShowDeviceRollbackAction" ;
	public static final String ACTION_ROLLBACK_LAST_OPERATION 		= "RollbackLastOperationAction" ;
	public static final String ACTION_VIEW_TASK						= "ViewTaskAction" ;
	public static final String ACTION_SHOW_ROLLBACK_PROFILE 		= "ShowRollbackProfileAction" ;
	/**
	 * The value does not repeat the constant's name, so matching must use this exact string.
	 */
	public static final String ACTION_GENERATE_LIC_LIST				= "GenLicenseListAction" ;
  	public static final String ACTION_DISCOVER_DEVICES                              = "DiscoverDevicesAction" ; 
	/**
	 * Unlike most values here, this one has no Action suffix.
	 */
	public static final String ACTION_EXECUTE_CHANGE_TREE_VIEW      = "ExecuteChangeTreeView" ;
	/**
	 * These constants put the word before ACTION rather than after an ACTION_ prefix; the values
	 * keep the usual Action suffix.
	 */
	public static final String SORT_DEVICES_ACTION = "SortDevicesAction";
	public static final String THREAD_CONTROL_ACTION = "ThreadControlAction";
	public static final String ACTION_LOAD_EXECUTE_PROFILE = "LoadExecuteProfileAction";
}
