/*
 * Builds a Swing panel where the user sets up a block of visual search trials, runs it, and reads
 * back summary statistics. The constructor lays out rows of label and value text fields, a
 * circular-display checkbox, a Start button and a results area, and the button calls doExperiment.
 * doExperiment parses and range-checks every setting, then prepares up to four target and four
 * distractor icons from the owning VisualSearch object by copying, tinting or rendering text, then
 * mirroring and rotating them. It hands these icons and the settings to an ExperimentDialog. When
 * the dialog returns, it tallies reaction times and correctness per trial type and writes mean and
 * standard-error strings into the result fields. The helpers at the end turn text into an image,
 * copy any Image into an ARGB BufferedImage, and rotate a BufferedImage onto a larger square.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * All state lives in Swing fields. Value fields are read as text each time Start is pressed, so
 * edits take effect on the next run without any listener, and the result fields are overwritten by
 * each completed run.
 */
public class DoExperimentPanel extends JPanel {

		  /**
		   * Owning VisualSearch object. doExperiment reads its per-slot target and distractor
		   * arrays (draw, text, colorize, color, flip and rotate) at the start of each run, so
		   * changes made on other panels apply to the next run.
		   */
		  VisualSearch swing;

          JButton startExperiment = new JButton();
          /**
           * Read-only status line; doExperiment writes validation errors, the key instructions and
           * the closing note about results here.
           */
          JTextField startExptTextField = new JTextField(60);

          Dimension canvasSize;
		  Image offScreenImage;
		  Graphics offScreenGraphics;
		  Canvas exptCanvas;

          /**
           * Each ...Text field is a non-editable label, and the field after it holds the value.
           * The initial texts set in the constructor are the defaults: 6 present trials, 6 absent
           * trials, an 8 by 8 grid, 1 target, 0 jitter and 50 pixel spacing.
           */
          JTextField numTargPresentText = new JTextField();
		  JTextField numTargPresent = new JTextField(3);
          JTextField numTargAbsentText = new JTextField();
		  JTextField numTargAbsent = new JTextField(3);
		  JTextField numRowsText = new JTextField();
		  JTextField numRows = new JTextField(2);
		  JTextField numColsText = new JTextField();
		  JTextField numCols = new JTextField(2);
          JTextField numTargetsAtOnceText = new JTextField();
		  JTextField numTargs = new JTextField(2);
          JTextField jitterText = new JTextField();
		  JTextField jitter = new JTextField(2);
		  JTextField separationText = new JTextField();
		  JTextField separation = new JTextField(3); //default separation, increase if needed
		  /**
		   * Vertical spacing. It shares one label with separation, which gives the horizontal
		   * spacing, and both are checked to lie in 0..500.
		   */
		  JTextField separationy = new JTextField(3); //default separation, increase if needed

		  /**
		   * Titled groups inside allResults, one per row of result fields.
		   */
		  JPanel correctTrials;
		  JPanel incorrectTrials;
		  JPanel allTrials;
          JPanel allTrialsAccuracy;
		  JPanel allResults;

          /**
           * Read-only outputs, each set once per run to "mean (standard error)" or to "N/A" when
           * the group has no trials. The pc fields hold proportions from 0 to 1 with two decimals,
           * not percentages.
           */
          JTextField rtWhenPresent;
          JTextField rtWhenAbsent;
          JTextField rtIncorWhenPresent;
          JTextField rtIncorWhenAbsent;
          JTextField rtAllWhenPresent;
          JTextField rtAllWhenAbsent;
          JTextField rtAllAll;
    	  JTextField pcTargetPresent;
		  JTextField pcTargetAbsent;
		  JTextField pcAll;


           //for circular stimgems
           JCheckBox circularDisplay;
           /**
            * radius and numStimCircularVal are parsed only while circularDisplay is checked;
            * otherwise both reach the dialog as 0.
            */
           JTextField radiusText = new JTextField();
		   JTextField radius = new JTextField(3); //default radius, maybe need to decrease
           JTextField numStimCircularVal = new JTextField(3); //default is 6
           JTextField numStimCircularText = new JTextField();



		// Constructor
		public DoExperimentPanel(VisualSearch s)  {

                // Builds the layout from top to bottom: grid settings, target settings, circular
                // settings, the Start row, then the four result groups. The VisualSearch reference
                // is kept because doExperiment reads its arrays later.
                swing = s;

		  this.setBorder(VisualSearch.emptyBorder5);
          // First settings row, holding the trial counts and the grid size.
          JPanel numPanel = VisualSearch.createHorizontalPanel(true);
		  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);


          numTargPresentText.setVisible(true);
          numTargPresentText.setEditable(false);
          numTargPresentText.setText(" Trials of Target Present: ");
          numTargPresent.setVisible(true);
          numTargPresent.setEditable(true);
          numTargPresent.setText("6");
          numTargPresent.setToolTipText("This is the number of trials in which a target will be present");
		  numTargAbsentText.setVisible(true);
          numTargAbsentText.setEditable(false);
          numTargAbsentText.setText(" Trials of Target Absent: ");
          numTargAbsent.setVisible(true);
          numTargAbsent.setText("6");
          numTargAbsent.setToolTipText("This is the number of trials in which a target will not be present");
		  numRowsText.setVisible(true);
          numRowsText.setEditable(false);
          numRowsText.setText(" Number of Rows: ");
          numRows.setVisible(true);
          numRows.setText("8");
          numRows.setToolTipText("This is the number of rows that your display will have");
		  numColsText.setVisible(true);
          numColsText.setEditable(false);
          numColsText.setText(" Number of Columns: ");
          numCols.setVisible(true);
          numCols.setText("8");
          numCols.setToolTipText("This is the number of columns that your display will have");


          // Second settings row, holding the targets per trial, the jitter and the two
          // separations.
          JPanel targetPanel = VisualSearch.createHorizontalPanel(true);
		  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
          numTargetsAtOnceText.setVisible(true);
          numTargetsAtOnceText.setEditable(false);
          numTargetsAtOnceText.setText(" Number of Targets at Once: ");
          numTargs.setVisible(true);
          numTargs.setText("1");
          numTargs.setToolTipText("Set this to larger than 1 if you want multiple targets to appear on each trial");
		  jitterText.setVisible(true);
          jitterText.setEditable(false);
          jitterText.setText(" Amount of Jitter (in pixels): ");
          jitter.setVisible(true);
          jitter.setText("0");
          jitter.setToolTipText("Jitter is how much the items will be randomly shifted. Use this to add randomness to your display");
		  separationText.setVisible(true);
          separationText.setEditable(false);
          separationText.setText(" Separation of Items (horz and vert): ");
          separation.setVisible(true);
          separation.setText("50");
          separation.setToolTipText("This dictates how far apart your stimuli are horizontally. You may increase this if you have larger stimuli");
		  separationy.setVisible(true);
          separationy.setText("50");
          separationy.setToolTipText("This dictates how far apart your stimuli are vertically. You may increase this if you have larger stimuli");

          // Third settings row, holding the circular display switch, its radius and its item
          // count.
          JPanel circularPanel = VisualSearch.createHorizontalPanel(true);
		  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
          circularDisplay = new JCheckBox("Use Circular Display: ", false);
          circularDisplay.setToolTipText("When checked, this will show the items in a circular display");
          // The box is built unchecked and then checked here, before the listener is attached, so
          // this initial change raises no item event. The panel therefore opens in circular mode.
          circularDisplay.setSelected(true);
          circularDisplay.addItemListener(s.buttonDisplayListener);
          // Registered in the owner's checkbox collection so VisualSearch can reach this box
          // alongside its others.
          swing.checkboxes.addElement(circularDisplay);

          radiusText.setVisible(true);
          radiusText.setEditable(false);
          radiusText.setText(" Radius of Circular Display (pixels): ");
          radius.setVisible(true);
          radius.setText("200");
          radius.setToolTipText("This gives the radius if you have a circular display");
          numStimCircularText.setVisible(true);
          numStimCircularText.setEditable(false);
          numStimCircularText.setText(" Number of Stimuli in a Circular Display: ");
          numStimCircularVal.setVisible(true);
          numStimCircularVal.setText("6");
          numStimCircularVal.setToolTipText("For circular displays this gives the number of items on the screen at once.");

          circularPanel.add(circularDisplay);
          circularPanel.add(radiusText);
          circularPanel.add(radius);
          circularPanel.add(numStimCircularText);
          circularPanel.add(numStimCircularVal);

          numPanel.add(numTargPresentText);
		  numPanel.add(numTargPresent);
		  numPanel.add(numTargAbsentText);
		  numPanel.add(numTargAbsent);
		  numPanel.add(numRowsText);
		  numPanel.add(numRows);
		  numPanel.add(numColsText);
		  numPanel.add(numCols);

		  targetPanel.add(numTargetsAtOnceText);
		  targetPanel.add(numTargs);
		  targetPanel.add(jitterText);
		  targetPanel.add(jitter);
		  targetPanel.add(separationText);
		  targetPanel.add(separation);
		  targetPanel.add(separationy);

          JPanel startPanel = VisualSearch.createHorizontalPanel(true);
		  startPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  startPanel.setAlignmentY(Component.TOP_ALIGNMENT);
          startExperiment.setVisible(true);
          startExperiment.setText("Start Experiment");
          startExperiment.setToolTipText("Press this button to run a block of trials");
          startExptTextField.setVisible(true);
          startExptTextField.setEditable(false);
          startExptTextField.setAlignmentX(JTextField.CENTER_ALIGNMENT);
          startExptTextField.setAlignmentY(JTextField.CENTER_ALIGNMENT);
          startExptTextField.setText("Press the \"Start Experiment\" button to begin.                   ");

          // Runs doExperiment on the event thread. Its return code is ignored here, because every
          // outcome is reported through startExptTextField.
          startExperiment.addActionListener(new java.awt.event.ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		          DoExperimentPanel.this.doExperiment();
		      }
		  });
          startPanel.add(startExptTextField);
          startPanel.add(startExperiment);

          JPanel canvasPanel = VisualSearch.createHorizontalPanel(true);
		  canvasPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  canvasPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		  Dimension exptCanvasSize = new Dimension(800, 480);
		  exptCanvas = new Canvas();
		  exptCanvas.setSize(exptCanvasSize);
		  exptCanvas.setLocation(20, 80);
		  exptCanvas.setBackground(Color.white);
		  exptCanvas.setVisible(false);

		  this.add(numPanel);
                  this.add(Box.createVerticalStrut(10));
      	  this.add(targetPanel);
          this.add(circularPanel);
                  this.add(startPanel);

		  
		  // Outer results box. The Y-axis BoxLayout set below stacks the four groups vertically
		  // under one centred title.
		  allResults = VisualSearch.createHorizontalPanel(false);
		  TitledBorder etchedButtons = new TitledBorder(null, "Results of the Experiment", TitledBorder.CENTER, TitledBorder.TOP, s.boldFont);
                  allResults.setLayout(new BoxLayout(allResults, BoxLayout.Y_AXIS));
                  allResults.setAlignmentY(Component.TOP_ALIGNMENT);
                  allResults.setAlignmentX(Component.LEFT_ALIGNMENT);

		  EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
               	  // Wraps the title border around 5 pixels of padding, so the fields sit inside
               	  // the titled frame. Each group below repeats this pattern with a left-aligned
               	  // title.
               	  CompoundBorder outsideButtons = new CompoundBorder(etchedButtons, emptyBorder);
		  allResults.setBorder(outsideButtons);

                  // Group for trials answered correctly, split into target-present and
                  // target-absent means.
                  correctTrials = VisualSearch.createHorizontalPanel(false);
		  correctTrials.setAlignmentX(Component.LEFT_ALIGNMENT);
                  TitledBorder innerButtons = new TitledBorder(null, "Correct Trials", TitledBorder.LEFT, TitledBorder.TOP, s.boldFont);
                  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		  emptyBorder = new EmptyBorder(5, 5, 5, 5);
           	  outsideButtons = new CompoundBorder(innerButtons, emptyBorder);
                  correctTrials.setBorder(outsideButtons);

          // Each result is a non-editable label field followed by an 8-column value field that
          // doExperiment fills.
          JTextField rtPresent = new JTextField();
          rtWhenPresent = new JTextField(8);
          rtPresent.setVisible(true);
          rtPresent.setEditable(false);
          rtPresent.setText(" Mean Reaction Times for Target Present Trials: ");
          rtWhenPresent.setVisible(true);
          rtWhenPresent.setEditable(false);
          rtWhenPresent.setToolTipText("This is the reaction time for target present trials when the subject was correct");
          correctTrials.add(rtPresent);
          correctTrials.add(rtWhenPresent);

		  JTextField rtAbsent = new JTextField();
          rtWhenAbsent = new JTextField(8);
          rtAbsent.setVisible(true);
          rtAbsent.setEditable(false);
          rtAbsent.setText(" Mean Reaction Times for Target Absent Trials: ");
          rtWhenAbsent.setVisible(true);
          rtWhenAbsent.setEditable(false);
          rtWhenAbsent.setToolTipText("This is the reaction time for target absent trials when the subject was correct");
          correctTrials.add(rtAbsent);
          correctTrials.add(rtWhenAbsent);

          allResults.add(correctTrials);


		  
		  // Group for trials answered incorrectly; the counts are derived later as the total minus
		  // the correct trials of each type.
		  incorrectTrials = VisualSearch.createHorizontalPanel(false);
		  incorrectTrials.setAlignmentX(Component.LEFT_ALIGNMENT);
                  innerButtons = new TitledBorder(null, "Incorrect Trials", TitledBorder.LEFT, TitledBorder.TOP, s.boldFont);
                  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		  emptyBorder = new EmptyBorder(5, 5, 5, 5);
           	  outsideButtons = new CompoundBorder(innerButtons, emptyBorder);
	          incorrectTrials.setBorder(outsideButtons);

          JTextField rtIncorPresent = new JTextField();
          rtIncorWhenPresent = new JTextField(8);
          rtIncorPresent.setVisible(true);
          rtIncorPresent.setEditable(false);
          rtIncorPresent.setText(" Mean Reaction Times for Target Present Trials: ");
          rtIncorWhenPresent.setVisible(true);
          rtIncorWhenPresent.setEditable(false);
          rtIncorWhenPresent.setToolTipText("This is the reaction time for target present trials when the subject was incorrect. Usually not used.");
          incorrectTrials.add(rtIncorPresent);
          incorrectTrials.add(rtIncorWhenPresent);

		  JTextField rtIncorAbsent = new JTextField();
          rtIncorWhenAbsent = new JTextField(8);
          rtIncorAbsent.setVisible(true);
          rtIncorAbsent.setEditable(false);
          rtIncorAbsent.setText(" Mean Reaction Times for Target Absent Trials: ");
          rtIncorWhenAbsent.setVisible(true);
          rtIncorWhenAbsent.setEditable(false);
          rtIncorWhenAbsent.setToolTipText("This is the reaction time for target absent trials when the subject was incorrect. Usually not used.");
          incorrectTrials.add(rtIncorAbsent);
          incorrectTrials.add(rtIncorWhenAbsent);

		  allResults.add(incorrectTrials);



          // Group pooling correct and incorrect trials, by trial type and overall.
          allTrials = VisualSearch.createHorizontalPanel(false);
		  allTrials.setAlignmentX(Component.LEFT_ALIGNMENT);
                  innerButtons = new TitledBorder(null, "All Trials", TitledBorder.LEFT, TitledBorder.TOP, s.boldFont);
                  numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                  numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		  emptyBorder = new EmptyBorder(5, 5, 5, 5);
           	  outsideButtons = new CompoundBorder(innerButtons, emptyBorder);
	          allTrials.setBorder(outsideButtons);

          JTextField rtAllPresent = new JTextField();
          rtAllWhenPresent = new JTextField(8);
          rtAllPresent.setVisible(true);
          rtAllPresent.setEditable(false);
          rtAllPresent.setText(" Mean Reaction Times for Target Present Trials: ");
          rtAllWhenPresent.setVisible(true);
          rtAllWhenPresent.setEditable(false);
          rtAllWhenPresent.setToolTipText("This is the reaction time for target present trials averaged over correct and incorrect trials. Usually not used.");
          allTrials.add(rtAllPresent);
          allTrials.add(rtAllWhenPresent);

		  JTextField rtAllAbsent = new JTextField();
          rtAllWhenAbsent = new JTextField(8);
          rtAllAbsent.setVisible(true);
          rtAllAbsent.setEditable(false);
          rtAllAbsent.setText(" Mean Reaction Times for Target Absent Trials: ");
          rtAllWhenAbsent.setVisible(true);
          rtAllWhenAbsent.setEditable(false);
          rtAllWhenAbsent.setToolTipText("This is the reaction time for target absent trials averaged over correct and incorrect trials. Usually not used.");
          allTrials.add(rtAllAbsent);
          allTrials.add(rtAllWhenAbsent);

          JTextField rtAllAllText = new JTextField();
          rtAllAll = new JTextField(8);
          rtAllAllText.setVisible(true);
          rtAllAllText.setEditable(false);
          rtAllAllText.setText(" Mean Reaction Times for All Trials: ");
          rtAllAll.setVisible(true);
          rtAllAll.setEditable(false);
          rtAllAll.setToolTipText("This is the reaction time for all trials. Usually not used.");
          allTrials.add(rtAllAllText);
          allTrials.add(rtAllAll);

          allResults.add(allTrials);

          // Group showing the proportion correct for present trials, absent trials and all trials.
          allTrialsAccuracy = VisualSearch.createHorizontalPanel(false);
		  allTrialsAccuracy.setAlignmentX(Component.LEFT_ALIGNMENT);
          innerButtons = new TitledBorder(null, "All Trials Accuracy", TitledBorder.LEFT, TitledBorder.TOP, s.boldFont);
          numPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
          numPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		  emptyBorder = new EmptyBorder(5, 5, 5, 5);
          outsideButtons = new CompoundBorder(innerButtons, emptyBorder);
          allTrialsAccuracy.setBorder(outsideButtons);

          JTextField pcPresent = new JTextField();
          pcTargetPresent = new JTextField(8);
          pcPresent.setVisible(true);
          pcPresent.setEditable(false);
          pcPresent.setText(" Percent Correct Target Present: ");
          pcTargetPresent.setVisible(true);
          pcTargetPresent.setEditable(false);
          pcTargetPresent.setToolTipText("This is the proportion of correct trials when the target was present. Should be greater than about .9");
          allTrialsAccuracy.add(pcPresent);
          allTrialsAccuracy.add(pcTargetPresent);

		  JTextField pcAbsent = new JTextField();
          pcTargetAbsent = new JTextField(8);
          pcAbsent.setVisible(true);
          pcAbsent.setEditable(false);
          pcAbsent.setText(" Percent Correct Target Absent: ");
          pcTargetAbsent.setVisible(true);
          pcTargetAbsent.setEditable(false);
          pcTargetAbsent.setToolTipText("This is the proportion of correct trials when the target was absent. Should be greater than about .9");
          allTrialsAccuracy.add(pcAbsent);
          allTrialsAccuracy.add(pcTargetAbsent);

          JTextField pcAllText = new JTextField();
          pcAll = new JTextField(8);
          pcAllText.setVisible(true);
          pcAllText.setEditable(false);
          pcAllText.setText(" Percent Correct over all trials: ");
          pcAll.setVisible(true);
          pcAll.setEditable(false);
          pcAll.setToolTipText("This is the proportion of correct trials over all trials. Should be greater than about .9 or you are going too fast.");
          allTrialsAccuracy.add(pcAllText);
          allTrialsAccuracy.add(pcAll);

          allResults.add(allTrialsAccuracy);

          add(allResults);


        }

    /**
     * Returns 2 as soon as a setting fails to parse or is out of range, after writing the reason
     * to startExptTextField, and returns 0 after a full run. All parsing happens before any image
     * work, so a bad value leaves the icons, the dialog and the old results untouched.
     */
    public int doExperiment() {
          int numPresentInt = 0;
          int numAbsentInt = 0;
          int numRowsInt = 0;
          int numColsInt = 0;
          int numTargetsAtOnce = 0;
          int jitterValue = 0;
          int separationXInt = 0;
          int separationYInt = 0;
          int radiusValue = 0;
          int numStimValue = 0;
    	  try {
            // Integer.valueOf throws NumberFormatException on empty text, surrounding spaces or
            // decimals such as "6.5", so each of these is reported through the catch.
            numPresentInt = Integer.valueOf(numTargPresent.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Number of Present Trials must be a number and greater than zero");
            return 2;
          }
          // Only negative counts are rejected; zero passes this check.
          if(numPresentInt<0) {
             startExptTextField.setText("Number of Present Trials must be greater than zero");
             return 2;
          }
    	  try {
            numAbsentInt = Integer.valueOf(numTargAbsent.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Number of Absent Trials must be a number and greater than zero");
            return 2;
          }
          if(numAbsentInt<0) {
             startExptTextField.setText("Number of Absent Trials must be greater than zero");
             return 2;
          }

           // Caps the block at 500 trials in total. For example, 250 present plus 250 absent
           // passes, while 300 plus 250 is rejected.
           if((numAbsentInt+numPresentInt) > 500) {
             startExptTextField.setText("Total number of trials must be less than 500");
             return 2;
           }

    	  try {
            numRowsInt = Integer.valueOf(numRows.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Number of Rows must be a number and greater than zero");
            return 2;
          }
          // Rows are accepted from 0 to 24 and columns from 0 to 30.
          if((numRowsInt<0) || (numRowsInt>24)) {
             startExptTextField.setText("Number of rows must be greater than zero and less than 25");
             return 2;
          }
    	  try {
            numColsInt = Integer.valueOf(numCols.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Number of Columns must be a number and greater than zero");
            return 2;
          }
          if((numColsInt<0) || (numColsInt>30)) {
             startExptTextField.setText("Number of Columns must be greater than zero and less than 30");
             return 2;
          }
    	  try {
            numTargetsAtOnce = Integer.valueOf(numTargs.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Number of Targets at Once must be a number");
            return 2;
          }
          // The upper bound is the grid size; an 8 by 8 grid allows 1 to 64 targets. If rows or
          // columns is 0, the bound is 0 and every value fails. The bound uses the grid even when
          // the circular display is selected.
          if(numTargetsAtOnce<1 || (numTargetsAtOnce>(numColsInt*numRowsInt))) {
            startExptTextField.setText("Number of Targets at Once must be between 1 and " + (numColsInt*numRowsInt));
            return 2;
          }
    	  try {
            jitterValue = Integer.valueOf(jitter.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Jitter be a number");
            return 2;
          }
          // Jitter, like both separations below, must lie in 0..500 pixels.
          if((jitterValue<0) || (jitterValue>500)) {
            startExptTextField.setText("Jitter must be between 0 and 500");
            return 2;
          }

    	  try {
            separationXInt = Integer.valueOf(separation.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Separation be a number");
            return 2;
          }
          if((separationXInt<0) || (separationXInt>500)) {
            startExptTextField.setText("Separation must be between 0 and 500");
            return 2;
          }

    	  try {
            separationYInt = Integer.valueOf(separationy.getText()).intValue();
          } catch(NumberFormatException e) {
            startExptTextField.setText("Separation be a number");
            return 2;
          }
          if((separationYInt<0) || (separationYInt>500)) {
            startExptTextField.setText("Separation must be between 0 and 500");
            return 2;
          }

          // Counts enabled target slots among the first four entries of drawItTargets. A run needs
          // at least one target slot, but no distractor slot is required; with none enabled, every
          // entry of distractorImages is null.
          int i = 0;
          int targSum = 0;
          for(i=0;i<4;i++) {
            if(swing.drawItTargets[i] == true)
              targSum++;
          }
          if(targSum==0) {
            startExptTextField.setText("must have at least one target (set on targets panel)");
            return 2;
          }

          // The radius and circular item count are checked only in circular mode, with radius in
          // 0..1500 and the item count in 0..150, where zero is accepted.
          boolean isCircular = circularDisplay.isSelected();
          if(isCircular == true) {
    	    try {
              radiusValue = Integer.valueOf(radius.getText()).intValue();
            } catch(NumberFormatException e) {
              startExptTextField.setText("Radius be a number");
              return 2;
            }
            if((radiusValue<0) || (radiusValue>1500)) {
              startExptTextField.setText("Radius must be between 0 and 1500");
              return 2;
            }

            try {
              numStimValue = Integer.valueOf(numStimCircularVal.getText()).intValue();
            } catch(NumberFormatException e) {
              startExptTextField.setText("Number of Stim for Circular Displays be a number");
              return 2;
            }
            if((numStimValue<0) || (numStimValue>150)) {
              startExptTextField.setText("Number of Stim must be between 1 and 150");
              return 2;
            }
          }

	  ImageIcon image1;
		ImageIcon myIcon;
          // Slot k of the local icon arrays matches slot k of the owner's arrays. Disabled slots
          // stay null, so every later loop tests drawIt... before touching a slot.
          final int MAXNUMTARGETS = 4;
          Image myimage;
    	  ImageIcon[] targetImages;
		  targetImages = new ImageIcon[MAXNUMTARGETS];

          //copy the resized targets to targetImages
          for(int k=0;k<MAXNUMTARGETS;k++) {
    	      // Picture slots copy the owner's icon and may tint it; text slots render their
    	      // string to a fresh image. Either way, the slot ends up holding its own ImageIcon.
    	      if(swing.drawItTargets[k] == true) { // there is a target here
                if(swing.useTextTargets[k] == false) {
                    image1 = swing.targetImages[k];

                    // !!!!! important: need to copy fully, or else have same reference and flipping one will also flip other
                    ImageIcon item3 = new ImageIcon(image1.getImage());

                    // Later tint, flip and rotate steps call setImage on this copy, which swaps
                    // only the copy's Image, so swing.targetImages[k] keeps the unmodified picture
                    // for the next run.
                    targetImages[k] = item3;

                    // Tinting happens before flipping and rotating, so those steps work on tinted
                    // pixels. ImageIcon.setImage waits for the filtered image to load, which makes
                    // its size known to convertToBufferedImage in the flip step.
                    if(swing.colorizeItTargets[k] == true) {
                      // change color to a tint
                      ImageFilter xFilter = new Color2GrayFilter(swing.colorForTargets[k]);
                      ImageProducer xProd = new FilteredImageSource(targetImages[k].getImage().getSource(), xFilter);
                      Image finaImage = this.createImage(xProd);
                      targetImages[k].setImage(finaImage);
                    }
                } else { //create string
                   // Text is drawn black unless colorize is set for the slot, in which case the
                   // slot's color is used directly instead of a filter.
                   Color strColor;
                   if(swing.colorizeItTargets[k] == true)
                     strColor = swing.colorForTargets[k];
                   else
                     strColor = Color.black;
                   // Rendering text to an Image lets text targets pass through the same flip and
                   // rotate steps as picture targets.
                   myimage = drawStringToImage(swing.textToUseTargets[k], strColor);
                   myIcon = new ImageIcon();
                   myIcon.setImage(myimage);
                   targetImages[k] = myIcon;
                }
              } else {
                targetImages[k] = null;
              }
          }

          // Flip values: 1 mirrors left to right, 2 mirrors top to bottom, and 3 does both, which
          // equals a half turn. Any other value leaves the image unflipped.
          for(int k=0;k<MAXNUMTARGETS;k++) {
            if(swing.drawItTargets[k] == true) {
              if(swing.FlipValueTargets[k] == 1) {
                   Image img1 = targetImages[k].getImage();
                   BufferedImage newone = convertToBufferedImage(img1);

                    // Scaling by -1 after shifting by -w maps column x to w - x; with w = 40, x =
                    // 0 lands at 40 and x = 39 at 1. This places the mirrored pixels back inside
                    // the 0..w range of the destination. Nearest-neighbour sampling keeps the
                    // pixels unblended.
                    AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
                    tx.translate(-img1.getWidth(null), 0);
                    AffineTransformOp op = new AffineTransformOp(tx,
                            AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    newone = op.filter(newone, null);
                    targetImages[k].setImage(newone);
             }
              if(swing.FlipValueTargets[k] == 2) {
                Image img1 = targetImages[k].getImage();
                BufferedImage newone = convertToBufferedImage(img1);

                  // The same construction on the vertical axis maps row y to h - y.
                  AffineTransform tx = AffineTransform.getScaleInstance(1, -1);
                  tx.translate(0, -img1.getHeight(null));
                  AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                  newone = op.filter(newone, null);
                  targetImages[k].setImage(newone);
              }
              // Applies the horizontal mirror, stores it, then re-reads the stored image, so the
              // vertical mirror acts on the already mirrored pixels.
              if(swing.FlipValueTargets[k] == 3) {

                Image img1 = targetImages[k].getImage();
                BufferedImage newone = convertToBufferedImage(img1);

                 AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
                 tx.translate(-img1.getWidth(null), 0);
                 AffineTransformOp op = new AffineTransformOp(tx,
                         AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                 newone = op.filter(newone, null);
                 targetImages[k].setImage(newone);

                 Image img2 = targetImages[k].getImage();
                 // Converts again because the slot now holds the filter output, and each mirror
                 // step starts from a fresh ARGB copy of the current image.
                 BufferedImage newone2 = convertToBufferedImage(img2);

                 AffineTransform tx2 = AffineTransform.getScaleInstance(1, -1);
                 tx2.translate(0, -img2.getHeight(null));
                 AffineTransformOp op2 = new AffineTransformOp(tx2, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                 newone2 = op2.filter(newone2, null);
                 targetImages[k].setImage(newone2);

              }
            }
          }

          for(int k=0;k<MAXNUMTARGETS;k++) {
             // Rotation comes after flipping and is in 45 degree steps: a value of 1 gives π/4
             // radians and 2 gives π/2. Zero or negative values skip the step.
             if(swing.drawItTargets[k] == true && swing.RotateValueTargets[k]>0) {
                 BufferedImage img = convertToBufferedImage(targetImages[k].getImage());
                 targetImages[k].setImage(Tilt.tilt(img,swing.RotateValueTargets[k] *45*Math.PI/180));
             }
          }

		  // Distractors go through the same copy, tint or text, flip and rotate pipeline as
		  // targets, in the same order and with the same slot numbering.
		  ImageIcon[] distractorImages;
		  distractorImages = new ImageIcon[MAXNUMTARGETS];

          //copy the resized distractors to distractorImages
          for(int k=0;k<MAXNUMTARGETS;k++) {
    	      if(swing.drawItDistractors[k] == true) { // there is a distractor here
                if(swing.useTextDistractors[k] == false) {
                    image1 = swing.distractorImages[k];

                    // !!!!! important: need to copy fully, or else have same reference and flipping one will also flip other
                    ImageIcon item3 = new ImageIcon(image1.getImage());

                    // As with targets, setImage on this separate icon leaves
                    // swing.distractorImages[k] unchanged for later runs.
                    distractorImages[k] = item3;

                    // The tint is applied before the flips, so the mirrored images carry the tint.
                    if(swing.colorizeItDistractors[k] == true) {
                      // change color to a tint
                      ImageFilter xFilter = new Color2GrayFilter(swing.colorForDistractors[k]);
                      ImageProducer xProd = new FilteredImageSource(distractorImages[k].getImage().getSource(), xFilter);
                      Image finaImage = this.createImage(xProd);
                      distractorImages[k].setImage(finaImage);
                    }
                } else { //create string
                   Color strColor;
                   if(swing.colorizeItDistractors[k] == true)
                     strColor = swing.colorForDistractors[k];
                   else
                     strColor = Color.black;
                   myimage = drawStringToImage(swing.textToUseDistractors[k], strColor);
                   myIcon = new ImageIcon();
                   myIcon.setImage(myimage);
                   distractorImages[k] = myIcon;
                }
              } else {
                distractorImages[k] = null;
              }
          }

          // The same flip codes as for targets: 1 horizontal, 2 vertical, 3 both.
          for(int k=0;k<MAXNUMTARGETS;k++) {
            if(swing.drawItDistractors[k] == true) {
              if(swing.FlipValueDistractors[k] == 1) {
                   Image img1 = distractorImages[k].getImage();
                   BufferedImage newone = convertToBufferedImage(img1);

                    AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
                    tx.translate(-img1.getWidth(null), 0);
                    AffineTransformOp op = new AffineTransformOp(tx,
                            AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    newone = op.filter(newone, null);
                    distractorImages[k].setImage(newone);
             }
              if(swing.FlipValueDistractors[k] == 2) {
                Image img1 = distractorImages[k].getImage();
                BufferedImage newone = convertToBufferedImage(img1);

                  AffineTransform tx = AffineTransform.getScaleInstance(1, -1);
                  tx.translate(0, -img1.getHeight(null));
                  AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                  newone = op.filter(newone, null);
                  distractorImages[k].setImage(newone);
              }
              if(swing.FlipValueDistractors[k] == 3) {

                // Case 3 first mirrors horizontally, then mirrors the stored result vertically.
                Image img = distractorImages[k].getImage();
                BufferedImage newone = convertToBufferedImage(img);

                 AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
                 tx.translate(-img.getWidth(null), 0);
                 AffineTransformOp op = new AffineTransformOp(tx,
                         AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                 newone = op.filter(newone, null);
                 distractorImages[k].setImage(newone);

                 Image img2 = distractorImages[k].getImage();
                 BufferedImage newone2 = convertToBufferedImage(img2);

                 AffineTransform tx2 = AffineTransform.getScaleInstance(1, -1);
                 tx2.translate(0, -img2.getHeight(null));
                 AffineTransformOp op2 = new AffineTransformOp(tx2, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                 newone2 = op2.filter(newone2, null);
                 distractorImages[k].setImage(newone2);

              }
            }
          }

          for(int k=0;k<MAXNUMTARGETS;k++) {
             // Distractor rotation uses the same 45 degree steps as target rotation, taken from
             // RotateValueDistractors.
             if(swing.drawItDistractors[k] == true && swing.RotateValueDistractors[k]>0) {
                 BufferedImage img = convertToBufferedImage(distractorImages[k].getImage());
                 distractorImages[k].setImage(Tilt.tilt(img,swing.RotateValueDistractors[k]*45*Math.PI/180));
             }
          }

	  // The key instructions are shown before the blocking dialog opens, so they are visible while
	  // the trials run.
	  startExptTextField.setText("Press the f key for target present, and the j key for target absent");
	  startExptTextField.setMinimumSize(new Dimension(476,32));

	  // show() on the dialog is expected to block until all trials are done, because its result
	  // arrays are read right after it returns. The Frame exists only to own the dialog, and is
	  // disposed with it once the results are read.
	  Frame f = new Frame();
          // Passes the prepared icons, the validated settings and the owner's probability arrays.
          // radiusValue and numStimValue are 0 unless circular mode was selected.
          ExperimentDialog exptDialog = new ExperimentDialog(f, targetImages, distractorImages, numPresentInt, numAbsentInt,
          numRowsInt, numColsInt, numTargetsAtOnce, jitterValue, separationXInt, separationYInt, isCircular, numStimValue, radiusValue,
          swing.anyCheckedTargets, swing.probToUseTargetsD, swing.anyCheckedDistractors, swing.probToUseDistractorsD, "Doing Visual Search");
	  exptDialog.show();

		// Running sums and sums of squares per category feed constructResultsString, which derives
		// each mean and standard error without keeping the individual times.
		long sumSquareRTCorrectAbsent = 0;
                long sumSquareRTIncorrectAbsent = 0;
		long sumSquareRTCorrectPresent = 0;
                long sumSquareRTIncorrectPresent = 0;
                long sumSquareRTAbsent = 0;
                long sumSquareRTPresent = 0;
                long sumSquareRTAll = 0;

		long sumRTCorrectAbsent = 0;
		long sumRTIncorrectAbsent = 0;
		long sumRTCorrectPresent = 0;
		long sumRTIncorrectPresent = 0;
                long sumRTAbsent = 0;
                long sumRTPresent = 0;
                long sumRTAll = 0;

		int numCorrectAbsent = 0;
		int numAbsent = 0;
		int numCorrectPresent = 0;
		int numPresent = 0;
		// Visits one entry per requested trial, so it relies on the dialog's arrays holding at
		// least numAbsentInt+numPresentInt entries.
		for(int k=0;k<(numAbsentInt+numPresentInt);k++) {
                  // Trials with a reaction time of zero or less are dropped from every tally,
                  // including the accuracy counts, so all denominators count only trials with a
                  // positive time.
                  if(exptDialog.reactionTimes[k] <= 0) continue;
                  // A trialTypeArray value of 1 marks a target-present trial; any other value is
                  // tallied as target-absent.
                  if(exptDialog.trialTypeArray[k] == 1) {
                      // A responses value of 1 counts as correct; any other value counts as
                      // incorrect.
                      if(exptDialog.responses[k] == 1) {
                          numCorrectPresent++;
                          sumRTCorrectPresent += exptDialog.reactionTimes[k];
                          sumSquareRTCorrectPresent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                      } else {
                          sumRTIncorrectPresent += exptDialog.reactionTimes[k];
                          sumSquareRTIncorrectPresent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                      }
                      numPresent++;
                      sumRTPresent += exptDialog.reactionTimes[k];
                      sumSquareRTPresent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                  } else {
                      if(exptDialog.responses[k] == 1) {
                          numCorrectAbsent++;
                          sumRTCorrectAbsent += exptDialog.reactionTimes[k];
                          sumSquareRTCorrectAbsent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                      } else {
                          sumRTIncorrectAbsent += exptDialog.reactionTimes[k];
                          sumSquareRTIncorrectAbsent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                      }
                      numAbsent++;
                      sumRTAbsent += exptDialog.reactionTimes[k];
                      sumSquareRTAbsent += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                  }
                  // Overall sums cover every kept trial, whatever its type or outcome.
                  sumRTAll += exptDialog.reactionTimes[k];
                  sumSquareRTAll += exptDialog.reactionTimes[k]*exptDialog.reactionTimes[k];
                }
                exptDialog.dispose();
                f.dispose();


            //compute each of the fields and fill them in
            rtWhenPresent.setText(constructResultsString(sumRTCorrectPresent, sumSquareRTCorrectPresent, numCorrectPresent));
            rtWhenAbsent.setText(constructResultsString(sumRTCorrectAbsent, sumSquareRTCorrectAbsent, numCorrectAbsent));
            // Incorrect counts are not tallied directly; they are each type's kept trials minus
            // its correct ones.
            rtIncorWhenPresent.setText(constructResultsString(sumRTIncorrectPresent, sumSquareRTIncorrectPresent, (numPresent-numCorrectPresent)));
            rtIncorWhenAbsent.setText(constructResultsString(sumRTIncorrectAbsent, sumSquareRTIncorrectAbsent, (numAbsent-numCorrectAbsent)));
            rtAllWhenPresent.setText(constructResultsString(sumRTPresent, sumSquareRTPresent, (numPresent)));
            rtAllWhenAbsent.setText(constructResultsString(sumRTAbsent, sumSquareRTAbsent, (numAbsent)));
            rtAllAll.setText(constructResultsString(sumRTAll, sumSquareRTAll, (numPresent+numAbsent)));

            // Each trial scores 1 if correct and 0 if wrong, and 1 squared is 1, so the sum of
            // squares equals the sum. For 9 correct of 10, the field shows "0.90 (0.10)".
            pcTargetPresent.setText(constructResultsStringPC(numCorrectPresent, numCorrectPresent, numPresent));
            pcTargetAbsent.setText(constructResultsStringPC(numCorrectAbsent, numCorrectAbsent, numAbsent));
            pcAll.setText(constructResultsStringPC((numCorrectPresent+numCorrectAbsent), (numCorrectPresent+numCorrectAbsent), (numPresent+numAbsent)));

            // Overwrites the key instructions once the tallies are written.
            startExptTextField.setText("Results are below. Shown are means, with the standard error of the mean in parentheses");
            startExptTextField.setMinimumSize(new Dimension(476,32));

          return 0;
        }

/**
 * Mean and standard error from a sum, a sum of squares and a count, formatted as whole numbers.
 * For times 500 and 700: sum 1200, squares 740000, N 2, so the mean is 600 and the variance is
 * (740000 - 1440000/2)/1 = 20000. The standard error is sqrt(20000/2) = 100, giving "600 (100)".
 */
String constructResultsString(long SumItem, long SumItemSquared, long NumItem) {
  String result = "";
  double aveTime = 0;
  double seTime = 0;
  double SumItemd = SumItem;
  double SumItemSquaredd = SumItemSquared;
  double NumItemd = NumItem;

  // With a count of zero, no division happens and the method returns "N/A".
  if(NumItemd > 0)
        aveTime = SumItemd/NumItemd;

  // One item leaves the standard error at 0, because the sample variance needs N - 1 > 0.
  if(NumItemd > 1) {
        // Sample variance computed from sums. Math.abs keeps floating-point cancellation from
        // producing a tiny negative value before the square root.
        double tmp = Math.abs((SumItemSquaredd-((SumItemd*SumItemd)/NumItemd))/(NumItemd-1.0));
        seTime = Math.sqrt(tmp/NumItemd);
  }
  // Rounds to a whole number with grouping commas, so 1234.6 becomes "1,235".
  DecimalFormat ratingFormat = new DecimalFormat("###,##0");
  if(NumItemd > 0) {
    result = ratingFormat.format(aveTime) + " (" +  ratingFormat.format(seTime) + ")";
  } else
    result = "N/A";

  return result;
}

/**
 * Same calculation as constructResultsString, but formatted with two decimals so that proportions
 * such as 0.9 stay readable.
 */
String constructResultsStringPC(long SumItem, long SumItemSquared, long NumItem) {
  String result = "";
  double aveTime = 0;
  double seTime = 0;
  double SumItemd = SumItem;
  double SumItemSquaredd = SumItemSquared;
  double NumItemd = NumItem;

  if(NumItemd > 0)
        aveTime = SumItemd/NumItemd;

  if(NumItemd > 1) {
        double tmp = Math.abs((SumItemSquaredd-((SumItemd*SumItemd)/NumItemd))/(NumItemd-1.0));
        seTime = Math.sqrt(tmp/NumItemd);
  }
  DecimalFormat ratingFormat = new DecimalFormat("###,##0.00");
  if(NumItemd > 0) {
    result = ratingFormat.format(aveTime) + " (" +  ratingFormat.format(seTime) + ")";
  } else
    result = "N/A";

  return result;
}


void pause(int time) {
	  try { Thread.sleep(time); } catch( InterruptedException e) {};
      }

    /**
     * Renders a string in 24-point plain Helvetica onto an image exactly as wide as the string and
     * as tall as the font's line height.
     */
    private Image drawStringToImage(String st, Color mycolor) {
	Graphics g;
	Image offScreenImage = null;

        if(offScreenImage != null)
            offScreenImage.flush();

	Font font = new Font("Helvetica", Font.PLAIN, 24);
	FontMetrics myMetrics = this.getFontMetrics(font);

	int height = myMetrics.getHeight();
	int descent = myMetrics.getDescent();
	int width = myMetrics.stringWidth(st);

	// Component.createImage needs the panel to be displayable; this holds when the call comes from
	// the Start button handler.
	offScreenImage = createImage(width, height);
	g = offScreenImage.getGraphics();
	Color background = Color.white;
	g.setColor(background);
	// The image is filled white and not left transparent, so text items appear on a white box.
	g.fillRect(0, 0, width, height);
	g.setColor(mycolor);
	g.setFont(font);
        // Drawing at height minus descent puts the baseline where the descenders of letters such
        // as g and y still fit inside the image.
        g.drawString(st, 0, height-descent);
	g.dispose();
	return offScreenImage;
}

    /**
     * Copies any Image into a new ARGB BufferedImage, so the flip and rotate steps get an image
     * type they can filter and alpha is kept.
     */
    public BufferedImage convertToBufferedImage(Image image)
    {
        // getWidth(null) and getHeight(null) return -1 while the size is unknown, so the image
        // must be fully loaded; ImageIcon's constructor and setImage wait for that.
        BufferedImage newImage = new BufferedImage(
            image.getWidth(null), image.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        // With a null observer, drawImage draws only pixels that are already available, which is
        // another reason the source must be loaded first.
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return newImage;
    }

/**
 * Rotates by a whole number of degrees onto a new square canvas, keeping the source's image type.
 */
public static BufferedImage rotate(BufferedImage img, int angle) {
        int x = img.getWidth();
        int y = img.getHeight();

        double sqrt2 = 1.41421356;
        // The side of the square is the diagonal of a square with side max(x, y). A 40 by 30 image
        // gives round(40 × 1.41421356) = 57, so the canvas is 57 by 57.
        int newW = (int) Math.round(Math.max(x, y) * sqrt2);
        int newH = (int) Math.round(Math.max(x, y) * sqrt2);


        BufferedImage img2 = new BufferedImage(newW, newH, img.getType());
        Graphics2D g2d = img2.createGraphics();
        // rotate about the center of the enlarged canvas
        g2d.translate(newW / 2, newH / 2);
        // The angle is given in degrees and converted to radians here.
        g2d.rotate(Math.toRadians(angle));
        g2d.translate(-newW / 2, -newH / 2);
        g2d.drawImage(img, null, 0, 0);
        return img2;
    }



}
