// Stand-in for Minecraft's Keyboard (class_309): the GLFW clipboard.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Writes and reads one window's GLFW clipboard; a null read from GLFW comes back as an empty
 * string.
 */
public class class_309 {
    private final long window;

    public class_309(long window) { this.window = window; }

    public void method_1455(String text) { GLFW.glfwSetClipboardString(window, text); }

    public String method_1460() {
        String s = GLFW.glfwGetClipboardString(window);
        return s == null ? "" : s;
    }
}
