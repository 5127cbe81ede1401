/*
 * Holds a non-editable combo box of eight rotation choices and keeps the chosen index as an
 * Integer, starting at 0. Each index stands for a multiple of 45 degrees, so index 3 means 135 deg
 * and index 7 means 315 deg.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class dropdownRotate extends JPanel
                      implements ActionListener {
	public Integer selectedValue;
    public dropdownRotate() {
        super(new BorderLayout());
        String[] rotateStrings = { "No Rotation", "45 deg", "90 deg", "135 deg", "180 deg", "225 deg", "270 deg", "315 deg"};

        //Create the combo box, select the first item.
        JComboBox rotateList = new JComboBox(rotateStrings);
        rotateList.setMaximumRowCount(8);
        rotateList.setSelectedIndex(0);
        
        rotateList.addActionListener(this);

        rotateList.setEditable(false);
       	// The first item is selected before the listener is attached, so no event sets this
       	// starting value.
       	selectedValue = 0;
        rotateList.setMaximumSize(new Dimension(40,40));

        add(rotateList, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        Integer result;
        try {
        	result = cb.getSelectedIndex();
        } catch  (NumberFormatException ex) {
        	result = 0;
        }            
        // Each action event overwrites the stored index with the box's current selection.
        selectedValue = result;        
    }
    
    public Integer getTheSelectedValue() {
    	return selectedValue;
    }
    
}
