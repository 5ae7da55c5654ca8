// Stand-in for com.incors.plaf.alloy.SystemMenuBar; written for this project from its callers.
package com.incors.plaf.alloy;

import javax.swing.JMenuBar;
import javax.swing.border.Border;

/** The menu bar that carries a title pane's system menu, with the border given (none for null). */
class SystemMenuBar extends JMenuBar
{
    SystemMenuBar(AbstractTitlePane pane, Border border)
    {
        setBorder(border);
        setComponentOrientation(pane.getComponentOrientation());
    }
}
