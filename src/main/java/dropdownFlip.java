/*
 * Holds a non-editable combo box of flip choices and keeps the chosen index as an Integer: 0 no
 * flips, 1 horizontal, 2 vertical, 3 both. The value starts at 0 and follows each action event
 * from the box.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class dropdownFlip extends JPanel
                      implements ActionListener {
	public Integer selectedValue;
    public dropdownFlip() {
        super(new BorderLayout());
        String[] flipStrings = { "No Flips", "Horizontal Flip", "Vertical Flip", "Both"};

        //Create the combo box, select the first item.
        JComboBox flipList = new JComboBox(flipStrings);
        flipList.setMaximumRowCount(4);
        flipList.setSelectedIndex(0);
        
        flipList.addActionListener(this);

        flipList.setEditable(false);
       	// The first item is selected before the listener is attached, so the starting 0 is set
       	// here by hand.
       	selectedValue = 0;

        add(flipList, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        Integer result;
        try {
        	result = cb.getSelectedIndex();
        } catch  (NumberFormatException ex) {
        	result = 0;
        }            
        selectedValue = result;        
    }
    
    public Integer getTheSelectedValue() {
    	return selectedValue;
    }
}
