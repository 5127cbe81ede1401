/*
 * Runs Tilt's demo on targets/T.gif, passed as a file URL, and finds its window among the showing
 * frames by the title "TILT". The first icon is expected to be 40 pixels wide, and the test then
 * waits for its timer to turn the picture, which widens the bounding box.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class TiltTest {

    @Test
    void theDemoTurnsThePictureAtTheGivenAddress() throws Exception {
        Tilt.main(new String[] {new File("targets/T.gif").toURI().toString()});
        JFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if ("TILT".equals(f.getTitle()) && f.isShowing()) {
                frame = (JFrame) f;
            }
        }
        assertNotNull(frame);
        try {
            JLabel label = (JLabel) frame.getContentPane().getComponent(0);
            Icon first = label.getIcon();
            assertEquals(40, first.getIconWidth());
            // A few ticks of the timer turn it, which widens its bounding box.
            TestSupport.waitFor(() -> label.getIcon().getIconWidth() > 40);
        } finally {
            frame.dispose();
        }
    }
}
