// Stand-in for Minecraft's TextRenderer (class_327): a Java2D font 9 px high; § codes have no width.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    private static final int[] COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };

    public final int field_2000 = 9;
    private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    public int method_1727(String text) {
        int width = 0;
        for (String run : text.split("§.", -1)) width += metrics.stringWidth(run);
        return width;
    }

    /**
     * Draws text from its top-left corner; § colour codes change the colour, §l bold, §o italic,
     * §r resets. A shadow draws every colour at a quarter of its brightness.
     */
    void draw(Graphics2D g, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int current = color, style = Font.PLAIN;
        for (int i = 0; i < text.length(); ) {
            int next = text.indexOf('§', i);
            if (next < 0 || next == text.length() - 1) next = text.length();
            String run = text.substring(i, next);
            g.setFont(font.deriveFont(style));
            g.setColor(new Color(shadow ? (current & 0xFCFCFC) >> 2 | current & 0xFF000000 : current, true));
            g.drawString(run, x, y + 7);
            x += metrics.stringWidth(run);
            if (next >= text.length()) break;
            char code = Character.toLowerCase(text.charAt(next + 1));
            int index = "0123456789abcdef".indexOf(code);
            if (index >= 0) { current = (color & 0xFF000000) | COLORS[index]; style = Font.PLAIN; }
            else if (code == 'r') { current = color; style = Font.PLAIN; }
            else if (code == 'l') style |= Font.BOLD;
            else if (code == 'o') style |= Font.ITALIC;
            i = next + 2;
        }
    }
}
