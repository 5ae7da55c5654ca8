package gui.ati;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

	class TreeViewSelectionListener implements TreeSelectionListener{
		private static TreeViewSelectionListener selectionListener = new TreeViewSelectionListener();
		
		/**
		 * This runs while the class initialises, through the static field, so UMMenuBar must
		 * already be usable when getInstance() is first called. Both menu sets start disabled.
		 */
		private TreeViewSelectionListener(){
			setEnableGroupMenus(false);
			setEnableDeviceMenus(false);
		}
		
		public static TreeViewSelectionListener getInstance(){
			return(selectionListener);
		}
		
		public void valueChanged(TreeSelectionEvent e){
			try{
				// Only the path from getPath() is read, so with several nodes selected the menus
				// follow that one path. A node that is not a DefaultMutableTreeNode throws here,
				// the catch below only prints it, and the menus keep their previous state.
				DefaultMutableTreeNode node = e.isAddedPath() ? (DefaultMutableTreeNode) e.getPath().getLastPathComponent() : null;  
				if(node!=null){
					// get the distance of the selected node from the
					// root node in order to determine its type:
					// a group node is at level 2, a device node is at level 3 
					if(node.getLevel() == TreeViewNodes.LEVEL_GROUP){
						// node is a group node
						setEnableGroupMenus(true);
						setEnableDeviceMenus(false);
					}else{
						if(node.getLevel() == TreeViewNodes.LEVEL_DEVICE){
							// node is a device node
							setEnableGroupMenus(false);
							setEnableDeviceMenus(true);
						}else{
							// neither a group nor a device node
							setEnableGroupMenus(false);
							setEnableDeviceMenus(false);
						}
					}
				}else{
					// nothing selected
					setEnableGroupMenus(false);
					setEnableDeviceMenus(false);
				}
			}catch(Exception ex){ex.printStackTrace();}
		}


		/**
		 * These keys must match the values in UMActionCommand exactly.
		 */
		private void setEnableDeviceMenus(boolean isEnable){
	    		UMMenuBar.getInstance().setEnableMenuItem("ShowEditDeviceDialogAction", isEnable);
	    		UMMenuBar.getInstance().setEnableMenuItem("DeleteDeviceAction", isEnable);
	    		UMMenuBar.getInstance().setEnableMenuItem("ViewDeviceAuditTrailAction", isEnable);
	    		UMMenuBar.getInstance().setEnableMenuItem("ShowDeviceRollbackAction", isEnable);
	    	}

	    private void setEnableGroupMenus(boolean isEnable){
	    		UMMenuBar.getInstance().setEnableMenuItem("ShowRenameGroupDialogAction", isEnable);
	    		UMMenuBar.getInstance().setEnableMenuItem("DeleteGroupAction", isEnable);
	    	}	
}
