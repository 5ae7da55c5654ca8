/*
 * Lets the user pick devices by moving them between an available list and a selected list, with
 * family, group and model combo boxes narrowing the available list. The caller supplies the full
 * device set through setDevices, the chosen devices through setSelectedDevices and the filter
 * choices through setFamilyFilter and resetModelFilter, then calls refresh to rebuild both lists.
 * Combo and button listeners recompute notSelectedDevices from the filters and
 * DataCollectionManager lookups, and the recompute paths end in updateNotSelectedDevices, which
 * drops anything outside devices or already selected and then sorts. The three vectors are shared
 * state that moves and filter steps rewrite in place or replace.
 */
package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class PanelSelectDevice  extends JPanel {
 
  /**
   * Shared by all instances; supplies the label and title strings looked up by key in
   * layoutComponents.
   */
  private static final GuiResources rscGui = new GuiResources();
  
  // Components. 

  private JComboBox cmbFamily = new JComboBox(); 
  private JComboBox cmbGroup = new JComboBox(); 
  private JComboBox cmbModel = new JComboBox(); 
  
  private JList lstNotSelectedDevices = new JList(); 
  private JList lstSelected = new JList(); 
  
  /**
   * Holds the caller's vector from setDevices as is, and is the master list that both other
   * vectors are pruned against.
   */
  private Vector devices = new Vector(); // all the devices.
  /**
   * Available list after filtering, replaced or edited in place by each filter change and shown in
   * lstNotSelectedDevices; its elements must be mutually comparable because it is sorted with
   * Collections.sort.
   */
  private Vector notSelectedDevices = new Vector(); 
  /**
   * Devices the user has chosen, kept sorted; getSelectedDevices returns its contents and isDirty
   * only checks whether it is empty.
   */
  private Vector selectedDevices = new Vector(); 
  /**
   * Placeholder at index 0 of every combo; the filter code treats index 0 as no filter and index
   * -1 as a combo being refilled.
   */
  private static final String NO_SELECTION = "--";
  
  /**
   * Arrow labels point toward the destination: the right buttons move into lstSelected, the left
   * buttons back into lstNotSelectedDevices.
   */
  private JButton btnLeftLeft = new JButton("<<"); 
  JButton btnLeft = new JButton("<"); 
  private JButton btnRightRight = new JButton(">>"); 
  JButton btnRight = new JButton(">"); 
  
  /**
   * Set by resetModelFilter and never cleared here; once set, familyFilterChanged stops rebuilding
   * the model combo, so the caller's model list survives family changes.
   */
  private boolean isModelFilterReset = false;


  
  /**
   * Errors from building the panel are printed and swallowed, so the constructor never throws and
   * a failure leaves the panel partly built.
   */
  public PanelSelectDevice() { 
    try {
      jbInit(); 
    } catch(Exception ex) { 
      ex.printStackTrace(); 
    }
  }
  

  private void jbInit() throws Exception { 
    layoutComponents(); 
    
    // add default option. 
    cmbFamily.addItem(NO_SELECTION); 
    // Each combo starts with only the placeholder, so until the setters run every filter sits at
    // index 0.
    cmbModel.addItem(NO_SELECTION); 
    cmbGroup.addItem(NO_SELECTION); 
    
    
    // Moving back to the available list reruns updateFilters, so a returned device that does not
    // match the current filters drops out of view instead of lingering.
    btnLeft.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        try { 
          moveSelected(lstSelected, lstNotSelectedDevices, selectedDevices, notSelectedDevices); 
          // update filter.
          updateFilters(); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
       }
      }
    }); 
    
    btnLeftLeft.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        try { 
        moveAll(lstSelected, lstNotSelectedDevices, selectedDevices, notSelectedDevices); 
        // update filter.
        updateFilters(); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }
      }
    }); 
    
    // No filter rerun is needed when moving right, because moveSelected already removes the moved
    // items from notSelectedDevices.
    btnRight.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        try { 
          moveSelected(lstNotSelectedDevices, lstSelected, notSelectedDevices, selectedDevices); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }    
      }
    }); 
    
    btnRightRight.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        try { 
          moveAll(lstNotSelectedDevices, lstSelected, notSelectedDevices, selectedDevices); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }
      }
    }); 
    
    // family filter. 
    cmbFamily.addActionListener(new ActionListener() { 
      // Choosing a family refills the group and possibly the model combos, and those refills fire
      // the group and model listeners as well.
      public void actionPerformed(ActionEvent e) { 
        try {
          familyFilterChanged(); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }
      }
    }); 
    
    // add change listener.
    cmbModel.addActionListener(new ActionListener() { 
      // Model and group changes both recompute the available list from all three filters in
      // updateFilters.
      public void actionPerformed(ActionEvent e) { 
        try {
          updateFilters(); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }
      }
    }); 
    
    cmbGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
        try {
          updateFilters(); 
        } catch(Exception ex) { 
          ex.printStackTrace(); 
        }
      }
    }); 
    
    // double click listener. 
    lstNotSelectedDevices.addMouseListener(new MouseAdapter() { 
      // A left-button double-click reuses the arrow button's listener through doClick, so it moves
      // the highlighted rows exactly as pressing the button would.
      public void mouseClicked(MouseEvent e) { 
        if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) { 
          btnRight.doClick(); 
        }
      }
    }); 
    
    lstSelected.addMouseListener(new MouseAdapter() { 
      public void mouseClicked(MouseEvent e) { 
        if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) { 
          btnLeft.doClick(); 
        }
      }
    }); 
  }
  
  /**
   * Builds a titled column: a row of three labelled filter combos on top, then the available list,
   * the four arrow buttons and the selected list side by side below.
   */
  private void layoutComponents() throws Exception { 
    this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, false)); 
    this.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), rscGui.getString("deviceSelect.label"))); 
        
    // filters. 
    JPanel panelFilter = new JPanel(new BoxLayout2());
    JPanel panelFamily = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, false)); 
    JLabel lblFamily = new JLabel(rscGui.getString("deviceSelect.family.label"), JLabel.LEFT); 
    panelFamily.add(lblFamily); 
    panelFamily.add(cmbFamily); 
    panelFilter.add(panelFamily); 
    
    JPanel panelGroup = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, false)); 
    JLabel lblGroup = new JLabel(rscGui.getString("deviceSelect.group.label"), JLabel.LEFT); 
    panelGroup.add(lblGroup); 
    panelGroup.add(cmbGroup); 
    panelFilter.add(panelGroup); 
    
    JPanel panelModel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, false)); 
    JLabel lblModel = new JLabel(rscGui.getString("deviceSelect.model.label"), JLabel.LEFT); 
    panelModel.add(lblModel); 
    panelModel.add(cmbModel); 
    panelFilter.add(panelModel); 
    
    this.add(panelFilter); 
    
    // selection.
    JPanel panelSelection = new JPanel(); 
    
    JPanel panelContainer = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, true)); 
    JScrollPane scrollContainer =new JScrollPane(lstNotSelectedDevices); 
    // Both scroll panes get the same 160 by 120 preferred size so the two lists line up evenly.
    scrollContainer.setPreferredSize(new Dimension(160, 120)); 
    panelContainer.add(new JLabel(rscGui.getString("deviceSelect.container.label"))); 
    panelContainer.add(scrollContainer); 
    panelSelection.add(panelContainer); 
    
    JPanel panelButtons = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, false)); 
    panelSelection.add(panelButtons);     
    panelButtons.add(btnRightRight); 
    panelButtons.add(btnRight); 
    panelButtons.add(btnLeftLeft); 
    panelButtons.add(btnLeft); 
    
    JPanel panelSelected = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 0, true, true)); 
    JScrollPane scrollSelected =new JScrollPane(lstSelected); 
    scrollSelected.setPreferredSize(new Dimension(160, 120)); 
    panelSelected.add(new JLabel(rscGui.getString("deviceSelect.selected.label"))); 
    panelSelected.add(scrollSelected); 
    panelSelection.add(panelSelected); 
    
    this.add(panelSelection); 
  }
  
  
  /**
   * Moves the rows highlighted in lstSrc from src to dest by their toString text, so removal from
   * src matches on that text; both vectors are re-sorted and pushed back into their lists.
   * Example: src [a,b,c] with a and c highlighted and dest [d] gives src [b] and dest [a,c,d].
   */
  private void moveSelected(JList lstSrc, JList lstDest, Vector src, Vector dest) throws Exception { 
    Object []selectedValues = lstSrc.getSelectedValues(); 
    for(int i = 0; i < selectedValues.length; i++) { 
      // No duplicate check here; this relies on an item never being in both vectors at once, which
      // updateNotSelectedDevices maintains.
      dest.addElement(selectedValues[i].toString()); 
      src.remove(selectedValues[i].toString()); 
    }
    
    // sort. 
    Collections.sort(src); 
    Collections.sort(dest); 
    
    // udpate UI. 
    lstSrc.setListData(src); 
    lstDest.setListData(dest); 
  }
  
  /**
   * Appends every element of src to dest as text, then empties src; dest is not checked for
   * duplicates. Example: src [b,a] and dest [c] gives src [] and dest [a,b,c].
   */
  private void moveAll(JList lstSrc, JList lstDest, Vector src, Vector dest) throws Exception { 
    for(int i = 0; i < src.size(); i++) { 
      dest.addElement(src.elementAt(i).toString()); 
    }
    
    src.clear(); 
    
    // sort. 
    Collections.sort(src); 
    Collections.sort(dest); 
    
    // update UI. 
    lstSrc.setListData(src); 
    lstDest.setListData(dest); 
  }
  
  /**
   * Rebuilds the group combo from the chosen family's groups and, unless the caller has taken over
   * the model combo, the model combo from its models; then takes the family's devices, or a copy
   * of all devices for the placeholder, as the new available list.
   */
  private void familyFilterChanged() { 
    try { 
      // update group filter as well. 
      cmbGroup.removeAllItems(); 
      // Emptying and refilling the group combo fires its listener while it is briefly empty, which
      // is why updateFilters returns early on index -1.
      cmbGroup.addItem(NO_SELECTION); 
      
      if(!isModelFilterReset) {  
        // update model filter. 
        cmbModel.removeAllItems(); 
        cmbModel.addItem(NO_SELECTION); 
      }
      
      // Index 0 is the placeholder, so a real family is any index above it.
      if(cmbFamily.getSelectedIndex() > 0) { 
        if(!isModelFilterReset) { 
          Object []models = DataCollectionManager.getModelsNoDuplicate(cmbFamily.getSelectedItem().toString()); 
          for(int i = 0; i < models.length; i++) { 
            cmbModel.addItem(models[i]); 
          }
        }
        
        // update group filter. 
        Object []groups = DataCollectionManager.getGroups(cmbFamily.getSelectedItem().toString()); 
        for(int i = 0 ; i < groups.length; i++) {
          cmbGroup.addItem(groups[i]);
        }
        notSelectedDevices = DataCollectionManager.getDevicesByFamily(cmbFamily.getSelectedItem().toString()); 
      } else { 
        // Cloned so later in-place removals on notSelectedDevices never shrink the master devices
        // vector.
        notSelectedDevices = (Vector) devices.clone(); 
      }
      
      updateNotSelectedDevices(); 
    } catch(Exception ex) { 
      ex.printStackTrace(); 
    }
  }
  
  /**
   * A chosen group replaces the available list with that group's devices, otherwise the family (or
   * all devices for the placeholder) does, and a chosen model then keeps only matching devices.
   * Example: list [A,B,C] with group [B,D] becomes [A,B,C,D] after the add pass and [B,D] after
   * the remove pass; model [D] then leaves [D].
   */
  private void updateFilters() throws Exception { 
    // The boxes are empty for a moment while they are refilled.
    if(cmbFamily.getSelectedIndex() < 0 || cmbGroup.getSelectedIndex() < 0) return;
    if(cmbGroup.getSelectedIndex() != 0) {
      // update devices. 
      Vector groupDevices = DataCollectionManager.getDevicesByGroup(cmbFamily.getSelectedItem().toString(), cmbGroup.getSelectedItem().toString()); 
      for(int i = 0; i < groupDevices.size(); i++) { 
        if(!notSelectedDevices.contains(groupDevices.elementAt(i))) { 
          notSelectedDevices.addElement(groupDevices.elementAt(i)); 
        }
      }
      
      // Stepping i back after removeElementAt revisits the element that shifted into the freed
      // slot; without it the element right after each removed one would be skipped.
      for(int i = 0 ; i < notSelectedDevices.size(); i++) { 
        if(!groupDevices.contains(notSelectedDevices.elementAt(i))) { 
          notSelectedDevices.removeElementAt(i); 
          i--; 
        }
      }
    } else if(cmbFamily.getSelectedIndex() == 0) { 
      // Family and group both at the placeholder means no filter, so start again from a copy of
      // every device.
      notSelectedDevices = (Vector) devices.clone(); 
    } else { 
      notSelectedDevices = DataCollectionManager.getDevicesByFamily(cmbFamily.getSelectedItem().toString()); 
    }
    
    // intersection by model. 
    if(cmbModel.getSelectedIndex() > 0) { 
      // Narrows by model within the chosen family, using the same index-rewind removal to keep
      // only devices the model lookup returns.
      Vector modelDevices = DataCollectionManager.getDevicesByModel(cmbFamily.getSelectedItem().toString(), cmbModel.getSelectedItem().toString()); 
      for(int i = 0 ; i < notSelectedDevices.size(); i++) { 
        if(!modelDevices.contains(notSelectedDevices.elementAt(i))) { 
          notSelectedDevices.removeElementAt(i); 
          i--; 
        }
      }
    } 
    // update ui. 
    updateNotSelectedDevices(); 
  }
  
  
  
  /**
   * Returns a new array of the current selection in sorted order; later moves do not change an
   * array already handed out.
   */
  public Object [] getSelectedDevices() throws Exception { 
    return this.selectedDevices.toArray(); 
  }
  
  public void setSelectedDevices(Vector data) throws Exception { 
    // Cloned so moves here never alter the caller's vector; only the selected list is redrawn, so
    // the available list may still show these devices until refresh or a filter change prunes
    // them.
    selectedDevices = (Vector) data.clone(); 
    // sort. 
    Collections.sort(selectedDevices); 

    // update UI. 
    lstSelected.setListData(selectedDevices); 
  }
  
  public void setDevices(Vector data) throws Exception { 
    // Only stores the reference; nothing is redrawn until refresh or a filter change.
    devices = data; 
  }
  
  // to reset model filter. 
  public void resetModelFilter(Object []strModel) throws Exception { 
    // update model filter. 
    cmbModel.removeAllItems(); 
    // With exactly one model (two items counting the placeholder) it is preselected and the combo
    // disabled; with none the placeholder is selected and the combo stays enabled; with more, the
    // combo stays enabled on its default selection. Selecting an index fires the model listener,
    // which reruns updateFilters.
    cmbModel.addItem(NO_SELECTION); 
    
    for(int i = 0; i < strModel.length; i++) { 
      cmbModel.addItem(strModel[i].toString()); 
    }
    
    cmbModel.setEnabled(true); 
    if(cmbModel.getItemCount() <= 2) {
    	if(strModel.length > 0) {
    		cmbModel.setSelectedIndex(1);
    		cmbModel.setEnabled(false); //setting to false means that the combo box is displayed yet disabled on the frame
    	    	  } else {
    	
    	  cmbModel.setSelectedIndex(0);
    	  cmbModel.setEnabled(true);
    	}
      }
    
    // let the filter manager controll it. 
    isModelFilterReset = true; 
    
    // do not update ui here, need to update when model changes. 
  }
  
  /**
   * Order matters: the selection is pruned first, so the available-list rebuild that follows
   * excludes only devices that are still selected.
   */
  public void refresh() throws Exception { 
    updateSelectedDevices(); 
    familyFilterChanged(); 
  }
  
  private void updateSelectedDevices() { 
    // remove if not in devices. 
    for(int i = 0; i < selectedDevices.size(); i++) { 
      // Drops selected devices that are no longer in the master list, rewinding i after each
      // removal.
      if(!devices.contains(selectedDevices.elementAt(i))) { 
        selectedDevices.removeElementAt(i); 
        i--; 
      }
    }
    
    // sort. 
    Collections.sort(selectedDevices); 
    
    // update UI. 
    lstSelected.setListData(selectedDevices); 
  }
  // update not selected devices. 
  private void updateNotSelectedDevices() { 
    // remove if not in devices. 
    for(int i = 0; i < notSelectedDevices.size(); i++) { 
      // These two passes keep the available list to known devices that are not already selected,
      // so no device shows in both lists.
      if(!devices.contains(notSelectedDevices.elementAt(i))) { 
        notSelectedDevices.removeElementAt(i); 
        i--; 
      }
    }
    
    // remove selected devices.
    for(int i= 0; i < notSelectedDevices.size(); i++) { 
      if(selectedDevices.contains(notSelectedDevices.elementAt(i))) { 
        notSelectedDevices.removeElementAt(i); 
        i--; 
      }
    }
    
    // Sorting before display keeps the available list in the same order that moveSelected and
    // moveAll produce.
    Collections.sort(notSelectedDevices); 
    lstNotSelectedDevices.setListData(notSelectedDevices);
  }
  
  // whether need to save.
  public boolean isDirty() throws Exception { 
    // any changes. 
    if(selectedDevices.isEmpty()) { 
      // Reports unsaved work whenever anything is selected, whether or not the selection actually
      // changed.
      return false; 
    }
    
    // return true as there might be changes made. 
    return true; 
  }


  /**
   * Fills the family combo with the caller's values after the placeholder. When there is exactly
   * one family it is selected automatically, which fires familyFilterChanged and loads its groups,
   * models and devices.
   */
  public void setFamilyFilter(Object[] family) { 
    // init family.
    cmbFamily.removeAllItems(); 
    cmbFamily.addItem(NO_SELECTION); 

    for(int i = 0; i < family.length; i++) { 
      cmbFamily.addItem(family[i].toString()); 
    }
    cmbFamily.setEnabled(true); 
    if(cmbFamily.getItemCount() <= 2) { 
      if(family.length > 0) {
        cmbFamily.setEnabled(false); 
        cmbFamily.setSelectedIndex(1); // default selection. 
      }
      cmbFamily.setEnabled(true); 
    }
  }
}
