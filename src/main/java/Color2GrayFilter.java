/*
 * Turns each pixel into an inverted gray level tinted toward the colorizor color, forcing full
 * opacity. canFilterIndexColorModel lets AWT filter palette entries instead of every pixel, since
 * the result ignores position.
 */
import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class Color2GrayFilter extends RGBImageFilter {

  Color colorizor;

  public Color2GrayFilter(Color colorizor) {
    canFilterIndexColorModel = true;
    this.colorizor = colorizor;
  }

  public int filterRGB(int x, int y, int rgb) {
    int red = (rgb & 0x00ff0000) >> 16;
    int green = (rgb & 0x00ff00) >> 8;
    int blue = (rgb & 0x0000ff);
    double r = colorizor.getRed() / (double) 256;
    double g = colorizor.getGreen()/ (double) 256;
    double b = colorizor.getBlue()/ (double) 256;
    // Example: black gives gray 255, so a colorizor red of 128 yields 255 - 127 = 128, while white
    // gives gray 0 and stays 255.
    int gray = 255 - ((red + green + blue) / 3);
    int rr = 255 - (int)(gray * (1.0 - r));
    int gg = 255 - (int)(gray	* (1.0 - g));
    int bb = 255 - (int)(gray * (1.0 - b));
    return (0xff000000 | (rr << 16) | (gg << 8) | (bb));
   }
}
