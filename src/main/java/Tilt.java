/*
 * Downloads an image from the URL in the first argument, or a built-in address when there is none.
 * A Swing timer then spins the image in a window. Every 100 ms the timer raises the angle and
 * calls tilt, which draws the unchanged original into a fresh translucent image big enough to hold
 * the rotated picture. Because each frame starts from the original, errors do not pile up across
 * frames.
 */
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A simple image rotation example.
 * 
 */
public class Tilt {

    public static void main(String[] args) throws IOException {
        final BufferedImage image = ImageIO
                .read(new URL(args.length > 0 ? args[0] : "http://tilt-demo.example/wp-content/Image1-large.jpeg"));
        
        final JLabel label = new JLabel(new ImageIcon(image));
        new Timer(100, new ActionListener() {
            double angle = 0;
 
            @Override
            public void actionPerformed(ActionEvent e) {
                // PI/50 per 100 ms tick makes a full turn every 100 ticks, or 10 seconds.
                angle += Math.PI / 50;
                label.setIcon(new ImageIcon(tilt(image, angle)));
            }
        }).start();
 
        JFrame frame = new JFrame("TILT");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(label);
        frame.setSize(400, 400);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Rotate a BufferedImage.
     * 
     * @param bi
     *            BufferedImage to be rotated
     * @param angle
     *            rotation angle
     * @return rotated BufferedImage
     */
    public static BufferedImage tilt(BufferedImage bi, double angle) {
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        int w = bi.getWidth();
        int h = bi.getHeight();
        // Bounding box of the rotated rectangle. Example: 200x100 at 90 degrees gives 100x200; at
        // 45 degrees both sides come to about 212.
        int newWidth = (int) Math.floor(w * cos + h * sin);
        int newHeight = (int) Math.floor(h * cos + w * sin);
        BufferedImage rotated = getDefaultConfiguration().createCompatibleImage(newWidth, newHeight,
                Transparency.TRANSLUCENT);
        Graphics2D g2d = rotated.createGraphics();
        // Centers the original inside the larger canvas before rotating about the original's
        // center, so the image spins in place.
        g2d.translate((newWidth - w) / 2, (newHeight - h) / 2);
        g2d.rotate(angle, w / 2, h / 2);
        g2d.drawRenderedImage(bi, null);
        g2d.dispose();
        return rotated;
    }

    /**
     * Supplies the default screen's configuration, so createCompatibleImage builds images in a
     * format suited to that display.
     */
    public static GraphicsConfiguration getDefaultConfiguration() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        return gd.getDefaultConfiguration();
    }
}
