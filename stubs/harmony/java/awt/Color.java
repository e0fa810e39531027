/*
 * Stand-in for the colour class of the PDF library's Android port (harmony.java.awt.Color), used
 * because that port is not served by the package registries. It extends java.awt.Color, so the
 * colours are handed on to the stock com.lowagie 2.1.7 API, which takes java.awt.Color; it therefore
 * runs where java.awt exists (the JVM, Robolectric), not on a device.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    private static final long serialVersionUID = 1L;

    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color black = BLACK;
    public static final Color GRAY = new Color(128, 128, 128);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color RED = new Color(255, 0, 0);
    public static final Color GREEN = new Color(0, 255, 0);
    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color WHITE = new Color(255, 255, 255);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
