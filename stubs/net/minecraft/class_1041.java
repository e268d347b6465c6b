// Stand-in for Minecraft's Window (class_1041): a plain GLFW window with no rendering context.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private final long handle;
    private final int width, height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no X display?)");
        GLFW.glfwDefaultWindowHints();
        // Unlike Minecraft's window, it has no OpenGL context and cannot be resized.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft 1.20.1 (stand-in)", 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW could not open a window");
    }

    public long method_4490() { return handle; }
    public int method_4486() { return width; }
    public int method_4502() { return height; }
}
