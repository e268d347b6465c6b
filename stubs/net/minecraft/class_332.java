// Stand-in for Minecraft's DrawContext (class_332): draws into a Java2D image through its matrices.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class class_332 {
    private final Graphics2D g;
    private final class_4587 matrices = new class_4587();

    public class_332(Graphics2D g) { this.g = g; }

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setTransform(matrices.peek());
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int argb) {
        method_25294(x, y, x + width, y + 1, argb);
        method_25294(x, y + height - 1, x + width, y + height, argb);
        method_25294(x, y + 1, x + 1, y + height - 1, argb);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        g.setTransform(matrices.peek());
        if (shadow) tr.draw(g, text, x + 1, y + 1, color, true);
        tr.draw(g, text, x, y, color, false);
    }

    public void method_27535(class_327 tr, class_2561 text, int x, int y, int color) {
        method_51433(tr, text.getString(), x, y, color, true);
    }

    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        method_51433(tr, text.getString(), centerX - tr.method_1727(text.getString()) / 2, y, color, true);
    }

    /** The scissor is in screen coordinates, whatever the matrices hold. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        g.setTransform(new AffineTransform());
        // Unlike DrawContext's scissor stack, a nested call replaces the clip instead of
        // intersecting it, and method_44380 removes all clipping at once.
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() { g.setClip(null); }
}
