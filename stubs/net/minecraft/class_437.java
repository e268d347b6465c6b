// Stand-in for Minecraft's Screen (class_437): a title, size, buttons and the input it is handed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_4185> children = new ArrayList<>();

    protected class_437(class_2561 title) { field_22785 = title; }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_4185> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_4185 child : children) child.render(ctx, field_22793, mouseX, mouseY);
    }

    public void method_25420(class_332 ctx) { ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010); }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_4185 child : children) if (child.mouseClicked(mouseX, mouseY, button)) return true;
        return false;
    }

    /**
     * Always false in this stub, whereas Minecraft's Screen passes release, drag, scroll and typed
     * characters on to its child elements.
     */
    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    /**
     * Handles Escape alone and closes without consulting shouldCloseOnEsc, which Minecraft's
     * Screen checks.
     */
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key != GLFW.GLFW_KEY_ESCAPE) return false;
        method_25419();
        return true;
    }

    public boolean method_25400(char chr, int modifiers) { return false; }

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }

    public static boolean method_25441() {
        return class_310.method_1551().isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean method_25442() {
        return class_310.method_1551().isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
