/*
 * Parses a "#RRGGBB" string into red, green and blue components of 0–255 each, and compares
 * colours by those components.
 */
package sg.vallavio.config;

import java.io.Serializable;

/**
 * An RGB colour read from "#RRGGBB".
 */
public class Colour implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int r;
    private final int g;
    private final int b;

    public Colour(String hex) {
        // substring(1) drops the leading '#'; "#FF8000" gives 0xFF8000, so r = 255, g = 128, b =
        // 0. A non-hex character throws NumberFormatException.
        int rgb = Integer.parseInt(hex.substring(1), 16);
        r = (rgb >> 16) & 0xff;
        g = (rgb >> 8) & 0xff;
        b = rgb & 0xff;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Colour && ((Colour) o).r == r && ((Colour) o).g == g && ((Colour) o).b == b;
    }

    @Override
    public int hashCode() {
        // Packs the components back into 0xRRGGBB, so distinct colours always hash differently.
        return (r << 16) | (g << 8) | b;
    }
}
