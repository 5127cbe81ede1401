import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The program's start and the settings hub. As an applet, init() builds the Targets, Distractors
 * and Do Experiment tabs into the content pane; main does the same and shows it in a frame. The
 * panels register their checkboxes, colour labels and buttons here, and the settings that
 * DoExperimentPanel reads are copied from them whenever a checkbox changes or a tab is selected.
 */
public class VisualSearch extends JApplet {

    /**
     * Holds the most recently constructed VisualSearch. A second construction replaces it for
     * every caller of sharedInstance.
     */
    static VisualSearch instance;
    /**
     * main clears this before init. A host that calls init itself keeps the applet behaviour.
     */
    boolean runningAsApplet = true;

    static final Border emptyBorder5 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    static final Dimension hpad10 = new Dimension(10, 1);
    static final Dimension hpad20 = new Dimension(20, 1);
    static final int MAXIMAGEWIDTH = 50;
    static final int MAXIMAGEHEIGHT = 50;
    Font boldFont = new Font("Dialog", Font.BOLD, 12);

    // Filled by the panels in the order they are built: per slot display, colorize, use text and
    // use prob; targets 1-4, then distractors 1-4, then the circular-display box.
    Vector checkboxes = new Vector();
    /**
     * One colour label per slot: targets 1-4, then distractors 1-4. copySlots reads index first +
     * k.
     */
    Vector labels = new Vector();
    Vector buttons = new Vector();

    /**
     * Any registered checkbox recopies every slot, not only the one whose box changed.
     */
    ItemListener buttonDisplayListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            copySettings();
        }
    };

    TargetsPanel targetsPanel;
    DistractorsPanel distractorsPanel;
    DoExperimentPanel doExperimentPanel;
    JTabbedPane tabs;

    // The settings DoExperimentPanel.doExperiment reads, one slot per target or distractor.
    boolean drawItTargets[] = new boolean[4], colorizeItTargets[] = new boolean[4], useTextTargets[] = new boolean[4];
    Color colorForTargets[] = new Color[4];
    String textToUseTargets[] = new String[4];
    ImageIcon targetImages[] = new ImageIcon[4];
    int FlipValueTargets[] = new int[4], RotateValueTargets[] = new int[4];
    boolean anyCheckedTargets;
    /**
     * Each entry is the slot's percent divided by 100. Slots without a probability dropdown stay
     * 0.
     */
    double probToUseTargetsD[] = new double[4];

    boolean drawItDistractors[] = new boolean[4], colorizeItDistractors[] = new boolean[4], useTextDistractors[] = new boolean[4];
    Color colorForDistractors[] = new Color[4];
    String textToUseDistractors[] = new String[4];
    ImageIcon distractorImages[] = new ImageIcon[4];
    int FlipValueDistractors[] = new int[4], RotateValueDistractors[] = new int[4];
    boolean anyCheckedDistractors;
    double probToUseDistractorsD[] = new double[4];

    public VisualSearch() {
        // The panels' picture models ask for the instance while they are being built.
        instance = this;
    }

    public static VisualSearch sharedInstance() {
        return instance;
    }

    public boolean isApplet() {
        return runningAsApplet;
    }

    public static void main(String[] args) {
        VisualSearch vs = new VisualSearch();
        // Cleared before init builds the panels, so isApplet already answers false while they load
        // their pictures.
        vs.runningAsApplet = false;
        vs.init();
        JFrame frame = new JFrame("Visual Search");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(vs, BorderLayout.CENTER);
        frame.setSize(1180, 800);
        frame.setVisible(true);
    }

    public void init() {
        // The order matters: the registration order in checkboxes and labels follows it.
        targetsPanel = new TargetsPanel(this);
        distractorsPanel = new DistractorsPanel(this);
        doExperimentPanel = new DoExperimentPanel(this);

        tabs = new JTabbedPane();
        // Adding the first tab selects it, which makes the first copy of the settings.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                copySettings();
            }
        });
        tabs.addTab("Targets", targetsPanel);
        tabs.addTab("Distractors", distractorsPanel);
        tabs.addTab("Do Experiment", doExperimentPanel);
        getContentPane().add(tabs, BorderLayout.CENTER);
    }

    /**
     * As an application the path is a file under the working folder; as an applet it is resolved
     * against the code base.
     */
    public ImageIcon loadImageIcon(String path, String description) {
        // A plain path is relative to the working folder, so the application must start in the
        // folder that holds targets/.
        if (!isApplet()) {
            return new ImageIcon(path, description);
        }
        try {
            return new ImageIcon(new URL(getCodeBase(), path), description);
        } catch (MalformedURLException e) {
            System.out.println("bad picture address " + path + ": " + e);
            // An empty icon has a size of -1 by -1 and draws nothing. The caller still gets an
            // icon rather than null.
            return new ImageIcon();
        }
    }

    /**
     * The text of a file at the applet's code base, or an empty string when it can't be read.
     */
    public static String contentsOfFile(String name) {
        // Always resolved against the code base. The bytes are decoded in the platform's default
        // charset, and CRLF or LF line ends are passed through unchanged.
        try (InputStream in = new URL(sharedInstance().getCodeBase(), name).openStream()) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            System.out.println("could not read " + name + ": " + e);
            // Callers can't tell an unreadable file from an empty one.
            return "";
        }
    }

    public static JPanel createHorizontalPanel(boolean threeD) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        // Top alignment lines up boxes of different heights at their top edges when they sit in a
        // vertical box.
        p.setAlignmentY(Component.TOP_ALIGNMENT);
        if (threeD) {
            p.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return p;
    }

    /**
     * Both panels must be built and all their boxes and labels registered before this runs. Every
     * call rereads every slot.
     */
    void copySettings() {
        TargetsPanel t = targetsPanel;
        DistractorsPanel d = distractorsPanel;
        anyCheckedTargets = copySlots(0, new JComboBox[] {t.custom1, t.custom2, t.custom3, t.custom4},
                new JTextField[] {t.t1text, t.t2text, t.t3text, t.t4text},
                new dropdownFlip[] {t.dropDown1Flip, t.dropDown2Flip, t.dropDown3Flip, t.dropDown4Flip},
                new dropdownRotate[] {t.dropDown1Rotate, t.dropDown2Rotate, t.dropDown3Rotate, t.dropDown4Rotate},
                new dropdown[] {null, null, t.dropDown3, t.dropDown4},
                drawItTargets, colorizeItTargets, useTextTargets, colorForTargets, textToUseTargets,
                targetImages, FlipValueTargets, RotateValueTargets, probToUseTargetsD);
        // Slot 4 starts the distractors: their boxes begin at index 16 and their labels at index
        // 4.
        anyCheckedDistractors = copySlots(4, new JComboBox[] {d.custom1, d.custom2, d.custom3, d.custom4},
                new JTextField[] {d.t1text, d.t2text, d.t3text, d.t4text},
                new dropdownFlip[] {d.dropDown1Flip, d.dropDown2Flip, d.dropDown3Flip, d.dropDown4Flip},
                new dropdownRotate[] {d.dropDown1Rotate, d.dropDown2Rotate, d.dropDown3Rotate, d.dropDown4Rotate},
                new dropdown[] {d.dropDown1, d.dropDown2, d.dropDown3, d.dropDown4},
                drawItDistractors, colorizeItDistractors, useTextDistractors, colorForDistractors, textToUseDistractors,
                distractorImages, FlipValueDistractors, RotateValueDistractors, probToUseDistractorsD);
    }

    /**
     * Copies four slots, starting at slot first of the registration order, into the arrays given;
     * returns whether any of their "Use Prob" boxes is checked.
     */
    boolean copySlots(int first, JComboBox[] custom, JTextField[] text, dropdownFlip[] flip,
            dropdownRotate[] rotate, dropdown[] prob, boolean[] drawIt, boolean[] colorizeIt,
            boolean[] useText, Color[] colorFor, String[] textToUse, ImageIcon[] images,
            int[] flipValue, int[] rotateValue, double[] probToUse) {
        boolean anyChecked = false;
        for (int k = 0; k < 4; k++) {
            // Each slot has four boxes. For distractor 2 (first 4, k 1) the boxes are 20 to 23 and
            // its label is index 5.
            int box = 4 * (first + k);
            drawIt[k] = ((JCheckBox) checkboxes.get(box)).isSelected();
            colorizeIt[k] = ((JCheckBox) checkboxes.get(box + 1)).isSelected();
            useText[k] = ((JCheckBox) checkboxes.get(box + 2)).isSelected();
            // Only whether any Use Prob box is checked is kept, not which one.
            anyChecked |= ((JCheckBox) checkboxes.get(box + 3)).isSelected();
            // A slot's colour is its label's background, so changing the label is enough to change
            // the colour.
            colorFor[k] = ((JLabel) labels.get(first + k)).getBackground();
            textToUse[k] = text[k].getText();
            // Every combo item is a Hashtable whose "image" entry is the picture.
            images[k] = (ImageIcon) ((Hashtable) custom[k].getSelectedItem()).get("image");
            flipValue[k] = flip[k].getTheSelectedValue();
            rotateValue[k] = rotate[k].getTheSelectedValue();
            // The dropdown gives a percent: 50 becomes 0.5.
            probToUse[k] = prob[k] == null ? 0 : prob[k].getTheSelectedValue() / 100.0;
        }
        return anyChecked;
    }
}
