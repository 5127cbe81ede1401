/*
 * Drives the running program through TestSupport to check DoExperimentPanel and the
 * ExperimentDialog it opens: the input checks on the Do Experiment fields, how target pictures are
 * tinted, written, flipped and turned before trials, how a finished block is scored, and how
 * results are formatted. Each GUI test starts the program through VisualSearch.main, changes
 * widgets on the event thread with TestSupport.onEdt, and closes the frame in a finally block
 * whether or not an assertion fails. Tilt's bounding box and the result strings are checked
 * without a running block.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DoExperimentPanelTest {

    @Test
    void badInputShowsItsMessageAndStartsNothing() throws Exception {
        // TestSupport.start runs main on the event thread and returns the shared instance, so p is
        // the panel inside the frame being shown.
        VisualSearch vs = TestSupport.start();
        DoExperimentPanel p = vs.doExperimentPanel;
        try {
            // Each row sets one field to a bad value, runs doExperiment and restores the field
            // before the next row, so only one value is bad at a time. The 495 row is caught by
            // the check on the total with the present trials, not by a check on the field alone.
            Object[][] cases = {
                // field, value, message
                {p.numTargPresent, "", "Number of Present Trials must be a number and greater than zero"},
                {p.numTargAbsent, "-1", "Number of Absent Trials must be greater than zero"},
                {p.numTargAbsent, "495", "Total number of trials must be less than 500"},
                {p.numRows, "25", "Number of rows must be greater than zero and less than 25"},
                {p.numCols, "x", "Number of Columns must be a number and greater than zero"},
                {p.numTargs, "65", "Number of Targets at Once must be between 1 and 64"},
                {p.jitter, "501", "Jitter must be between 0 and 500"},
                {p.separationy, "-1", "Separation must be between 0 and 500"},
                {p.radius, "1501", "Radius must be between 0 and 1500"},
                {p.numStimCircularVal, "151", "Number of Stim must be between 1 and 150"},
            };
            for (Object[] c : cases) {
                JTextField field = (JTextField) c[0];
                String old = field.getText();
                int[] result = new int[1];
                // Setting, checking and restoring all run in one invokeAndWait on the event
                // thread. The result leaves through a one-element array because a lambda can only
                // capture effectively final locals.
                TestSupport.onEdt(() -> {
                    field.setText((String) c[1]);
                    result[0] = p.doExperiment();
                    field.setText(old);
                });
                // A return value of 2 is what doExperiment gives for rejected input, and the row's
                // message is passed so that a failure names the row.
                assertEquals(2, result[0], (String) c[2]);
                assertEquals(c[2], p.startExptTextField.getText());
            }
            // With every field back at its old value, unchecking the first target's display box
            // leaves no target drawn, because by default it is the only one.
            int[] result = new int[1];
            TestSupport.onEdt(() -> {
                vs.targetsPanel.t1button.setSelected(false);
                result[0] = p.doExperiment();
            });
            assertEquals(2, result[0]);
            assertEquals("must have at least one target (set on targets panel)", p.startExptTextField.getText());
            // Rejected input must open no trial dialog.
            assertNull(TestSupport.findDialog());
        } finally {
            TestSupport.close(vs);
        }
    }

    /**
     * Uses the panel's own conversion, so that source and prepared pictures can both be compared
     * pixel by pixel with getRGB.
     */
    static BufferedImage pixels(DoExperimentPanel p, javax.swing.ImageIcon icon) {
        return p.convertToBufferedImage(icon.getImage());
    }

    @Test
    void picturesAreTintedWrittenFlippedAndTurnedBeforeTheTrials() throws Exception {
        VisualSearch vs = TestSupport.start();
        TargetsPanel t = vs.targetsPanel;
        // The position of L.gif in the picture list, used for targets 1, 3 and 4.
        int l = VisualSearchTest.titles(t.custom1).indexOf("L.gif");
        try {
            TestSupport.onEdt(() -> {
                // Target 1: the L, tinted red and mirrored left to right.
                t.custom1.setSelectedIndex(l);
                t.label1.setBackground(Color.red);
                t.t1cbutton.setSelected(true);
                ((JComboBox) t.dropDown1Flip.getComponent(0)).setSelectedIndex(1);
                // Target 2: the word "Lo" in black, mirrored top to bottom.
                t.t2text.setText("Lo");
                t.t2cbuttont.setSelected(true);
                ((JComboBox) t.dropDown2Flip.getComponent(0)).setSelectedIndex(2);
                t.t2button.setSelected(true);
                // Target 3: the L flipped both ways; target 4: the L turned by 45 degrees.
                t.custom3.setSelectedIndex(l);
                ((JComboBox) t.dropDown3Flip.getComponent(0)).setSelectedIndex(3);
                t.t3button.setSelected(true);
                t.custom4.setSelectedIndex(l);
                ((JComboBox) t.dropDown4Rotate.getComponent(0)).setSelectedIndex(1);
                t.t4button.setSelected(true);
            });
            // Selecting the Do Experiment tab copies these settings. The dialog's targetImages
            // then hold the pictures as prepared for the trials.
            ExperimentDialog d = TestSupport.startExperiment(vs);
            // Quitting at once ends the block, and the prepared pictures can still be read from
            // the dialog afterwards.
            TestSupport.pressQuit(d);
            DoExperimentPanel p = vs.doExperimentPanel;

            // The source is read from the combo box model entry, the same Hashtable that copySlots
            // takes the image from.
            BufferedImage original = pixels(p, (javax.swing.ImageIcon) ((Hashtable) t.custom1.getModel().getElementAt(l)).get("image"));
            int w = original.getWidth(), h = original.getHeight();
            BufferedImage tinted = pixels(p, d.targetImages[0]);
            BufferedImage both = pixels(p, d.targetImages[2]);
            assertEquals(w, tinted.getWidth());
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // Target 1 is mirrored left to right, so result pixel (x, y) pairs with source
                    // (w - 1 - x, y). In a 40-pixel-wide picture, x = 0 pairs with column 39.
                    boolean black = (original.getRGB(w - 1 - x, y) & 0xffffff) == 0;
                    // Black becomes the tint, white stays white.
                    assertEquals(black ? 0xffff0000 : 0xffffffff, tinted.getRGB(x, y));
                    // Target 3 is flipped both ways and its colorize box stays unchecked, so it
                    // keeps the source colours at (w - 1 - x, h - 1 - y).
                    assertEquals(original.getRGB(w - 1 - x, h - 1 - y), both.getRGB(x, y));
                }
            }
            // The source picture in the panel is not changed by the preparation.
            assertEquals(0xff000000, original.getRGB(10, 10));

            // A text target is expected to be exactly one line of the word in 24-point Helvetica:
            // stringWidth wide and getHeight tall.
            BufferedImage word = pixels(p, d.targetImages[1]);
            java.awt.FontMetrics fm = p.getFontMetrics(new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 24));
            assertEquals(fm.stringWidth("Lo"), word.getWidth());
            assertEquals(fm.getHeight(), word.getHeight());
            // Mirrored top to bottom, the ink sits nearer the top than the bottom.
            int top = 0, bottom = 0;
            for (int x = 0; x < word.getWidth(); x++) {
                for (int y = 0; y < word.getHeight(); y++) {
                    if ((word.getRGB(x, y) & 0xffffff) == 0) {
                        if (y < word.getHeight() / 2) top++; else bottom++;
                    }
                }
            }
            assertTrue(top > bottom, top + " above, " + bottom + " below");

            // At 45 degrees both sides become (w + h) times cos 45°. A 40 by 40 picture gives 80 ×
            // 0.7071 = 56.6, cut to 56 as the 424 in tiltGivesTheTurnedBoundingBox is.
            assertEquals(56, d.targetImages[3].getIconWidth());
            assertEquals(56, d.targetImages[3].getIconHeight());
            // Distractor 1 keeps its picture as it is.
            assertEquals(w, d.distractorImages[0].getIconWidth());
            // Distractor 2 is left at its defaults, and the test expects no prepared picture for
            // it.
            assertNull(d.distractorImages[1]);
        } finally {
            TestSupport.close(vs);
        }
    }

    @Test
    void tiltGivesTheTurnedBoundingBox() {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
        // A quarter turn swaps the sides, from 400 by 200 to 200 by 400.
        BufferedImage quarter = Tilt.tilt(image, Math.PI / 2);
        assertEquals(200, quarter.getWidth());
        assertEquals(400, quarter.getHeight());
        // Each side is (400 + 200) × cos 45° = 424.26, and 424 is expected, so the fraction is
        // dropped.
        BufferedImage eighth = Tilt.tilt(image, Math.PI / 4);
        assertEquals(424, eighth.getWidth());
        assertEquals(424, eighth.getHeight());
    }

    @Test
    void aFinishedBlockScoresEachTrialAndFillsTheResults() throws Exception {
        VisualSearch vs = TestSupport.start();
        DoExperimentPanel p = vs.doExperimentPanel;
        try {
            TestSupport.onEdt(() -> {
                // Two present and one absent trial make a three-trial block, so trialTypeArray
                // should add up to 2.
                p.numTargPresent.setText("2");
                p.numTargAbsent.setText("1");
            });
            ExperimentDialog d = TestSupport.startExperiment(vs);
            // Each display also gets an 'f' pressed while it is still being drawn, which is ignored.
            javax.swing.ImageIcon distractor = d.distractorImages[0];
            // The wrapper's getImage calls keyDown with 'f' only when the experiment thread
            // fetches the picture, that is, while a display is being drawn. The responses checked
            // later show that these presses count as no answer.
            d.distractorImages[0] = new javax.swing.ImageIcon(distractor.getImage()) {
                public java.awt.Image getImage() {
                    if (Thread.currentThread() == d.experThread) {
                        d.keyDown(null, 'f');
                    }
                    return super.getImage();
                }
            };
            // The practice display, then three trials; the first is answered wrongly.
            TestSupport.answer(d, true);
            for (int trial = 0; trial < 3; trial++) {
                final int done = trial;
                // Waits until exactly `trial` trials are done and the dialog takes keys, so that
                // the answer can't fall into the trial before. A trialType of 1 is read as target
                // present.
                TestSupport.waitFor(() -> d.numTrialsDone == done && d.waitingForResponse && !d.ignoreKeyPresses);
                boolean present = d.trialType == 1;
                // Trial 0 gets the wrong key and the others the right one, so the responses
                // expected are 0, then 1 and 1.
                TestSupport.answer(d, trial == 0 ? !present : present);
            }
            TestSupport.waitFor(() -> d.quitButton.getLabel().equals("Click to quit and view results"));
            TestSupport.pressQuit(d);
            // The panel fills its result labels once the dialog has closed, and this status text
            // is the sign that it has finished.
            TestSupport.waitFor(() -> p.startExptTextField.getText().startsWith("Results are below"));

            int present = 0;
            long sum = 0, sumSquares = 0;
            for (int k = 0; k < 3; k++) {
                present += d.trialTypeArray[k];
                assertEquals(k == 0 ? 0 : 1, d.responses[k], "trial " + k);
                assertTrue(d.reactionTimes[k] > 0);
                sum += d.reactionTimes[k];
                sumSquares += d.reactionTimes[k] * d.reactionTimes[k];
            }
            assertEquals(2, present);
            // Two of three correct gives 0.67. The spread is the standard error with n - 1:
            // variance (2 - 3·(2/3)²)/2 = 1/3, sd 0.577, divided by √3 gives 0.33.
            assertEquals("0.67 (0.33)", p.pcAll.getText());
            // The expected string is built by the panel's own formatter from the sums the test
            // collected from reactionTimes.
            assertEquals(p.constructResultsString(sum, sumSquares, 3), p.rtAllAll.getText());
            // The all-trials reaction time label must sit in the allTrials panel.
            assertSame(p.allTrials, p.rtAllAll.getParent());
        } finally {
            TestSupport.close(vs);
        }
    }

    @Test
    void resultsAreMeansWithTheirStandardErrors() {
        DoExperimentPanel p = new DoExperimentPanel(new VisualSearch());
        // Times 400 and 600: mean 500, variance (520000 - 2·500²)/1 = 20000, sd 141.4, divided by
        // √2 gives 100.
        assertEquals("500 (100)", p.constructResultsString(1000, 400 * 400 + 600 * 600, 2));
        // A single trial is expected to show a spread of 0, and thousands are written with a
        // comma.
        assertEquals("1,234 (0)", p.constructResultsString(1234, 1234 * 1234, 1));
        assertEquals("N/A", p.constructResultsString(0, 0, 0));
        // For 0/1 scores the sum of squares equals the sum. Nine of ten gives variance (9 -
        // 10·0.81)/9 = 0.1, sd 0.316, divided by √10 gives 0.10.
        assertEquals("0.90 (0.10)", p.constructResultsStringPC(9, 9, 10));
        assertEquals("N/A", p.constructResultsStringPC(0, 0, 0));
    }
}
