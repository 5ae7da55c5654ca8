/*
 * A singleton tree cell renderer draws each row with the standard text and colours, then replaces
 * the icon according to the node's depth: a family, group or device image for depths 1, 2 and 3.
 * The three icons are loaded once, from an images folder next to this class. Rows at any other
 * depth keep the default icon.
 */
package gui.ati;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A renderer for the tree view.
 * It shows the family, group or device name together with
 * icon
 *
 */

class TreeViewCellRenderer extends DefaultTreeCellRenderer
{
      private ImageIcon deviceIcon = new ImageIcon (TreeViewCellRenderer.class.getResource("images/dd_icon.gif"));
      private ImageIcon groupIcon = new ImageIcon (TreeViewCellRenderer.class.getResource("images/dg_icon.gif"));
      private ImageIcon familyIcon = new ImageIcon (TreeViewCellRenderer.class.getResource("images/df_icon.gif"));
      /**
       * Created once; TreeView installs this same instance.
       */
      private static TreeViewCellRenderer renderer = new TreeViewCellRenderer();

      /**
       * private constructor
       */
       
      private TreeViewCellRenderer()
      {
      }

      public static TreeViewCellRenderer getInstance()
       {
        return renderer;
       }

       /**
        * overide this method to render the row.
        */

    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean isSelected, boolean expanded,
    		 boolean leaf, int row, boolean hasFocus)
    {
        // The superclass sets the label text, the colours and a default icon, so this call must
        // come first for the setIcon calls below to override it.
        super.getTreeCellRendererComponent( tree, value, isSelected, expanded, leaf, row, hasFocus );
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
   
        if (node.getLevel() == TreeViewNodes.LEVEL_FAMILY)
            setIcon (familyIcon);
        else
        if (node.getLevel() == TreeViewNodes.LEVEL_GROUP)
            setIcon (groupIcon);
        else
        if (node.getLevel() == TreeViewNodes.LEVEL_DEVICE)
            setIcon (deviceIcon);

      // The same component is reused for every row, and each call resets the fields it shows.
      return this;
    }

}//End of class

//////////////////// nothing beyond this point //////////////
