/*
 * Builds the distractor set-up screen as a vertical stack: two rows of two titled slots each, then
 * a closing hint line. Each slot holds a display checkbox, a combo box of pictures, a colour
 * swatch with a Change Color button, a text field with its own checkbox, and flip and rotate
 * drop-downs. Nothing is read back here; the panel appends each slot's checkboxes, swatch labels
 * and colour buttons to the owning VisualSearch's shared vectors and wires every checkbox to its
 * buttonDisplayListener. Pictures come from CCBModel, which loads the picture list either from
 * targets.txt or from the targets directory, and TCRend draws each entry as an icon plus its name.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DistractorsPanel extends JPanel {

    /**
     * Owning window that supplies the bold font, the shared listener and the checkboxes, labels
     * and buttons vectors; these must already exist when the constructor runs, since it uses each
     * of them while building the slots.
     */
    VisualSearch swing;
    JComboBox months, days;
    JComboBox cb, cb1, custom1, custom2, custom3, custom4;
    JComboBox treeComboBox;
    DefaultListModel model = new DefaultListModel();

    /**
     * Colour swatches, one per slot. The slot's colour lives only in each label's background,
     * which starts black, blue, red and green for slots 1 to 4.
     */
    BVSLabel label1, label2, label3, label4;
    JPanel tp1, tp2, tp3, tp4;
    int label99;
    /**
     * For slot N, tNbutton shows or hides the distractor and tNcbutton turns colouring on. Only
     * t1button ends up selected, so a fresh panel shows distractor 1 alone.
     */
    JCheckBox t1button, t2button, t3button, t4button, t1cbutton, t2cbutton, t3cbutton, t4cbutton;
    /**
     * Picture count written by every CCBModel constructor and returned by every model's getSize.
     * All four models share this one field, so each reports the count of the model built last.
     */
    int numberOfImages;
    /**
     * Word shown in place of a picture for each slot. Each starts as a single space and is capped
     * at 100x24 so the third row of the slot stays compact.
     */
    JTextField t1text = new JTextField(30), t2text = new JTextField(30), t3text = new JTextField(30), t4text = new JTextField(30);
    /**
     * tNcbuttont switches slot N to its text field and tNcbuttontp is its probability option; all
     * eight end up unselected.
     */
    JCheckBox t1cbuttont, t2cbuttont, t3cbuttont, t4cbuttont, t1cbuttontp, t2cbuttontp, t3cbuttontp, t4cbuttontp;

    /**
     * Flip and rotate choosers for each slot, placed after the text field on the slot's third row.
     */
    dropdownFlip dropDown1Flip, dropDown2Flip, dropDown3Flip, dropDown4Flip;
    dropdownRotate dropDown1Rotate, dropDown2Rotate, dropDown3Rotate, dropDown4Rotate;
    dropdown dropDown1, dropDown2, dropDown3, dropDown4;

    /**
     * Prints its argument and returns the constant 99 whatever the input.
     */
    public int testmethod(String s) {
        System.out.println(s);
        return 99;
    }

    /**
     * Builds the four slots the same way, each with its own fields. The order of steps matters
     * because each checkbox, swatch and colour button is appended to the owner's vectors as it is
     * made. Slot 1's controls therefore come before slot 2's, and so on. Within a slot the
     * checkboxes come in the order display, colour, text, probability.
     */
    public DistractorsPanel(VisualSearch swing) {
        this.swing = swing;
        // Stack from the top: spacer, first row (slots 1 and 2), spacer, second row (slots 3 and
        // 4), a wider spacer, then the hint row.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(VisualSearch.emptyBorder5);

        add(Box.createRigidArea(new Dimension(1, 10)));
        // JPanel(false) turns off double buffering for this row. Its horizontal BoxLayout places
        // the two slots side by side.
        JPanel horizontalPanel = new JPanel(false);
        horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.X_AXIS));
        add(horizontalPanel);

        // make panel that contains the pop up list and the labels
        tp1 = new JPanel();
        // A width of Short.MIN_VALUE as the minimum leaves BoxLayout free to shrink the slot
        // horizontally, while the height keeps each slot at least 250 pixels tall.
        tp1.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
        tp1.setBorder(BorderFactory.createTitledBorder("Distractor 1"));
        tp1.setLayout(new BoxLayout(tp1, BoxLayout.Y_AXIS));

        tp1.add(Box.createRigidArea(new Dimension(3, 1)));
        // Created selected and then set selected again. Slot 1 stays displayed while the other
        // three display boxes are cleared right after they are created.
        t1button = new JCheckBox("Display Distractor 1", true);
        t1button.setToolTipText("When checked, this distractor picture is one that may be displayed on both target-present and target-absent trials");
        t1button.setSelected(true);
        // All sixteen checkboxes share the owner's single listener, so one handler reacts to a
        // change in any slot.
        t1button.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t1button);
        tp1.add(t1button);
        tp1.add(Box.createRigidArea(VisualSearch.hpad10));
        // Each combo box gets its own CCBModel, so the picture list is read and every image loaded
        // once for each slot.
        custom1 = new JComboBox(new CCBModel());
        custom1.setRenderer(new TCRend(custom1));
        // Slot 1 starts on the second picture and the other slots on the first.
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index not below the
        // item count, so the picture list needs at least two entries for this panel to build.
        custom1.setSelectedIndex(1);
        // The pop-up shows four rows at a time; the rest scroll.
        custom1.setMaximumRowCount(4);
        custom1.getAccessibleContext().setAccessibleName("Distractor 1");
        custom1.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
        custom1.getAccessibleContext().setAccessibleDescription("Sample custom ComboBox with icons in them, one of which changes when selected");
        tp1.add(custom1);

        // define colorize second row
        JPanel colorPane = VisualSearch.createHorizontalPanel(false);

        t1cbutton = new JCheckBox("Colorize it", true);
        t1cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
        // Constructed with true and then cleared, so colouring starts off in every slot.
        t1cbutton.setSelected(false);
        t1cbutton.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t1cbutton);
        colorPane.add(t1cbutton);

        label1 = new BVSLabel("CurrentColor");
        label1.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
        label1.setVerticalTextPosition(SwingConstants.BOTTOM);
        label1.setHorizontalAlignment(SwingConstants.CENTER);
        label1.setHorizontalTextPosition(SwingConstants.CENTER);

        colorPane.add(label1);
        label1.setFont(swing.boldFont);
        label1.setForeground(Color.gray);
        // A JLabel paints its background only when opaque, and the background is where the slot
        // colour is kept.
        label1.setOpaque(true);
        label1.setBackground(Color.black);
        // Hands the swatch to the owner's labels vector; slot 1 comes first because it is added
        // first.
        swing.labels.addElement(label1);

        colorPane.add(Box.createRigidArea(VisualSearch.hpad10));
        JButton chooseColor1 = new JButton("Change Color");
        chooseColor1.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
        chooseColor1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens a modal chooser seeded with the swatch's current colour. showDialog
                // returns null when the user cancels, and the check then keeps the old colour.
                Color newColor = JColorChooser.showDialog(DistractorsPanel.this, "Color Chooser", label1.getBackground());
                if (newColor != null) label1.setBackground(newColor);
            }
        });
        // Colour buttons reach the owner's buttons vector in slot order, from chooseColor1 to
        // chooseColor4.
        swing.buttons.addElement(chooseColor1);
        colorPane.add(chooseColor1);
        colorPane.add(Box.createRigidArea(VisualSearch.hpad10));

        tp1.add(colorPane);

        JPanel textPane = VisualSearch.createHorizontalPanel(false);
        t1cbuttont = new JCheckBox("Use Text Instead: ", true);
        t1cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
        t1cbuttont.setSelected(false);
        t1cbuttont.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t1cbuttont);
        textPane.add(t1cbuttont);
        t1text.setVisible(true);
        t1text.setEditable(true);
        // The field starts holding one space rather than being empty.
        t1text.setText(" ");
        t1text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
        // Without this cap the horizontal BoxLayout would stretch the text field across the
        // remaining width of the row.
        t1text.setMaximumSize(new Dimension(100, 24));
        textPane.add(t1text);

        // probability here
        t1cbuttontp = new JCheckBox("Use Prob: ", false);
        t1cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
        t1cbuttontp.setSelected(false);
        t1cbuttontp.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t1cbuttontp);

        dropDown1 = new dropdown();
        dropDown1.setOpaque(true);

        dropDown1Flip = new dropdownFlip();
        dropDown1Flip.setOpaque(true);
        // The 400x20 cap stops the BoxLayout from stretching the drop-down to the full height of
        // the row.
        dropDown1Flip.setMaximumSize(new Dimension(400, 20));
        textPane.add(dropDown1Flip);

        dropDown1Rotate = new dropdownRotate();
        dropDown1Rotate.setOpaque(true);
        dropDown1Rotate.setMaximumSize(new Dimension(400, 20));
        textPane.add(dropDown1Rotate);

        tp1.add(textPane);

        horizontalPanel.add(tp1);

        // Slot 2 repeats slot 1 with its own fields. Its display box ends up cleared, its combo
        // box starts at index 0 and its swatch is blue.
        tp2 = new JPanel();
        tp2.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
        tp2.setBorder(BorderFactory.createTitledBorder("Distractor 2"));
        tp2.setLayout(new BoxLayout(tp2, BoxLayout.Y_AXIS));

        tp2.add(Box.createRigidArea(new Dimension(3, 1)));
        t2button = new JCheckBox("Display Distractor 2", true);
        t2button.setToolTipText("When checked, this distractor picture is one that may be displayed on both target-present and target-absent trials");
        t2button.setSelected(false);
        t2button.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t2button);
        tp2.add(t2button);
        tp2.add(Box.createRigidArea(VisualSearch.hpad10));
        custom2 = new JComboBox(new CCBModel());
        custom2.setRenderer(new TCRend(custom2));
        custom2.setSelectedIndex(0);
        custom2.setMaximumRowCount(4);
        custom2.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
        custom2.getAccessibleContext().setAccessibleName("Distractor 2");
        custom2.getAccessibleContext().setAccessibleDescription("Sample custom ComboBox with icons in them, one of which changes when selected");

        tp2.add(custom2);

        // define colorize second row
        JPanel colorPane2 = VisualSearch.createHorizontalPanel(false);

        t2cbutton = new JCheckBox("Colorize it", true);
        t2cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
        t2cbutton.setSelected(false);
        t2cbutton.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t2cbutton);
        colorPane2.add(t2cbutton);
        label2 = new BVSLabel("CurrentColor");
        label2.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
        label2.setVerticalTextPosition(SwingConstants.BOTTOM);
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        label2.setHorizontalTextPosition(SwingConstants.CENTER);
        colorPane2.add(label2);
        label2.setFont(swing.boldFont);
        label2.setForeground(Color.gray);
        label2.setOpaque(true);
        label2.setBackground(Color.blue);
        swing.labels.addElement(label2);
        colorPane2.add(Box.createRigidArea(VisualSearch.hpad10));

        JButton chooseColor2 = new JButton("Change Color");
        chooseColor2.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
        chooseColor2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color newColor = JColorChooser.showDialog(DistractorsPanel.this, "Color Chooser", label2.getBackground());
                if (newColor != null) label2.setBackground(newColor);
            }
        });
        swing.buttons.addElement(chooseColor2);
        colorPane2.add(chooseColor2);

        colorPane2.add(Box.createRigidArea(VisualSearch.hpad10));
        tp2.add(colorPane2);

        JPanel textPane2 = VisualSearch.createHorizontalPanel(false);

        t2cbuttont = new JCheckBox("Use Text Instead: ", true);
        t2cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
        t2cbuttont.setSelected(false);
        t2cbuttont.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t2cbuttont);
        textPane2.add(t2cbuttont);
        t2text.setVisible(true);
        t2text.setEditable(true);
        t2text.setText(" ");
        t2text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
        t2text.setMaximumSize(new Dimension(100, 24));
        textPane2.add(t2text);

        // probability here
        t2cbuttontp = new JCheckBox("Use Prob: ", false);
        t2cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
        t2cbuttontp.setSelected(false);
        t2cbuttontp.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t2cbuttontp);
        dropDown2 = new dropdown();
        dropDown2.setOpaque(true);

        dropDown2Flip = new dropdownFlip();
        dropDown2Flip.setOpaque(true);
        dropDown2Flip.setMaximumSize(new Dimension(400, 20));
        textPane2.add(dropDown2Flip);

        dropDown2Rotate = new dropdownRotate();
        dropDown2Rotate.setOpaque(true);
        dropDown2Rotate.setMaximumSize(new Dimension(400, 20));
        textPane2.add(dropDown2Rotate);

        tp2.add(textPane2);

        horizontalPanel.add(tp2);
        // Vertical gap of 10 pixels between the two rows of slots.
        add(Box.createRigidArea(new Dimension(1, 10)));

        // Second row, laid out like the first, holding slots 3 and 4.
        JPanel horizontalPanel2 = new JPanel(false);
        horizontalPanel2.setLayout(new BoxLayout(horizontalPanel2, BoxLayout.X_AXIS));
        add(horizontalPanel2);

        // Slot 3 is built like slot 2, except that its swatch starts red.
        tp3 = new JPanel();
        tp3.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
        tp3.setBorder(BorderFactory.createTitledBorder("Distractor 3"));
        tp3.setLayout(new BoxLayout(tp3, BoxLayout.Y_AXIS));

        tp3.add(Box.createRigidArea(new Dimension(3, 1)));
        t3button = new JCheckBox("Display Distractor 3", true);
        t3button.setToolTipText("When checked, this distractor picture is one that may be displayed on both target-present and target-absent trials");
        t3button.setSelected(false);
        t3button.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t3button);
        tp3.add(t3button);
        tp3.add(Box.createRigidArea(VisualSearch.hpad10));
        custom3 = new JComboBox(new CCBModel());
        custom3.setRenderer(new TCRend(custom3));
        custom3.setSelectedIndex(0);
        custom3.setMaximumRowCount(4);
        custom3.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
        custom3.getAccessibleContext().setAccessibleName("Distractor 3");
        custom3.getAccessibleContext().setAccessibleDescription("Sample custom ComboBox with icons in them, one of which changes when selected");
        tp3.add(custom3);

        // define colorize second row
        JPanel colorPane3 = VisualSearch.createHorizontalPanel(false);

        t3cbutton = new JCheckBox("Colorize it", true);
        t3cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
        t3cbutton.setSelected(false);
        t3cbutton.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t3cbutton);
        colorPane3.add(t3cbutton);
        label3 = new BVSLabel("CurrentColor");
        label3.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
        label3.setVerticalTextPosition(SwingConstants.BOTTOM);
        label3.setHorizontalAlignment(SwingConstants.CENTER);
        label3.setHorizontalTextPosition(SwingConstants.CENTER);
        colorPane3.add(label3);
        label3.setFont(swing.boldFont);
        label3.setForeground(Color.gray);
        label3.setOpaque(true);
        label3.setBackground(Color.red);
        swing.labels.addElement(label3);
        colorPane3.add(Box.createRigidArea(VisualSearch.hpad10));

        JButton chooseColor3 = new JButton("Change Color");
        chooseColor3.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
        chooseColor3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color newColor = JColorChooser.showDialog(DistractorsPanel.this, "Color Chooser", label3.getBackground());
                if (newColor != null) label3.setBackground(newColor);
            }
        });
        swing.buttons.addElement(chooseColor3);
        colorPane3.add(chooseColor3);

        colorPane3.add(Box.createRigidArea(VisualSearch.hpad10));
        tp3.add(colorPane3);

        JPanel textPane3 = VisualSearch.createHorizontalPanel(false);

        t3cbuttont = new JCheckBox("Use Text Instead: ", true);
        t3cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
        t3cbuttont.setSelected(false);
        t3cbuttont.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t3cbuttont);
        textPane3.add(t3cbuttont);
        t3text.setVisible(true);
        t3text.setEditable(true);
        t3text.setText(" ");
        t3text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
        t3text.setMaximumSize(new Dimension(100, 24));
        textPane3.add(t3text);

        t3cbuttontp = new JCheckBox("Use Prob: ", false);
        t3cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
        t3cbuttontp.setSelected(false);
        t3cbuttontp.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t3cbuttontp);

        dropDown3 = new dropdown();
        dropDown3.setOpaque(true);

        dropDown3Flip = new dropdownFlip();
        dropDown3Flip.setOpaque(true);
        dropDown3Flip.setMaximumSize(new Dimension(400, 20));
        textPane3.add(dropDown3Flip);

        dropDown3Rotate = new dropdownRotate();
        dropDown3Rotate.setOpaque(true);
        dropDown3Rotate.setMaximumSize(new Dimension(400, 20));
        textPane3.add(dropDown3Rotate);

        tp3.add(textPane3);

        horizontalPanel2.add(tp3);

        // Slot 4 is built the same way again, with a green swatch.
        tp4 = new JPanel();
        tp4.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
        tp4.setBorder(BorderFactory.createTitledBorder("Distractor 4"));
        tp4.setLayout(new BoxLayout(tp4, BoxLayout.Y_AXIS));
        tp4.add(Box.createRigidArea(new Dimension(3, 1)));

        t4button = new JCheckBox("Display Distractor 4", true);
        t4button.setToolTipText("When checked, this distractor picture is one that may be displayed on both target-present and target-absent trials");
        t4button.setSelected(false);
        t4button.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t4button);
        tp4.add(t4button);
        tp4.add(Box.createRigidArea(VisualSearch.hpad10));
        custom4 = new JComboBox(new CCBModel());
        custom4.setRenderer(new TCRend(custom4));
        custom4.setSelectedIndex(0);
        custom4.setMaximumRowCount(4);
        custom4.getAccessibleContext().setAccessibleName("Distractor 4");
        custom4.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
        custom4.getAccessibleContext().setAccessibleDescription("Sample custom ComboBox with icons in them, one of which changes when selected");
        tp4.add(custom4);

        // define colorize second row
        JPanel colorPane4 = VisualSearch.createHorizontalPanel(false);

        t4cbutton = new JCheckBox("Colorize it", true);
        t4cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
        t4cbutton.setSelected(false);
        t4cbutton.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t4cbutton);
        colorPane4.add(t4cbutton);
        label4 = new BVSLabel("CurrentColor");
        label4.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
        label4.setVerticalTextPosition(SwingConstants.BOTTOM);
        label4.setHorizontalAlignment(SwingConstants.CENTER);
        label4.setHorizontalTextPosition(SwingConstants.CENTER);
        colorPane4.add(label4);
        label4.setFont(swing.boldFont);
        label4.setForeground(Color.gray);
        label4.setOpaque(true);
        label4.setBackground(Color.green);
        swing.labels.addElement(label4);
        colorPane4.add(Box.createRigidArea(VisualSearch.hpad10));

        JButton chooseColor4 = new JButton("Change Color");
        chooseColor4.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
        chooseColor4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color newColor = JColorChooser.showDialog(DistractorsPanel.this, "Color Chooser", label4.getBackground());
                if (newColor != null) label4.setBackground(newColor);
            }
        });
        swing.buttons.addElement(chooseColor4);
        colorPane4.add(chooseColor4);

        colorPane4.add(Box.createRigidArea(VisualSearch.hpad10));
        tp4.add(colorPane4);

        JPanel textPane4 = VisualSearch.createHorizontalPanel(false);

        t4cbuttont = new JCheckBox("Use Text Instead: ", true);
        t4cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
        t4cbuttont.setSelected(false);
        t4cbuttont.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t4cbuttont);
        textPane4.add(t4cbuttont);
        t4text.setVisible(true);
        t4text.setEditable(true);
        t4text.setText(" ");
        t4text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
        t4text.setMaximumSize(new Dimension(100, 24));
        textPane4.add(t4text);

        t4cbuttontp = new JCheckBox("Use Prob: ", false);
        t4cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
        t4cbuttontp.setSelected(false);
        t4cbuttontp.addItemListener(swing.buttonDisplayListener);
        swing.checkboxes.addElement(t4cbuttontp);

        dropDown4 = new dropdown();
        dropDown4.setOpaque(true);

        dropDown4Flip = new dropdownFlip();
        dropDown4Flip.setOpaque(true);
        dropDown4Flip.setMaximumSize(new Dimension(400, 20));
        textPane4.add(dropDown4Flip);

        dropDown4Rotate = new dropdownRotate();
        dropDown4Rotate.setOpaque(true);
        dropDown4Rotate.setMaximumSize(new Dimension(400, 20));
        textPane4.add(dropDown4Rotate);

        tp4.add(textPane4);

        horizontalPanel2.add(tp4);

        // A 20-pixel gap, twice the gap between the rows, sets the hint line apart from the slots.
        add(Box.createRigidArea(new Dimension(1, 20)));
        JPanel horizontalPanel3 = new JPanel(false);
        horizontalPanel3.setLayout(new BoxLayout(horizontalPanel3, BoxLayout.X_AXIS));
        JLabel label = new JLabel("Set up your distractors here, then click the 'Do Experiment' tab above to run the experiment");
        // An alignment of 0.5 centres the label on the horizontal axis.
        label.setAlignmentX(0.5f);
        horizontalPanel3.add(label);
        add(horizontalPanel3);
    }

    /**
     * Combo box model whose items are Hashtables keyed title, image and Himage, built on first
     * request for each index. The current selection is kept apart from the list in currentValue.
     */
    class CCBModel extends AbstractListModel implements ComboBoxModel {
        Object currentValue;
        ImageIcon[] images;
        ImageIcon[] images_down;
        Hashtable[] cache;
        /**
         * Holds StringBuffers of file names in applet mode and File objects otherwise. Later code
         * picks its cast with the same isApplet test, so the mode must not change between
         * construction and use.
         */
        Vector lst = new Vector();

        public CCBModel() {
            // In applet mode the list comes from a text file rather than a directory listing.
            if (VisualSearch.sharedInstance().isApplet()) {
                String distractorsAsText = VisualSearch.contentsOfFile("targets.txt");
                // one file name per line, ignoring tabs and carriage returns
                StringBuffer tempBuff = new StringBuffer();
                for (int m = 0; m < distractorsAsText.length(); m++) {
                    // A last line with no trailing newline is added after the loop. An empty line
                    // adds an empty entry, which then loads "targets/" as its image.
                    if (distractorsAsText.charAt(m) == '\n') {
                        lst.addElement(tempBuff);
                        tempBuff = new StringBuffer();
                    }
                    else if (distractorsAsText.charAt(m) != '\t' & distractorsAsText.charAt(m) != '\r') {
                        tempBuff.append(distractorsAsText.charAt(m));
                    }
                }
                if (tempBuff.length() > 0) {
                    lst.addElement(tempBuff);
                }
                for (int m = 0; m < lst.size(); m++) {
                }

            } else {
                // The relative path resolves against the process's working directory.
                File dir = new File("targets");
                try {
                    lst = getFiles(dir);
                }
                catch (IOException x) {
                    // On an IOException, lst keeps the empty Vector from its initialiser, so the
                    // model ends up with zero pictures.
                    System.out.println("exception at directory listing" + x);
                }
                for (int m = 0; m < lst.size(); m++) {
                }
            }

            // Stores the count in the outer panel's field, which getSize reads.
            numberOfImages = lst.size();
            images = new ImageIcon[numberOfImages];
            images_down = new ImageIcon[numberOfImages];
            // Each file is loaded twice, into two arrays, giving separate icons for normal rows
            // and highlighted rows.
            for (int i = 0; i < numberOfImages; i++) {
                if (VisualSearch.sharedInstance().isApplet()) {
                    // The StringBuffer is joined through its toString, so the path is targets/
                    // followed by the text of the line.
                    images[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + lst.elementAt(i), "blue profile of robot");
                    images_down[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + lst.elementAt(i), "blue profile of robot");
                } else {
                    // Only the bare file name is taken from the File and is prefixed with targets/
                    // again before loading.
                    images[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + ((File) lst.elementAt(i)).getName(), "blue profile of robot");
                    images_down[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + ((File) lst.elementAt(i)).getName(), "blue profile of robot");
                }

                // -1 keeps the aspect ratio when scaling
                if (images[i].getIconHeight() > VisualSearch.MAXIMAGEHEIGHT) {
                    images[i] = new ImageIcon(images[i].getImage().getScaledInstance(-1, VisualSearch.MAXIMAGEHEIGHT,
                            Image.SCALE_DEFAULT));
                }
                // Width is checked after the height step, on the icon that step may already have
                // scaled, so an image over both limits ends up within both. For example, with
                // limits of 100 high and 100 wide, a 400x200 image becomes 200x100 and then
                // 100x50. Wrapping the result in a new ImageIcon waits for the scaled image to
                // load, so the size checked here is the real one.
                if (images[i].getIconWidth() > VisualSearch.MAXIMAGEWIDTH) {
                    images[i] = new ImageIcon(images[i].getImage().getScaledInstance(VisualSearch.MAXIMAGEWIDTH, -1,
                            Image.SCALE_DEFAULT));
                }
                // The highlighted copies go through the same height-then-width steps.
                if (images_down[i].getIconHeight() > VisualSearch.MAXIMAGEHEIGHT) {
                    images_down[i] = new ImageIcon(images_down[i].getImage().getScaledInstance(-1,
                            VisualSearch.MAXIMAGEHEIGHT, Image.SCALE_DEFAULT));
                }
                if (images_down[i].getIconWidth() > VisualSearch.MAXIMAGEWIDTH) {
                    images_down[i] = new ImageIcon(images_down[i].getImage().getScaledInstance(VisualSearch.MAXIMAGEWIDTH,
                            -1, Image.SCALE_DEFAULT));
                }
            }
            // One empty entry per picture; getElementAt fills each entry the first time that index
            // is requested.
            cache = new Hashtable[numberOfImages];
        }

        /**
         * Names are taken in the order dir.list() returns them, and java.io.File does not promise
         * any particular order, so the order of pictures in the combo box can differ between
         * systems.
         */
        public Vector getFiles(File dir) throws IOException {
            // lists the gif and jpeg files in the directory, excluding
            // sub-directories and hidden files
            String[] names = dir.list();
            Vector v1 = new Vector();

            for (int j = 0; j < names.length; j++) {
                File f = new File(dir, names[j]);
                if (f.isDirectory()) {
                    // sub-directories are skipped
                } else {
                    // The extension test lowercases the whole path, so A.JPG also matches. The
                    // last clause rejects any path containing a backslash directly followed by a
                    // dot.
                    if ((f.toString().toLowerCase().endsWith(".gif")
                            || f.toString().toLowerCase().endsWith(".jpg") || f.toString().toLowerCase()
                            .endsWith(".jpeg"))
                            && !f.getName().startsWith(".") && f.toString().indexOf("\\.") < 0) {
                        v1.addElement(f);
                    }

                }
            }
            return v1;
        }

        public void setSelectedItem(Object newValue) {
            currentValue = newValue;
            // Firing contentsChanged with the indices -1 and -1 is how a ComboBoxModel tells
            // JComboBox that the selection changed; JComboBox then fires its own selection events.
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return currentValue;
        }

        public int getSize() {
            // Returns the outer panel's numberOfImages rather than a count kept inside this model.
            return numberOfImages;
        }

        public Object getElementAt(int index) {
            // Returning the cached Hashtable keeps one object per index, so repeated calls from
            // the combo box and the renderer see the same item. The index must lie between 0 and
            // numberOfImages - 1, or the array access throws.
            if (cache[index] != null) {
                return cache[index];
            } else {
                Hashtable h = new Hashtable();
                if (VisualSearch.sharedInstance().isApplet()) {
                    // In applet mode the title is the whole line read from the text file;
                    // otherwise it is the file's name.
                    h.put("title", lst.elementAt(index).toString());
                } else {
                    h.put("title", ((File) lst.elementAt(index)).getName());
                }
                h.put("image", images[index]);
                h.put("Himage", images_down[index]);
                // The selected item set through setSelectedIndex is this same Hashtable.
                cache[index] = h; // cache all allocated data
                return h;
            }
        }
    }

    /**
     * Draws each Hashtable item as a label with its icon and title; a single label instance is
     * reused for every cell.
     */
    class TCRend extends JLabel implements ListCellRenderer {
        JComboBox combobox;

        public TCRend(JComboBox c) {
            combobox = c;
            setOpaque(true);
        }

        /**
         * index is -1 when the closed combo box's display area is painted rather than a row of the
         * pop-up.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            Hashtable h = (Hashtable) value;
            // the Motif look and feel needs a transparent label for the combo box display area
            if (UIManager.getLookAndFeel().getName().equals("CDE/Motif")) {
                if (index == -1) {
                    setOpaque(false);
                } else {
                    setOpaque(true);
                }
            } else {
                setOpaque(true);
            }
            // A null value, such as an empty selection, gives a cell with no text and no icon.
            if (value == null) {
                setText("");
                setIcon(null);
            } else if (isSelected) {
                setBackground(UIManager.getColor("ComboBox.selectionBackground"));
                setForeground(UIManager.getColor("ComboBox.selectionForeground"));
                setIcon((ImageIcon) h.get("Himage"));
                setText((String) h.get("title"));
            } else {
                setIcon((ImageIcon) h.get("image"));
                setText((String) h.get("title"));
                setBackground(UIManager.getColor("ComboBox.background"));
                setForeground(UIManager.getColor("ComboBox.foreground"));
            }
            // Returns the same label each time, configured for the cell just requested.
            return this;
        }
    }

    /**
     * Colour swatch label with fixed sizes, extra padding and a thin black frame.
     */
    class BVSLabel extends JLabel {
        BVSLabel(String s) {
            super(s);
        }

        public Insets getInsets() {
            // Adds 3 pixels on every side to the insets reported by the parent class, so zero
            // insets become 3 on each side.
            Insets x = super.getInsets();
            x.left += 3;
            x.right += 3;
            x.top += 3;
            x.bottom += 3;
            return x;
        }

        public float getAlignX() {
            return 0.0f;
        }

        public Dimension getPreferredSize() {
            // Fixed 60x30 preferred size whatever the label text, so all four swatches match.
            return new Dimension(60, 30);
        }

        public Dimension getMaximumSize() {
            // Caps growth at 100x50 inside the horizontal colour row.
            return new Dimension(100, 50);
        }

        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(Color.black);
            // The frame is drawn after normal painting so it sits on top of the background. On a
            // 60x30 label its edges fall at x 1 and 59 and at y 1 and 29, leaving a one-pixel gap
            // only on the left and top.
            g.drawRect(1, 1, this.getWidth() - 2, this.getHeight() - 2);
        }
    }
}
