/*
 * Checks VisualSearch started both ways. As an application started through main, the lists should
 * name the files in the working folder's targets directory, and settings should reach the copy
 * arrays through checkbox changes and tab selection. As an applet on a stub whose code base is a
 * temporary folder, targets.txt should decide which pictures are listed and in what order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VisualSearchTest {

    /**
     * Reads the "title" entry of each Hashtable item in a picture combo box, in list order.
     */
    static List<String> titles(JComboBox box) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getModel().getSize(); i++) {
            names.add((String) ((Hashtable) box.getModel().getElementAt(i)).get("title"));
        }
        return names;
    }

    @Test
    void startsWithThreeTabsAndHandsThePanelsSettingsOver() throws Exception {
        VisualSearch vs = TestSupport.start();
        try {
            assertFalse(vs.isApplet());
            assertEquals("Targets", vs.tabs.getTitleAt(0));
            assertEquals("Distractors", vs.tabs.getTitleAt(1));
            assertEquals("Do Experiment", vs.tabs.getTitleAt(2));
            List<String> files = new ArrayList<>(Arrays.asList(new File("targets").list()));
            List<String> listed = titles(vs.targetsPanel.custom1);
            // Both lists are sorted because this check is about which pictures are listed, not
            // their order.
            files.sort(null);
            listed.sort(null);
            assertEquals(files, listed);
            // The last distractor box should list as many pictures as the first target box.
            assertEquals(listed.size(), vs.distractorsPanel.custom4.getModel().getSize());

            // The defaults, copied when the first tab was selected.
            assertTrue(vs.drawItTargets[0]);
            assertFalse(vs.drawItTargets[1]);
            assertTrue(vs.drawItDistractors[0]);
            assertEquals(Color.yellow, vs.colorForTargets[0]);
            assertEquals(Color.black, vs.colorForDistractors[0]);
            // Targets 1 and 2 have no probability dropdown, so copySlots stores 0 for them. The
            // others store 0.5, a dropdown value of 50 divided by 100.
            assertArrayEquals(new double[] {0, 0, 0.5, 0.5}, vs.probToUseTargetsD);
            assertArrayEquals(new double[] {0.5, 0.5, 0.5, 0.5}, vs.probToUseDistractorsD);
            // No Use Prob box is checked by default.
            assertFalse(vs.anyCheckedTargets);

            TargetsPanel t = vs.targetsPanel;
            TestSupport.onEdt(() -> {
                t.custom2.setSelectedIndex(2);
                t.t2text.setText("Q");
                ((JComboBox) t.dropDown2Flip.getComponent(0)).setSelectedIndex(1);
                ((JComboBox) t.dropDown2Rotate.getComponent(0)).setSelectedIndex(3);
                t.label2.setBackground(Color.magenta);
                // A checkbox change copies everything the panels show.
                t.t2button.setSelected(true);
            });
            // copySlots reads each of these from the widget set above: the text field, the flip
            // and rotate dropdown values (1 and 3 here), the label background and the image in the
            // selected model entry.
            assertTrue(vs.drawItTargets[1]);
            assertEquals("Q", vs.textToUseTargets[1]);
            assertEquals(1, vs.FlipValueTargets[1]);
            assertEquals(3, vs.RotateValueTargets[1]);
            assertEquals(Color.magenta, vs.colorForTargets[1]);
            assertSame(((Hashtable) t.custom2.getModel().getElementAt(2)).get("image"), vs.targetImages[1]);

            // A change that fires no checkbox is copied when another tab is selected.
            TestSupport.onEdt(() -> vs.distractorsPanel.label3.setBackground(Color.orange));
            // A background change fires no listener, so the copy still holds the old colour.
            assertNotEquals(Color.orange, vs.colorForDistractors[2]);
            TestSupport.onEdt(() -> vs.tabs.setSelectedIndex(1));
            assertEquals(Color.orange, vs.colorForDistractors[2]);

            // copySlots ORs only the fourth box of each slot, per group. Checking it on distractor
            // 4 sets the distractor flag and leaves the target flag false.
            TestSupport.onEdt(() -> vs.distractorsPanel.t4cbuttontp.setSelected(true));
            assertTrue(vs.anyCheckedDistractors);
            assertFalse(vs.anyCheckedTargets);
        } finally {
            TestSupport.close(vs);
        }
    }

    @Test
    void asAnAppletThePicturesComeFromTheCodeBase(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("targets"));
        for (String name : new String[] {"b.gif", "a.gif", "c.gif"}) {
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "gif", dir.resolve("targets/" + name).toFile());
        }
        // targets.txt names two of the three pictures, c before a, one line ending with CRLF and
        // one with LF. So the lists must split on both endings, keep the file's order and leave
        // b.gif out.
        Files.writeString(dir.resolve("targets.txt"), "c.gif\r\na.gif\n");
        URL base = dir.toUri().toURL();

        // The stub returns the temporary folder as the code base, which loadImageIcon and
        // contentsOfFile resolve against.
        VisualSearch applet = new VisualSearch();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("host");
        // init and showing run on the event thread, as TestSupport.start does for main.
        TestSupport.onEdt(() -> {
            frame.getContentPane().add(applet);
            applet.init();
            applet.start();
            frame.setSize(1180, 800);
            frame.setVisible(true);
        });
        try {
            assertTrue(applet.isApplet());
            for (JComboBox box : new JComboBox[] {applet.targetsPanel.custom1, applet.targetsPanel.custom4,
                    applet.distractorsPanel.custom1, applet.distractorsPanel.custom4}) {
                // All four picture boxes should show only the names from targets.txt, in its
                // order.
                assertEquals(List.of("c.gif", "a.gif"), titles(box));
            }
            // The first target's copied image has the written GIF's width of 30, so it came from
            // the code base and was copied when the first tab was selected.
            assertEquals(30, applet.targetImages[0].getIconWidth());
        } finally {
            frame.dispose();
        }
    }
}
