/*
 * Builds the Swing tab where four search targets are set up, arranged as two rows of two titled
 * panels above a one-line instruction. Each target panel has a display checkbox, a picture combo
 * box, a colorize checkbox with a colour swatch and a Change Color button, and a text-instead row
 * with flip and rotate dropdowns. Every checkbox, swatch label and button is registered in lists
 * held by the VisualSearch object, and all checkboxes share its item listener. Each combo box gets
 * its own CCBModel. The model reads the target names from targets.txt in applet mode, or from the
 * targets folder otherwise. It loads and scales every image and hands out cached Hashtables with
 * "title", "image" and "Himage" keys, which TCRend turns into a label for each cell.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Package-private fields hold one set of widgets per target, numbered 1 to 4 in their names; only
 * the constructor and the nested model create or fill them.
 */
public class TargetsPanel extends JPanel{
    /**
     * The VisualSearch passed to the constructor; CCBModel uses it as the parent of its error
     * dialogs.
     */
    VisualSearch swing;
    JComboBox cb, cb1, months, days;
    JComboBox custom1, custom2, custom3, custom4,treeComboBox;
    DefaultListModel model = new DefaultListModel();
    /**
     * Each swatch label's background is the colour used to colorize its target; they start yellow,
     * red, blue and green, and only their own Change Color buttons alter them here.
     */
    BVSLabel label1, label2, label3, label4;
    JLabel lastLabel;
    JPanel tp1, tp2, tp3, tp4;
    int label99;
    /**
     * Display checkboxes; only target 1 starts selected, so at start only that target may appear
     * on target-present trials.
     */
    JCheckBox t1button, t2button, t3button, t4button;
    JCheckBox t1cbutton, t2cbutton, t3cbutton, t4cbutton;
    /**
     * Shared by all four CCBModels: each model's constructor overwrites it with its own list size,
     * and every model's getSize returns it.
     */
    int numberOfImages;
    
    public int testmethod(String msg){
        System.out.println(msg);
        return 99;
    }
    
    /**
     * Expects vs to have its listener, its checkbox, label and button lists, and its bold font
     * ready before this runs. CCBModel also calls VisualSearch.sharedInstance(), which must
     * already return the running instance.
     */
    public TargetsPanel(final VisualSearch vs){
        
        this.swing = vs;

        // The children are stacked top to bottom: spacer, row with targets 1 and 2, spacer, row
        // with targets 3 and 4, a taller spacer, then the instruction row.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(VisualSearch.emptyBorder5);

        // spacer row
        add(Box.createRigidArea(new Dimension(1,10)));

        // the panel containing the TargetPanels
        JPanel Row = new JPanel(false);
        // A non-double-buffered panel whose horizontal BoxLayout puts two target panels side by
        // side.
        Row.setLayout(new BoxLayout(Row, BoxLayout.X_AXIS));
        add(Row);
        //================ TARGET 1  ===========================
        {
            tp1 = new JPanel();
            tp1.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
            tp1.setBorder(BorderFactory.createTitledBorder("Target 1"));
            tp1.setLayout(new BoxLayout(tp1, BoxLayout.Y_AXIS));
            tp1.add(Box.createRigidArea(new Dimension(3,1)));

            t1button = new JCheckBox("Display Target 1", true);
            t1button.setToolTipText("When checked, this target picture is one that may be displayed on target-present trials");
            t1button.setSelected(true);
            // The listener is attached only after the initial selected state is set, so that setup
            // call fires no event; every checkbox below keeps this same order.
            t1button.addItemListener(vs.buttonDisplayListener);
            // vs.checkboxes receives, for each target in turn, its display, colorize, text and
            // prob boxes, so its order runs target 1's four boxes, then target 2's, and so on.
            vs.checkboxes.add(t1button);
            tp1.add(t1button);

            tp1.add(Box.createRigidArea(VisualSearch.hpad10));

            // Each combo box builds a fresh CCBModel, so the target list is read and every image
            // loaded and scaled once per combo, four times in all.
            custom1 = new JComboBox(new CCBModel());
            custom1.setRenderer(new TCRend(custom1));
            // Target 1 starts on the first picture in the model's order.
            custom1.setSelectedIndex(0);
            custom1.setMaximumRowCount(4);
            custom1.getAccessibleContext().setAccessibleName("Target 1");
            custom1.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
            custom1.getAccessibleContext().setAccessibleDescription(
                    "Sample custom ComboBox with icons in them, one of which changes when selected");
            tp1.add(custom1);

            JPanel colorPanel = VisualSearch.createHorizontalPanel(false);
            t1cbutton = new JCheckBox("Colorize it", true);
            t1cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
            // Constructed as selected, then cleared here, so colorize starts off for every target.
            t1cbutton.setSelected(false);
            t1cbutton.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t1cbutton);
            colorPanel.add(t1cbutton);

            label1 = new BVSLabel("CurrentColor");
            label1.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
            label1.setVerticalTextPosition(SwingConstants.BOTTOM);
            label1.setHorizontalAlignment(SwingConstants.CENTER);
            label1.setHorizontalTextPosition(SwingConstants.CENTER);
            colorPanel.add(label1);

            label1.setFont(vs.boldFont);
            label1.setForeground(Color.gray);
            label1.setBackground(Color.yellow);
            // JLabel is not opaque by default; without this the swatch would not paint its
            // background and the chosen colour would be invisible.
            label1.setOpaque(true);
            // The swatch is also added to the shared vs.labels list, in target order 1 to 4.
            vs.labels.add(label1);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            JButton b1 = new JButton("Change Color");
            b1.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
            b1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Opens a modal chooser that starts from the current swatch colour; showDialog
                    // returns null on cancel, so the swatch then keeps its old colour.
                    Color newColor = JColorChooser.showDialog(TargetsPanel.this, "Color Chooser", label1.getBackground());
                    if (newColor != null){
                        label1.setBackground(newColor);
                    }
                }
            });
            // vs.buttons collects the four Change Color buttons in target order.
            vs.buttons.add(b1);
            colorPanel.add(b1);
            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));
            tp1.add(colorPanel);

            tp1.add(Box.createRigidArea(VisualSearch.hpad20)); // filler

            JPanel textpanel = VisualSearch.createHorizontalPanel(false);
            t1cbuttont = new JCheckBox("Use Text Instead: ", true);
            t1cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
            // The text-instead option also starts off, so a picture is used until the user checks
            // it.
            t1cbuttont.setSelected(false);
            t1cbuttont.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t1cbuttont);
            textpanel.add(t1cbuttont);

            // t1text is created by its field initializer further down. Field initializers run
            // before the constructor body whatever their place in the class, so it is not null
            // here.
            t1text.setVisible(true);
            t1text.setEditable(true);
            // Starts as a single space rather than an empty string.
            t1text.setText(" ");
            t1text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
            // Caps the field at 100 by 24 so the horizontal BoxLayout does not stretch it across
            // the whole row.
            t1text.setMaximumSize(new Dimension(100, 24));
            textpanel.add(t1text);

            // potentially all flip/rotate information begins here
            t1cbuttontp = new JCheckBox("Use Prob: ", false);
            t1cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
            t1cbuttontp.setSelected(false);
            t1cbuttontp.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t1cbuttontp);

            dropDown1Flip = new dropdownFlip();
            dropDown1Flip.setOpaque(true);
            // Flip and rotate dropdowns sit after the text field in the same horizontal row; the
            // 400 by 20 cap keeps them from growing taller than the row.
            dropDown1Flip.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown1Flip);

            dropDown1Rotate = new dropdownRotate();
            dropDown1Rotate.setOpaque(true);
            dropDown1Rotate.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown1Rotate);

            tp1.add(textpanel);

            // Target 1 becomes the left panel of the first row.
            Row.add(tp1);
        }
        //================ TARGET 2  ===========================
        {
            tp2 = new JPanel();
            tp2.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
            tp2.setBorder(BorderFactory.createTitledBorder("Target 2"));
            tp2.setLayout(new BoxLayout(tp2, BoxLayout.Y_AXIS));
            tp2.add(Box.createRigidArea(new Dimension(3,1)));

            t2button = new JCheckBox("Display Target 2", true);
            t2button.setToolTipText("When checked, this target picture is one that may be displayed on target-present trials");
            // Unlike target 1, this display box is switched off after construction, as are those
            // of targets 3 and 4.
            t2button.setSelected(false);
            t2button.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t2button);
            tp2.add(t2button);
            tp2.add(Box.createRigidArea(VisualSearch.hpad10));

            custom2 = new JComboBox(new CCBModel());
            custom2.setRenderer(new TCRend(custom2));
            // Targets 2 to 4 start on the second picture. JComboBox.setSelectedIndex rejects an
            // index at or past the model size, so the list needs at least two entries; the folder
            // path exits earlier when it finds fewer than two images.
            custom2.setSelectedIndex(1);
            custom2.setMaximumRowCount(4);
            custom2.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
            custom2.getAccessibleContext().setAccessibleName("Target 2");
            custom2.getAccessibleContext().setAccessibleDescription(
                    "Sample custom ComboBox with icons in them, one of which changes when selected");
            tp2.add(custom2);

            JPanel colorPanel = VisualSearch.createHorizontalPanel(false);
            t2cbutton = new JCheckBox("Colorize it", true);
            t2cbutton.setSelected(false);
            t2cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
            t2cbutton.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t2cbutton);
            colorPanel.add(t2cbutton);

            label2 = new BVSLabel("CurrentColor");
            label2.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
            label2.setVerticalTextPosition(SwingConstants.BOTTOM);
            label2.setHorizontalAlignment(SwingConstants.CENTER);
            label2.setHorizontalTextPosition(SwingConstants.CENTER);
            colorPanel.add(label2);

            label2.setFont(vs.boldFont);
            label2.setForeground(Color.gray);
            // Target 2's swatch starts red.
            label2.setBackground(Color.red);
            label2.setOpaque(true);
            vs.labels.add(label2);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            JButton b2 = new JButton("Change Color");
            b2.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
            b2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Color newColor = JColorChooser.showDialog(TargetsPanel.this, "Color Chooser", label2.getBackground());
                    if (newColor != null){
                        label2.setBackground(newColor);
                    }
                }
            });
            vs.buttons.add(b2);
            colorPanel.add(b2);
            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));
            tp2.add(colorPanel);


            JPanel textpanel = VisualSearch.createHorizontalPanel(false);
            t2cbuttont = new JCheckBox("Use Text Instead: ", true);
            t2cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
            t2cbuttont.setSelected(false);
            t2cbuttont.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t2cbuttont);
            textpanel.add(t2cbuttont);

            t2text.setVisible(true);
            t2text.setEditable(true);
            t2text.setText(" ");
            t2text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
            t2text.setMaximumSize(new Dimension(100, 24));
            textpanel.add(t2text);

            t2cbuttontp = new JCheckBox("Use Prob: ", false);
            t2cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
            t2cbuttontp.setSelected(false);
            t2cbuttontp.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t2cbuttontp);

            dropDown2Flip = new dropdownFlip();
            dropDown2Flip.setOpaque(true);
            dropDown2Flip.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown2Flip);

            dropDown2Rotate = new dropdownRotate();
            dropDown2Rotate.setOpaque(true);
            dropDown2Rotate.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown2Rotate);

            tp2.add(textpanel);

            Row.add(tp2);
        }

        // spacer row
        add(Box.createRigidArea(new Dimension(1,10)));

        // the panel containing the TargetPanels
        Row = new JPanel(false);
        Row.setLayout(new BoxLayout(Row, BoxLayout.X_AXIS));
        // Row now names a new panel for targets 3 and 4; the first row was already added to this
        // panel and keeps targets 1 and 2.
        add(Row);

        //================ TARGET 3  ===========================
        {
            tp3 = new JPanel();
            tp3.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
            tp3.setBorder(BorderFactory.createTitledBorder("Target 3"));
            tp3.setLayout(new BoxLayout(tp3, BoxLayout.Y_AXIS));
            tp3.add(Box.createRigidArea(new Dimension(3,1)));

            t3button = new JCheckBox("Display Target 3", true);
            t3button.setToolTipText("When checked, this target picture is one that may be displayed on target-present trials");
            t3button.setSelected(false);
            t3button.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t3button);
            tp3.add(t3button);
            tp3.add(Box.createRigidArea(VisualSearch.hpad10));

            custom3 = new JComboBox(new CCBModel());
            custom3.setRenderer(new TCRend(custom3));
            custom3.setSelectedIndex(1);
            custom3.setMaximumRowCount(4);
            custom3.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
            custom3.getAccessibleContext().setAccessibleName("Target 3");
            custom3.getAccessibleContext().setAccessibleDescription(
                    "Sample custom ComboBox with icons in them, one of which changes when selected");
            tp3.add(custom3);

            JPanel colorPanel = VisualSearch.createHorizontalPanel(false);
            t3cbutton = new JCheckBox("Colorize it", true);
            t3cbutton.setSelected(false);
            t3cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
            t3cbutton.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t3cbutton);
            colorPanel.add(t3cbutton);

            label3 = new BVSLabel("CurrentColor");
            label3.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
            label3.setVerticalTextPosition(SwingConstants.BOTTOM);
            label3.setHorizontalAlignment(SwingConstants.CENTER);
            label3.setHorizontalTextPosition(SwingConstants.CENTER);
            colorPanel.add(label3);

            label3.setFont(vs.boldFont);
            label3.setForeground(Color.gray);
            // Target 3's swatch starts blue.
            label3.setBackground(Color.blue);
            label3.setOpaque(true);
            vs.labels.add(label3);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            JButton b3 = new JButton("Change Color");
            b3.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
            b3.addActionListener(new ActionListener() {
                // this must take us to another dialog
                @Override
                public void actionPerformed(ActionEvent e) {
                    Color newColor = JColorChooser.showDialog(TargetsPanel.this, "Color Chooser", label3.getBackground());
                    if (newColor != null){
                        label3.setBackground(newColor);
                    }
                }
            });
            vs.buttons.add(b3);
            colorPanel.add(b3);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            tp3.add(colorPanel);

            JPanel textpanel = VisualSearch.createHorizontalPanel(false);
            t3cbuttont = new JCheckBox("Use Text Instead: ", true);
            t3cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
            t3cbuttont.setSelected(false);
            t3cbuttont.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t3cbuttont);
            textpanel.add(t3cbuttont);

            t3text.setVisible(true);
            t3text.setEditable(true);
            t3text.setText(" ");
            t3text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
            t3text.setMaximumSize(new Dimension(100, 24));
            textpanel.add(t3text);

            t3cbuttontp = new JCheckBox("Use Prob: ", false);
            t3cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
            t3cbuttontp.setSelected(false);
            t3cbuttontp.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t3cbuttontp);

            dropDown3 = new dropdown();
            dropDown3.setOpaque(true);

            dropDown3Flip = new dropdownFlip();
            dropDown3Flip.setOpaque(true);
            dropDown3Flip.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown3Flip);

            dropDown3Rotate = new dropdownRotate();
            dropDown3Rotate.setOpaque(true);
            dropDown3Rotate.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown3Rotate);

            tp3.add(textpanel);

            Row.add(tp3);
        }
        //================ TARGET 4  ===========================
        {
            tp4 = new JPanel();
            tp4.setMinimumSize(new Dimension(Short.MIN_VALUE, 250));
            tp4.setBorder(BorderFactory.createTitledBorder("Target 4"));
            tp4.setLayout(new BoxLayout(tp4, BoxLayout.Y_AXIS));
            tp4.add(Box.createRigidArea(new Dimension(3,1)));

            t4button = new JCheckBox("Display Target 4", true);
            t4button.setToolTipText("When checked, this target picture is one that may be displayed on target-present trials");
            t4button.setSelected(false);
            t4button.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t4button);
            tp4.add(t4button);
            tp4.add(Box.createRigidArea(VisualSearch.hpad10));

            custom4 = new JComboBox(new CCBModel());
            custom4.setRenderer(new TCRend(custom4));
            custom4.setSelectedIndex(1);
            custom4.setMaximumRowCount(4);
            custom4.setToolTipText("Click and hold on this list to select a picture to show from the scrollable list");
            custom4.getAccessibleContext().setAccessibleName("Target 4");
            custom4.getAccessibleContext().setAccessibleDescription(
                    "Sample custom ComboBox with icons in them, one of which changes when selected");
            tp4.add(custom4);

            JPanel colorPanel = VisualSearch.createHorizontalPanel(false);
            t4cbutton = new JCheckBox("Colorize it", true);
            t4cbutton.setSelected(false);
            t4cbutton.setToolTipText("When checked, this will colorize the picture using the color of the text to the right");
            t4cbutton.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t4cbutton);
            colorPanel.add(t4cbutton);

            label4 = new BVSLabel("CurrentColor");
            label4.setToolTipText("This is the color that will be used to colorize the picture if the checkbox to the left is checked");
            label4.setVerticalTextPosition(SwingConstants.BOTTOM);
            label4.setHorizontalAlignment(SwingConstants.CENTER);
            label4.setHorizontalTextPosition(SwingConstants.CENTER);
            colorPanel.add(label4);

            label4.setFont(vs.boldFont);
            label4.setForeground(Color.gray);
            label4.setOpaque(true);
            // Target 4's swatch starts green; unlike the other swatches, setOpaque comes before
            // setBackground here, and both still take effect.
            label4.setBackground(Color.green);
            vs.labels.add(label4);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            JButton b4 = new JButton("Change Color");
            b4.setToolTipText("Click this button to change the color of the picture if the colorize option is on");
            b4.addActionListener(new ActionListener() {

                // this must take us to another dialog
                @Override
                public void actionPerformed(ActionEvent e) {
                    Color newColor = JColorChooser.showDialog(TargetsPanel.this, "Color Chooser", label4.getBackground());
                    if (newColor != null){
                        label4.setBackground(newColor);
                    }
                }
            });
            vs.buttons.add(b4);
            colorPanel.add(b4);

            colorPanel.add(Box.createRigidArea(VisualSearch.hpad10));

            tp4.add(colorPanel);

            // 4th panel

            JPanel textpanel = VisualSearch.createHorizontalPanel(false);
            t4cbuttont = new JCheckBox("Use Text Instead: ", true);
            t4cbuttont.setToolTipText("When checked, this will use the text to the right (colorized if necessary)");
            t4cbuttont.setSelected(false);
            t4cbuttont.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t4cbuttont);
            textpanel.add(t4cbuttont);

            t4text.setVisible(true);
            t4text.setEditable(true);
            t4text.setText(" ");
            t4text.setToolTipText("This word will be used instead of a picture if the option to the left is checked");
            t4text.setMaximumSize(new Dimension(100, 24));
            textpanel.add(t4text);

            t4cbuttontp = new JCheckBox("Use Prob: ", false);
            t4cbuttontp.setToolTipText("When checked, this will adjust the number of times this stimulus appears");
            t4cbuttontp.setSelected(false);
            t4cbuttontp.addItemListener(vs.buttonDisplayListener);
            vs.checkboxes.add(t4cbuttontp);

            dropDown4 = new dropdown();
            dropDown4.setOpaque(true);

            dropDown4Flip = new dropdownFlip();
            dropDown4Flip.setOpaque(true);
            dropDown4Flip.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown4Flip);

            dropDown4Rotate = new dropdownRotate();
            dropDown4Rotate.setOpaque(true);
            dropDown4Rotate.setMaximumSize(new Dimension(400, 20));
            textpanel.add(dropDown4Rotate);

            tp4.add(textpanel);

            Row.add(tp4);
        }

        // spacer row
        add(Box.createRigidArea(new Dimension(1,20)));

        // bottom row holds the instruction label
        JPanel bottomRow = new JPanel(false);
        // A horizontal row holding only the instruction label, added last so it sits below both
        // target rows.
        bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));

        lastLabel = new JLabel("Set up your targets here, then click the 'Distractors' tab above to continue");
            // An X alignment of 0.5 asks the containing layout to centre the label.
            lastLabel.setAlignmentX(0.5f);
        bottomRow.add(lastLabel);

        add(bottomRow);
    }


    /**
     * These fields are declared after the constructor, but Java resolves them the same way
     * wherever they appear in the class body.
     */
    JCheckBox t1cbuttont, t2cbuttont, t3cbuttont, t4cbuttont;
    JCheckBox t1cbuttontp, t2cbuttontp, t3cbuttontp, t4cbuttontp;
    dropdownFlip dropDown1Flip,dropDown2Flip, dropDown3Flip, dropDown4Flip;
    dropdownRotate dropDown1Rotate, dropDown2Rotate, dropDown3Rotate, dropDown4Rotate;
    dropdown dropDown3, dropDown4;
    /**
     * A width of 30 columns sets each text field's preferred width; the constructor then caps its
     * maximum size at 100 by 24.
     */
    JTextField t1text = new JTextField(30);
    JTextField t2text = new JTextField(30);
    JTextField t3text = new JTextField(30);
    JTextField t4text = new JTextField(30);

    /**
     * Belongs to the panel, not to a model, so the bad-image dialog is shown at most once across
     * all four combo boxes.
     */
    boolean BadFileWarnedOnce = false;
    boolean WarnedOnce = false;

    /**
     * One JLabel is reused to draw every cell of one combo box, so each call must set the icon,
     * text and colours again or the previous cell's values would carry over.
     */
    class TCRend extends JLabel implements ListCellRenderer {

        public TCRend(JComboBox theCustomComboBox) {
            this.theCustomComboBox = theCustomComboBox;
            // Opaque so the selection and normal background colours set per cell actually paint.
            setOpaque(true);
        }
        JComboBox theCustomComboBox;

        //This method finds the image and text corresponding
        //to the selected value and returns the label, set up
        //to display the text and image.
        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The model supplies a Hashtable per entry; casting null succeeds in Java, so the null
            // check below is still reached.
            Hashtable hash = (Hashtable) value;

            // Index -1 is the combo box's own display area rather than a popup row. Under the
            // CDE/Motif look and feel that area is drawn transparent; every other case, and every
            // other look and feel, paints opaque.
            if (UIManager.getLookAndFeel().getName().equals("CDE/Motif")) {
                if (index == -1) {
                    setOpaque(false);
                } else {
                    setOpaque(true);
                }
            } else {
                setOpaque(true);
            }

            //Set the icon and text; clear both when there is no value.
            if(value == null){
                setText("");
                setIcon(null);
            }
            else{
                // A highlighted row shows the "Himage" icon with the look and feel's selection
                // colours; other rows show "image" with the normal combo colours. Both keys carry
                // the same title.
                if (isSelected) {
                    setBackground(UIManager.getColor("ComboBox.selectionBackground"));      //UIManager is set depending on operating system.
                    setForeground(UIManager.getColor("ComboBox.selectionForeground"));
                    setIcon((ImageIcon) hash.get("Himage"));
                    setText((String) hash.get("title"));
                } else {
                    setIcon((ImageIcon) hash.get("image"));
                    setText((String) hash.get("title"));
                    setBackground(UIManager.getColor("ComboBox.background") );
                    setForeground(UIManager.getColor("ComboBox.foreground"));
                }
            }
            // The same label instance is returned for every index, already configured for this
            // cell.
            return this;
        }
    }

    /**
     * List and selection model for one target combo box; its entries are index-aligned across lst,
     * images, images_down and cache.
     */
    class CCBModel extends AbstractListModel implements ComboBoxModel {
        /**
         * The currently selected entry, which is one of the cached Hashtables that getElementAt
         * returns.
         */
        Object currentValue;
        ImageIcon[] images;
        ImageIcon[] images_down;
        Hashtable[] cache;
        /**
         * In applet mode lst holds StringBuffer names; otherwise it holds File objects.
         * getElementAt and the image loop branch on the same isApplet test to read them.
         */
        Vector lst = new Vector();
        public CCBModel(){
            if(VisualSearch.sharedInstance().isApplet()){
                String data = VisualSearch.contentsOfFile("targets.txt");
                StringBuffer val = new StringBuffer();
                // Splits the text on '\n' and drops every tab and '\r', so Windows line endings
                // give the same names; a last line with no trailing newline is added after the loop.
                for(int t_i=0;t_i<data.length();t_i++){
                    if(data.charAt(t_i)=='\n'){
                        // Each newline closes the current name, so two newlines in a row add an
                        // empty name.
                        lst.addElement(val);
                        val = new StringBuffer();
                    }else if(data.charAt(t_i)!='\t' & data.charAt(t_i)!='\r'){
                        val.append(data.charAt(t_i));
                    }

                }
                if(val.length()>0){
                    lst.addElement(val);
                }
                for(int t_i = 0;t_i<lst.size();t_i++){
                }
            }else{
                // A relative path, resolved against the process's current working directory.
                File tfile = new File("targets");
                try {
                    // File.list returns null when the folder is missing or unreadable. The
                    // resulting NullPointerException in getFiles is caught here like any other
                    // exception, so a missing folder also ends in this dialog and exit.
                    lst = getFiles(tfile);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(TargetsPanel.this.swing,
                            "I couldn't find the targets folder, which has to be in the same location as the VisualSearch.jar file.\n"
                            + "One problem might be that windows has run your program from a compressed .zip file. "
                            + "Drag the VisualSearch.jar and targets folder to another location.\n" +
                              "If that doesn't work, please download the targets.zip file and unzip it before running the program. "
                            +  "It will now quit.");
                    System.exit(0); // force to quit
                }
                // Stopping below two images guarantees that the setSelectedIndex(1) calls in the
                // panel constructor find a second entry.
                if (lst.size()<2){
                    JOptionPane.showMessageDialog(
                            TargetsPanel.this.swing,
                            "There must be at least 2 images in the targets folder in order to run."
                            +  " Create a folder called targets and put at least two images in it. \nIf you already have a targets folder in the same location as"
                            + " the VisualSearch.jar file, make sure that there isn't a targets folder inside the targets folder. \n"
                            + "If there is, move the images up one directory.");
                    System.exit(0); // force to quit
                }
                for(int t_i = 0;t_i<lst.size();t_i++){
                }
            }
            // Sets the shared count on the outer panel that getSize reports.
            numberOfImages = lst.size();
            images = new ImageIcon[numberOfImages];
            images_down = new ImageIcon[numberOfImages];

            for (int i = 0; i < numberOfImages; i++){
                if (VisualSearch.sharedInstance().isApplet()) {
                    // Concatenating a StringBuffer appends its current text, so each name from
                    // targets.txt becomes a path under "targets/".
                    images[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + lst.elementAt(i), "target picture");
                    images_down[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + lst.elementAt(i), "target picture");
                }else{
                    images[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + ((File)lst.elementAt(i)).getName(), "target picture");
                    images_down[i] = VisualSearch.sharedInstance().loadImageIcon(
                            "targets/" + ((File)lst.elementAt(i)).getName(), "target picture");
                    // The single & evaluates both sides; the dialog appears only for the first
                    // image in the folder path that has not fully loaded, after which the shared
                    // flag silences it.
                    if(images[i].getImageLoadStatus()!=MediaTracker.COMPLETE & !BadFileWarnedOnce){
                        JOptionPane.showMessageDialog(
                                TargetsPanel.this.swing,
                                "Problems loading image " + ((File)lst.elementAt(i)).getName()
                                + ".\nIt must have a .jpg, .jpeg or .gif "
                                + "extension and be a jpeg or gif file. It may be corrupt or saved in the wrong format.\nTry saving it again.");
                        BadFileWarnedOnce = true;
                    }

                }
                // Check size of image. If too big, scale it down.
                if (images[i].getIconHeight() > VisualSearch.MAXIMAGEHEIGHT){
                    // Passing -1 as the width keeps the aspect ratio: an image twice the height
                    // limit comes back at the limit with its width halved.
                    images[i] = new ImageIcon(images[i].getImage().getScaledInstance(-1, VisualSearch.MAXIMAGEHEIGHT, Image.SCALE_DEFAULT));
                }
                // Width is checked after height, on the already reduced icon. Constructing an
                // ImageIcon from an Image waits for it to load, so getIconWidth sees the scaled
                // size. An image that is still too wide is scaled again to the width limit.
                if (images[i].getIconWidth() > VisualSearch.MAXIMAGEWIDTH){
                    images[i] = new ImageIcon(images[i].getImage().getScaledInstance(VisualSearch.MAXIMAGEWIDTH, -1, Image.SCALE_DEFAULT));
                }
                if (images_down[i].getIconHeight() > VisualSearch.MAXIMAGEHEIGHT){
                    images_down[i] = new ImageIcon(images_down[i].getImage().getScaledInstance(-1, VisualSearch.MAXIMAGEHEIGHT, Image.SCALE_DEFAULT));
                }
                if (images_down[i].getIconWidth() > VisualSearch.MAXIMAGEWIDTH){
                    images_down[i] = new ImageIcon(images_down[i].getImage().getScaledInstance(VisualSearch.MAXIMAGEWIDTH, -1, Image.SCALE_DEFAULT));
                }
                
            }
            // Cache slots start null and are filled one by one on first request in getElementAt.
            cache = new Hashtable[numberOfImages];
        }
        /**
         * Lists the picture files directly inside dir. Subfolders are skipped, not searched, so
         * images in a nested targets folder are not found. File.list gives no ordering guarantee,
         * so combo order follows the file system.
         */
        public Vector getFiles(File dir)
                throws IOException
        {
            Vector fnames = new Vector();

            String[] names = dir.list();
            int i = 0;

            for (i = 0; i < names.length; i++){
                File q = new File(dir, names[i]);
                // Matching is case-insensitive, so "Cat.JPG" passes while ".cat.gif" fails the
                // hidden-name test. A path containing a backslash followed by a dot is also
                // rejected.
                if (!q.isDirectory()){
                    // only .gif/.jpg/.jpeg files that are not hidden
                    if((String.valueOf(q).toLowerCase().endsWith(".gif") | 
                        String.valueOf(q).toLowerCase().endsWith(".jpg") |
                        String.valueOf(q).toLowerCase().endsWith(".jpeg"))&
                        !q.getName().startsWith(".")&
                        String.valueOf(q).indexOf("\\.")<0)
                        fnames.addElement(q);
                }
            }

            return fnames;
        }




        /**
         * The -1, -1 range tells listeners the contents changed without naming rows; JComboBox
         * responds by checking whether the selection moved and notifying its own listeners.
         */
        public void setSelectedItem(Object currentValue) {
            this.currentValue = currentValue;
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return currentValue;
        }

        /**
         * Returns the panel-wide count rather than this model's own lst size; both match when
         * every model read the same list.
         */
        public int getSize() {
            return numberOfImages;
        }

        /**
         * Builds an entry's Hashtable once and then returns that same object every time. Repeated
         * calls for one index therefore yield an identical instance, which the selection
         * comparisons in JComboBox rely on.
         */
        public Object getElementAt(int i) {
            if (cache[i]!=null){return cache[i];}
            Hashtable hash = new Hashtable();
            if (VisualSearch.sharedInstance().isApplet()) {
                // In applet mode the title is the whole line read from targets.txt; otherwise it
                // is the file's name without the folder.
                hash.put("title",lst.elementAt(i).toString());
            }else{
                hash.put("title",((File)lst.elementAt(i)).getName());
            }
            hash.put("image", images[i]);
            hash.put("Himage", images_down[i]);
            cache[i]=hash;
            return hash;
            
        }
    }//end class CCBModel

    /**
     * Swatch label with fixed sizing and a black outline, used for each target's colour display.
     */
    class BVSLabel extends JLabel {
        
        BVSLabel(String s) {
            super(s);
        }
        
        @Override
        public Insets getInsets() {
            // Adds 3 pixels of padding on every side to whatever insets the border gives.
            Insets p = super.getInsets();
            p.left += 3;
            p.right += 3;
            p.top += 3;
            p.bottom += 3;
            return (p);
        }
        
        public float getAlignX() {
            return 0.0f;
        }
        
        @Override
        public Dimension getPreferredSize() {
            // Fixed at 60 by 30 whatever the text, so all four swatches lay out the same size.
            return new Dimension(60, 30);
        }
        
        @Override
        public Dimension getMaximumSize() {
            return new Dimension(100, 50);
        }
        
        @Override
        public void paint(Graphics g) {
            // drawRect spans width plus one pixels, so a rectangle from 1 with width minus 2 ends
            // on the last column: on a 60-pixel label it runs from x 1 to 59.
            super.paint(g);
            g.setColor(Color.black);
            g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        }
        
    }

    /**
     * A wider label variant with the same 3-pixel padding, a 0.5 alignment value and sizes of 400
     * by 50 preferred and 600 by 50 maximum.
     */
    class TomBVSLabel extends JLabel {
        
        TomBVSLabel(String s) {
            super(s);
        }
        
        @Override
        public Insets getInsets() {
            Insets p = super.getInsets();
            p.left += 3;
            p.right += 3;
            p.top += 3;
            p.bottom += 3;
            return (p);
        }
        
        public float getAlignX() {
            return 0.5f;
        }
        
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(400, 50);
        }
        
        @Override
        public Dimension getMaximumSize() {
            return new Dimension(600, 50);
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(Color.black);
        }
        
    }

}
