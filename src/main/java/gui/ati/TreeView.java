/*
 * A singleton JTree shows a three-level hierarchy under a hidden root: families at depth 1, groups
 * at depth 2 and devices at depth 3, as defined in TreeViewNodes. At construction it loads the
 * family names from DataCollectionManager and attaches the shared renderer, selection listener and
 * mouse listener. The add, rename and remove methods all act on the single current selection; they
 * notify the DefaultTreeModel, then restore a selection and expansion. The getters walk up from
 * the selection, while the select methods find nodes by case-insensitive name. selectDevice chains
 * selectFamily and selectGroup, and each step relies on the selection left by the one before; it
 * records a match in a flag that callers read with pathFound and clear with resetPathFound.
 */
package gui.ati;

import com.fenvetec.util.Tokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JTree component which presents the family, group and devices in
 * a tree view.
 *
 * Note:
 * This is a singleton class.
 */

public final class TreeView extends JTree implements TreeViewNodes
{  
    /**
     * Depth 0, hidden from view; the families are its direct children.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    /**
     * Created eagerly when the class loads, so DataCollectionManager is queried at that point.
     */
    private static TreeView treeView = new TreeView();
    /**
     * Only selectDevice sets this, and only to true, so callers must reset it before each search.
     */
    private boolean isPathFound = false;

    /*
     * private constructor
     */
     
    private TreeView()
     {
        try
         {
            jbInit();
         }
       catch(Exception e) { e.printStackTrace(); }
    }

    public static TreeView getInstance()
     {
        return treeView;
    }

    private void jbInit() throws Exception
     {
        // The three listeners are shared singletons and keep no per-tree state.
        setCellRenderer (TreeViewCellRenderer.getInstance());
        addTreeSelectionListener (TreeViewSelectionListener.getInstance() );
        addMouseListener (TreeViewMouseListener.getInstance());
        setModel(new DefaultTreeModel(root));
        // With the root hidden, the families appear as top-level rows, and setShowsRootHandles
        // gives them expand handles.
        setRootVisible (false);

        // get family from data collection manager
        String[] strFamily = DataCollectionManager.getAllFamilies();

        for (int i =0; i < strFamily.length; i++)
            root.add ( new DefaultMutableTreeNode(strFamily[i]));

            // Expanding the hidden root's path makes the family rows visible at start.
            setExpandedState (new TreePath( root.getPath()), true);
            // Single selection lets every method below treat getLastSelectedPathComponent as the
            // one node it works on.
            getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
            setShowsRootHandles(true);
    }

    /**
     * Add a node to the current selected family or group
     * @param  strNodeName  the name of the node
     */
     
    public void addNode(String strNodeName)  throws Exception
     {
        // A selection is required; with none, the getLevel call fails and the exception goes to
        // the caller.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        
        // A node added under a family becomes a group, and one added under a group becomes a
        // device; when a device is selected, nothing is added.
        if(parent.getLevel() != LEVEL_DEVICE)
         {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode (strNodeName);
            // reload on the parent below refreshes only that subtree of the view.
            parent.add(node);
            ((DefaultTreeModel)getModel()).reload(parent);
            setExpandedState (new TreePath(parent.getPath()), true);
            // A new group stays selected, but for a new device the selection goes back to its
            // parent group.
            setSelectionPath (new TreePath(node.getPath()));
            if (node.getLevel() == LEVEL_DEVICE)
                setSelectionPath (new TreePath(parent.getPath()));
        }
    }

    /**
     * Rename the current selected group or device to newName
     *
     * @param  newName  The new name of the node
     */
     
    public void editNode(String newName)  throws Exception
    {
    	// Families cannot be renamed; only the user object of a group or device is replaced.
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        if (node.getLevel() != LEVEL_FAMILY)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            // nodeChanged below repaints just this row and does not collapse its siblings.
            node.setUserObject (newName);
            ((DefaultTreeModel)getModel()).nodeChanged(node);
            setSelectionPath (new TreePath(node.getPath()));
            
            // Keeps the parent expanded so that the renamed node stays visible.
            if(parent.getChildCount() != 0)
                setExpandedState (new TreePath(parent.getPath()), true);
        }
    }

    /**
     * Deletes the current selected node from the model and restore
     * the selection to the parent node.
     */
     
    public void removeNode()
     {
      try
       {
        // Exceptions here, including the one caused by having no selection, are printed and not
        // thrown.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        if (node.getLevel() != LEVEL_FAMILY)
         {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            // Removing a group also removes every device beneath it.
            node.removeFromParent();
            ((DefaultTreeModel)getModel()).reload(parent);
            // The selection moves to the parent, which stays in the tree.
            setSelectionPath (new TreePath(parent.getPath()));
            if(parent.getChildCount() != 0)
                setExpandedState (new TreePath(parent.getPath()), true);
        }
    }
    catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Delete the child named strNode of the selected node from the model
     *
     */

    public void removeNode(String strNode) throws Exception
    {
        // Removes the first direct child of the selected family or group whose user object equals
        // strNode exactly, with case counted, unlike the select methods; with a device selected,
        // nothing is removed.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getLastSelectedPathComponent();

          if (parent.getLevel() == LEVEL_FAMILY)
          {
             for (int i=0; i<parent.getChildCount(); i++)
              {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);

                if (child.getUserObject().equals(strNode))
                 {
                    child.removeFromParent();
                    ((DefaultTreeModel)getModel()).reload(parent);
                    setSelectionPath (new TreePath(parent.getPath()));
                    if(parent.getChildCount() != 0)
                    setExpandedState (new TreePath(parent.getPath()), true);
                    break;
                 }
               }
    }

    // parent is never reassigned and its depth does not change, so at most one of the two blocks
    // runs.
    if (parent.getLevel() == LEVEL_GROUP)
     {
       for (int i=0; i<parent.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);

            if (child.getUserObject().equals (strNode))
             {
                 child.removeFromParent();
                 ((DefaultTreeModel)getModel()).reload(parent);
                 setSelectionPath (new TreePath(parent.getPath()));
                 if(parent.getChildCount() != 0)
                     setExpandedState (new TreePath(parent.getPath()), true);
                 break;
             }
         }
    }
 }

    /**
    * return the name of the current selected family
    */
    
    public String getSelectedFamily() throws Exception
     {
        // Climbs from the selection to depth 1; for example, a selected device goes to its group
        // and then to the family. With no selection, the result is an empty string.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        String strFamily = new String();

        if (node != null)
         {
          // The loop has an empty body; it only moves node up one parent per step.
          for(; node.getLevel() != LEVEL_FAMILY;
                node=(DefaultMutableTreeNode)node.getParent());
                   strFamily = node.getUserObject().toString();
                   return strFamily;
           }
        return strFamily;
    }

    /***
     * Return the current group at the selected
     * family
     */
    
    public String getSelectedGroup() throws Exception
     {
        // A selected group returns its own name and a selected device returns its parent's name; a
        // family or no selection gives an empty string.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        if(node != null && node.getLevel() > LEVEL_FAMILY)
         {
            if (node.getLevel() > LEVEL_GROUP)
                node = (DefaultMutableTreeNode)node.getParent();

            return node.getUserObject().toString();
        }
        return new String();
    }

    /**
     * get the currently selected device.
     */
     
    public String getSelectedDevice() throws Exception
     {
        // Returns the text of the selected node only when it is at depth 3, and an empty string
        // otherwise.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        String strIpAddress = new String();

        if (node != null && node.getLevel() == LEVEL_DEVICE)
            strIpAddress = node.getUserObject().toString();
            return strIpAddress;
    }

    /**
     * Select the family by the name
     */
     
    public boolean selectFamily(String strFamily) throws Exception
     {
        // Selects the first family whose name matches with case ignored; on false, the selection
        // is left as it was.
        for (int i =0; i<root.getChildCount(); i++)
         {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject().toString().compareToIgnoreCase(strFamily) == 0)
             {
                setSelectionPath(new TreePath(node.getPath()));
                return true;
            }
         }
        return false;
    }
    /** 
     * select family and the group
     */
     
    public void selectGroup(String strFamily, String strGroup) throws Exception
     {
        // The loop below searches the children of whatever node is selected once this call
        // returns.
        selectFamily(strFamily);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        for(int i=0; i<parent.getChildCount(); i++)
         {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);

            // There is no break, so when several groups match, the last one is left selected.
            if(node.getUserObject().toString().compareToIgnoreCase(strGroup)==0)
             {
               setSelectionPath (new TreePath(node.getPath()));
               System.out.println("ok selected" + new TreePath(node.getPath()).toString());
             }
        }
    }

    /**
     *  select family,group and device
     */
     
    public void selectDevice(String family, String group, String device) throws Exception
    {
        // Relies on selectGroup leaving the group selected, so that its children are the devices
        // searched.
        selectGroup (family, group);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) getLastSelectedPathComponent();

        for (int i =0; i< parent.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
            // By default, the first element produced from the node text by these delimiters is
            // what gets compared with device.
            String[] snode=Tokenizer.tokenize(node.getUserObject().toString()," ()",true);
                        
            // With both menu options on, the text between the last "(" and the last ")" is
            // compared instead. For example, "alpha (beta)" gives "beta".
            if ((UMMenuBar.getInstance().getShowSystemStatus()) && 
                (UMMenuBar.getInstance().getSortByNameStatus()) )
            {
                System.out.println("node ="+ node.getUserObject().toString());
                snode[0]=node.getUserObject().toString().substring(
                         node.getUserObject().toString().lastIndexOf("(")+1,
                         node.getUserObject().toString().lastIndexOf(")"));

            }
                        
            // There is no break, so the last matching device wins; the flag is set to true and
            // never cleared here.
            if (snode[0].compareToIgnoreCase(device) == 0)
             {
                setSelectionPath(new TreePath(node.getPath()));
                isPathFound = true;
             }
        }
    }

    public boolean pathFound()
     {
        return isPathFound;
    }

    /**
     * Callers usually pass false before a selectDevice call and read pathFound afterwards.
     */
    public void resetPathFound(boolean bol)
     {
        isPathFound = bol;
    }

    /**
     * Reports whether the named family has a group with the given name, with case ignored in both
     * comparisons; false if the family is absent.
     */
    public boolean isGroupNodeExist(String family,String group)
     {
      try
       {
        for (int i=0; i<root.getChildCount(); i++)
         {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject().toString().compareToIgnoreCase(family) == 0)
             {
                // Selects the family as a side effect, even when no matching group is found.
                setSelectionPath(new TreePath(node.getPath()));
                // compare by name, a freshly created node is never a child
                for (int j=0; j<node.getChildCount(); j++)
                 {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
                    if (child.getUserObject().toString().compareToIgnoreCase(group) == 0)
                        return true;
                 }
                // Only the first family that matches is searched.
                return false;
             }
         }
    }
    catch (Exception exception) { exception.printStackTrace(); }
     
    return false;
   }

} //End of class

//////////////////////// nothing beyond this point //////////////////
