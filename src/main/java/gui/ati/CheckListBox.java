package gui.ati;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Custom JList used for list model whose items 
 * are CheckBoxes rather than JLabel or JTextField.
 */ 
@SuppressWarnings("serial")
public class CheckListBox extends JList {

	/**
	 * Constructor.
	 */
	public CheckListBox() {
		// Exceptions from setup are printed, not thrown, so a failed setup still yields a usable
		// but unrendered list.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor. Accepts object array to be 
	 * added to list.
	 */
	public CheckListBox(Object[] data) {
		try {
			setListData(data);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	   
	
	/**
	 * This does data type conversion.
	 */
	public void setListData(Object[] data) {   
		// Each item is wrapped by its toString text. Every wrapper starts checked, so a fresh list
		// reports all rows in getSelectedValues.
		CheckItem[] chk = new CheckItem[data.length];
		for (int i=0; i<data.length; i++) {
			chk[i] = new CheckItem(data[i].toString());
		}
		super.setListData(chk);
	}

	/**
	 * This does data type conversion.
	 */
	public void setListData(Vector data) {
		// The caller's vector is changed in place: afterwards it holds CheckItems instead of the
		// original objects.
		for (int i=0; i<data.size(); i++) { 
			data.setElementAt(new CheckItem(data.elementAt(i).toString()), i);
		}
		super.setListData(data);
	}

	/**
	 * Does component initialization.
	 */
	private void jbInit() throws Exception {
	    // Both listeners toggle the row the JList currently has selected. A click or a space key
	    // flips that row's check state.
	    setCellRenderer(new CheckCellRenderer(this));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getButton()==MouseEvent.BUTTON1)  itemChanged();
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) itemChanged();
			}
		});
	}

	/**
	 * Changes the state of the item.
	 */
	final void itemChanged() {      
		// A null selection (empty list, or nothing highlighted yet) makes this a no-op.
		CheckItem cb = (CheckItem)getSelectedValue();
		if (cb == null) return;
		cb.setSelected(!cb.isSelected());
		repaint();
	}

	/**
	 * Returns an array of selected 
	 * CheckItem objects. 
	 * @return array of selected CheckItem 
	 * objects.
	 */
	public Object[] getSelectedValues() {
		// This returns checked items, not the highlighted rows JList normally reports. Every model
		// element must be a CheckItem or the cast fails.
		ArrayList a = new ArrayList();
		for (int i=0; i<getModel().getSize(); i++) {
			CheckItem item = (CheckItem)getModel().getElementAt(i);
			if (item.isSelected()) a.add(item);
	 	}
		return a.toArray();
	}
	
	/**
	 * Check/Uncheck all items in list.
	 */
	public void setAllSelected(boolean value) {
		try {
			for (int i=0; i<getModel().getSize(); i++) {
				((CheckItem)getModel().getElementAt(i)).setSelected(value);
				// A repaint is needed because the check state lives in the items, not in the list
				// model, so the model fires no change event.
				repaint();
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an array of list indeces
	 * of entries whose CheckBox state
	 * is set to "checked".
	 */
	public int[] getSelectedIndeces() {
		// Indices come from the renderer. A row that has never been painted reports 0.
		Object[] items = getSelectedValues();
		int[] indeces = new int[items.length];
		for (int i=0; i<items.length; i++) {
			indeces[i] = ((CheckItem)items[i]).getIndex();
		}
		return indeces;
	}
	
	/**
	 * Inner class. Custom data type for 
	 * checklistbox CheckBox item.
	 */
	class CheckItem  {
		private String str;
		private boolean isSelected;
		private int index;
		
		public CheckItem(String str) {
			this.str = str;
			isSelected = true;
		}
		
		public boolean isSelected() {
			return isSelected;
		}
		
		public void setSelected(boolean isSelected)  {
			this.isSelected = isSelected;
		}
		
		public String toString() {
			return str;
		}
		
		public void setIndex(int listIndex) {
			index = listIndex;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * Inner class. Custom ListCellRenderer for this checklistbox.
	 */
	static class CheckCellRenderer extends JCheckBox implements ListCellRenderer {
		/**
		 * One JCheckBox is reused for every row. Each property must therefore be set on every
		 * call, or the previous row's state carries over.
		 */
		private final CheckListBox owner;

		CheckCellRenderer(CheckListBox owner) { this.owner = owner; }

		public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText(value.toString());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? Color.blue : list.getForeground());
			setEnabled(list.isEnabled());
			setFocusable(true);
			setSelected(((CheckItem)value).isSelected());
			((CheckItem)value).setIndex(index);
			setOpaque(true);
			return this;
		}
	}
}
