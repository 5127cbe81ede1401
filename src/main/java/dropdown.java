/*
 * Wraps an editable combo box of percentages from 0 to 100 in steps of 10. It keeps the latest
 * choice as an Integer, read back through getTheSelectedValue, starting at 50.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class dropdown extends JPanel
                      implements ActionListener {
	public Integer selectedValue;
    public dropdown() {
        super(new BorderLayout());
        String[] percentStrings = { "0", "10", "20", "30","40","50","60","70", "80", "90","100"};

        //Create the combo box, select the item at index 5 ("50").
        JComboBox percentList = new JComboBox(percentStrings);
        percentList.setMaximumRowCount(3);
        percentList.setSelectedIndex(5);
        
        percentList.addActionListener(this);

        percentList.setEditable(true);
       	// Index 5 is selected before the listener is attached, so no event sets this value and it
       	// must match "50" by hand.
       	selectedValue = Integer.parseInt("50");

        add(percentList, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        String thePercentVal = (String)cb.getSelectedItem();
        Integer result;
        try {
        	result = Integer.valueOf(thePercentVal);
        } catch  (NumberFormatException ex) {
        	// Text typed into the editable box that is not an integer, such as "abc", falls back
        	// to 100.
        	result = Integer.valueOf("100");
        }            
        selectedValue = result;        
    }
    
    public Integer getTheSelectedValue() {
    	return selectedValue;
    }
}
