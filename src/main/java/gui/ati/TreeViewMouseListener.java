/*
 * A singleton mouse listener, registered on TreeView, runs on mouse release. A right-button
 * release selects the row under the pointer and shows the group or device popup for it. A double
 * left click on a group opens renaming, and on a device opens editing. Every menu item and
 * double-click action does nothing itself; it hands an action name to UMMenuBar.triggerMenuItem,
 * so the real work happens in the menu bar's actions, which use the tree selection. Exceptions are
 * printed and not thrown.
 */
package gui.ati;

import gui.ati.rsc.GuiResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A mouse listener for TreeView.
 * This class supplies the context menu of the tree view
 * and handles double clicks on group and device nodes.
 *
 * Note :
 * This class is a singleton
 */

class TreeViewMouseListener implements MouseListener,TreeViewNodes
{
      private static final GuiResources rscGui = new GuiResources();
      /**
       * Both popup menus are built once in the constructor and reused for every click.
       */
      private JPopupMenu groupMenu = new JPopupMenu();
      private  JPopupMenu deviceMenu = new JPopupMenu();
      private static TreeViewMouseListener mouseListener = new TreeViewMouseListener();

      private TreeViewMouseListener()
      {
        initGroupContextMenu();
        initDeviceContextMenu();
      }

      public static TreeViewMouseListener getInstance()
       {
        return mouseListener;
       }

      /**
       * Only the release event is handled; the other callbacks are empty. A double click sends two
       * releases, the first with a click count of 1 and the second with 2.
       */
      public void mouseReleased(MouseEvent e)
       {
          try
           {
               if (e.getButton() == MouseEvent.BUTTON3)
                {
                    showContextMenu (e);
                }
           else
           if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
            {
                doNodeDoubleClickAction(e);
             }
      }
      catch (Exception ex) {ex.printStackTrace(); }
    }

    private void showContextMenu( MouseEvent e ) throws Exception
     {
    // getPathForLocation returns null over empty space, and then no menu is shown.
    TreePath path =  ( (JTree) e.getSource() ).getPathForLocation(e.getX(), e.getY());

    if ( path != null )
     {
        ((JTree)e.getSource()).setSelectionPath(path);
        // Selecting the clicked row first means the triggered actions, which read the tree
        // selection, act on that node. Family rows get no menu.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            ( (JTree)e.getSource() ).getLastSelectedPathComponent();

            if (node.getLevel()  == LEVEL_GROUP )
                groupMenu.show( (JTree)e.getSource(), e.getX(), e.getY());
            else
            if ( node.getLevel() == LEVEL_DEVICE)
                deviceMenu.show((JTree)e.getSource(), e.getX(), e.getY());
    }
    }


    /**
     * Bulding the context menu for the group
     *
     */

    private void initGroupContextMenu()
     {
        // Item captions come from the GUI resource bundle.
        JMenuItem mnuRename = new JMenuItem (rscGui.getString("tree.group.menu.0"));
        JMenuItem  mnuDelete = new JMenuItem(rscGui.getString("tree.group.menu.1"));

        groupMenu.add(mnuRename);
        groupMenu.add (mnuDelete);
        mnuRename.addActionListener(
             new ActionListener ()
              {
                public void actionPerformed(ActionEvent e)
                 {
                    try
                     {
                        // These action name strings must match the names UMMenuBar knows.
                        UMMenuBar.getInstance().triggerMenuItem("ShowRenameGroupDialogAction");
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                 }
              });

         mnuDelete.addActionListener(
              new ActionListener ()
               {
                 public void actionPerformed(ActionEvent e)
                 {
                    try
                     {
                        UMMenuBar.getInstance().triggerMenuItem("DeleteGroupAction");
                     }// end of try block
                    catch ( Exception ex) { ex.printStackTrace(); }
                 }
          });
    }

    /**
     * Building the context menu for the device
     *
     */

    private void initDeviceContextMenu()
     {
        JMenuItem mnuEdit = new JMenuItem (rscGui.getString("tree.device.menu.0"));
        JMenuItem mnuDelete = new JMenuItem(rscGui.getString("tree.device.menu.1"));
        JMenuItem mnuViewAuditTrail = new JMenuItem(rscGui.getString("tree.device.menu.2"));
        
        JMenuItem mnuRollbackDeviceConfiguration = new JMenuItem(rscGui.getString("tree.device.menu.3"));

        deviceMenu.add (mnuEdit);
        deviceMenu.add (mnuDelete);
        // A separator sets edit and delete apart from the audit trail and rollback items.
        deviceMenu.add (new JSeparator ());
        deviceMenu.add (mnuViewAuditTrail);
        deviceMenu.add (mnuRollbackDeviceConfiguration);

        /*
         * edit the selected device
         */

        mnuEdit.addActionListener (
             new ActionListener ()
              {
                public void actionPerformed(ActionEvent e)
                 {
                    try
                     {
                        UMMenuBar.getInstance().triggerMenuItem("ShowEditDeviceDialogAction");
                     }
                    catch (Exception ex) {ex.printStackTrace(); }
                 }
              });

         /*
         * delete the selected device
          */

          mnuDelete.addActionListener(
               new ActionListener ()
                {
                  public void actionPerformed(ActionEvent e)
                   {
                    try
                    {
                        UMMenuBar.getInstance().triggerMenuItem("DeleteDeviceAction");
                    }
                   catch (Exception ex) { ex.printStackTrace(); }
                  }
           });

           /**
            * view audit trail
            */

            mnuViewAuditTrail.addActionListener(
                new ActionListener ()
                 {
                   public void actionPerformed(ActionEvent e)
                    {
                      try
                        {
                          UMMenuBar.getInstance().triggerMenuItem("ViewDeviceAuditTrailAction");
                        }
                      catch(Exception ex) {ex.printStackTrace();}
                    }
           });

           mnuRollbackDeviceConfiguration.addActionListener( new ActionListener()
           {
            public void actionPerformed(ActionEvent e)
             {
              try
               {
                   UMMenuBar.getInstance().triggerMenuItem("ShowDeviceRollbackAction");
               }
               catch(Exception ex) { ex.printStackTrace(); }
             }
           });
   }

   private void showMenu(MouseEvent e) throws Exception
    {
    TreePath path =  ( (JTree) e.getSource() ).getPathForLocation(e.getX(), e.getY());
        if ( path != null )
          {
            ( (JTree)e.getSource() ).setSelectionPath(path);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            ( (JTree)e.getSource() ).getLastSelectedPathComponent();

            if ( node.getLevel()  == LEVEL_GROUP )
                groupMenu.show( (JTree)e.getSource(), e.getX(), e.getY());
             else
             if (node.getLevel() == LEVEL_DEVICE )
                deviceMenu.show ((JTree)e.getSource(), e.getX(), e.getY());
          }
       }


       /**
       * Double click a node will trigger the rename group
       * or edit device
       */

       private void doNodeDoubleClickAction(MouseEvent e) throws Exception
        {
        // The hit test only decides whether anything happens at all.
        TreePath path =  ( (JTree) e.getSource() ).getPathForLocation(e.getX(), e.getY());

        if ( path != null )
         {
            // Acts on the tree's current selection rather than on the node under the pointer.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            ( (JTree)e.getSource() ).getLastSelectedPathComponent();

             if (node.getLevel() == LEVEL_GROUP)
               UMMenuBar.getInstance().triggerMenuItem("ShowRenameGroupDialogAction");
             else
             if (node.getLevel() == LEVEL_DEVICE)
               UMMenuBar.getInstance().triggerMenuItem("ShowEditDeviceDialogAction");
          }
      }


       /**
        * Empty bodies that complete the MouseListener interface.
        */
       public void mouseClicked( MouseEvent e) {}
       public void mousePressed( MouseEvent e) {}
       public void mouseEntered(MouseEvent e) {}
       public void mouseExited(MouseEvent e) {}

}// End of class....

////////////////////////////////////// nothing beyond this point /////////////////////////////
