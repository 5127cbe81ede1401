import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Plays the web page's part for VisualSearch as an applet: the code base and document base are
 * the folder named by the argument, whose targets.txt names the pictures under its targets/.
 */
public class AppletHost {

    public static void main(String[] args) throws Exception {
        // For an existing folder toURI ends the address with a slash, so names such as targets.txt
        // resolve inside that folder rather than beside it.
        final URL base = new File(args[0]).getAbsoluteFile().toURI().toURL();
        VisualSearch applet = new VisualSearch();
        // The stub must be in place before init, which reads its files against the code base. No
        // parameters and no applet context are offered.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("Visual Search applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(1180, 800);
        frame.setVisible(true);
    }
}
