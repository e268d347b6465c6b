// Stand-in for Minecraft's MinecraftClient (class_310): the window and its input, 20 ticks a second,
// frames drawn into an image (world as a plain background, HUD, then the open screen), joining and
// leaving a world.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774;
    public final class_338 chatHud = new class_338();
    /** The action-bar message above the hotbar; it shows for 60 ticks. */
    public class_2561 actionBar;
    private int actionBarTicks;

    private final class_1041 window;
    private final BufferedImage frame;
    private final class_304 chatKey = class_304.register(new class_304(
            "key.chat", class_3675.class_307.field_1668, GLFW.GLFW_KEY_T, "key.categories.multiplayer"));
    private final Set<Integer> heldKeys = new HashSet<>();
    private class_1132 server;
    private class_642 serverEntry;
    private class_634 connection;
    private double mouseX, mouseY;
    private int pressedButton = -1;

    public class_310(int width, int height) {
        instance = this;
        window = new class_1041(width, height);
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        long handle = window.method_4490();
        field_1774 = new class_309(handle);
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(handle, (w, codepoint) -> onChar(codepoint));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> onMouseButton(button, action));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> onCursorPos(x, y));
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> onScroll(dy));
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public boolean method_1496() { return server != null; }

    public class_1132 method_1576() { return server; }

    public class_642 method_1558() { return serverEntry; }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    boolean isKeyDown(int... keys) {
        for (int key : keys) if (heldKeys.contains(key)) return true;
        return false;
    }

    // ── Input, as GLFW's callbacks hand it on ──────────────────────────────

    public void onKey(int key, int scancode, int action, int mods) {
        if (action == GLFW.GLFW_RELEASE) {
            heldKeys.remove(key);
            return;
        }
        heldKeys.add(key);
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_F2) {
            screenshot();
            return;
        }
        if (field_1755 != null) {
            field_1755.method_25404(key, scancode, mods);
            return;
        }
        if (action != GLFW.GLFW_PRESS || field_1724 == null) return;
        // Escape opens the game menu without pausing anything, as this client runs no world.
        if (key == GLFW.GLFW_KEY_ESCAPE) method_1507(new class_433());
        else if (key == GLFW.GLFW_KEY_F1) field_1690.field_1842 = !field_1690.field_1842;
        else class_304.onKeyPressed(key);
    }

    public void onChar(int codepoint) {
        if (field_1755 != null) for (char c : Character.toChars(codepoint)) field_1755.method_25400(c, 0);
    }

    public void onMouseButton(int button, int action) {
        if (field_1755 == null) return;
        if (action == GLFW.GLFW_PRESS) {
            pressedButton = button;
            field_1755.method_25402(mouseX, mouseY, button);
        } else {
            pressedButton = -1;
            field_1755.method_25406(mouseX, mouseY, button);
        }
    }

    public void onCursorPos(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (field_1755 != null && pressedButton >= 0) field_1755.method_25403(x, y, pressedButton, dx, dy);
    }

    public void onScroll(double amount) {
        if (field_1755 != null) field_1755.method_25401(mouseX, mouseY, amount);
    }

    // ── Ticks and frames ──────────────────────────────────────────────────

    public void tick() {
        while (chatKey.method_1436()) if (field_1755 == null) method_1507(new class_408(""));
        if (actionBarTicks > 0 && --actionBarTicks == 0) actionBar = null;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public BufferedImage render() {
        int width = window.method_4486(), height = window.method_4502();
        // Frames are drawn only into this image and never shown in the window, which has no
        // rendering context; run discards them, and a screenshot saves one.
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x78A7FF));
        g.fillRect(0, 0, width, height / 2);
        g.setColor(new Color(0x5B8C32));
        g.fillRect(0, height / 2, width, height - height / 2);
        class_332 ctx = new class_332(g);
        if (!field_1690.field_1842) {
            chatHud.render(ctx, field_1772, height, field_1690.method_42554().method_41753());
            if (actionBar != null) ctx.method_27534(field_1772, actionBar, width / 2, height - 68, 0xFFFFFF);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, 1f);
        // Screens always get 1 as the tick delta, unlike Minecraft, which passes the partial tick.
        if (field_1755 != null) field_1755.method_25394(ctx, (int) mouseX, (int) mouseY, 1f);
        g.dispose();
        return frame;
    }

    private void screenshot() {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
            Files.createDirectories(dir);
            Path file = dir.resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png");
            ImageIO.write(render(), "png", file.toFile());
            chatHud.method_44811(class_2561.method_43470("Saved screenshot as " + file.getFileName()), null, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void showActionBar(class_2561 message) {
        actionBar = message;
        actionBarTicks = 60;
    }

    /** The server's echo of a line sent from the chat screen. */
    void sendChatMessage(String text) {
        chatHud.method_44811(class_2561.method_43470("<Player> " + text), null, null);
    }

    // ── World ─────────────────────────────────────────────────────────────

    /** Joins the singleplayer world levelName, or the server at address when that is given. */
    public void join(String levelName, String address, double x, double y, double z) {
        // No connection is made: the server or its entry is only recorded, and JOIN fires at once.
        server = address == null ? new class_1132(levelName) : null;
        serverEntry = address == null ? null : new class_642(address);
        field_1724 = new class_746(this, x, y, z);
        connection = new class_634();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
    }

    public void disconnect() {
        if (field_1724 == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        field_1724 = null;
        server = null;
        serverEntry = null;
        // Unlike MinecraftClient, no title screen follows; with no player left, run stops and
        // closes the window.
        method_1507(null);
    }

    /** Runs until the window closes or the player disconnects. */
    public void run() {
        long handle = window.method_4490();
        long nextTick = System.nanoTime();
        while (field_1724 != null && !GLFW.glfwWindowShouldClose(handle)) {
            GLFW.glfwWaitEventsTimeout(0.02);
            for (; System.nanoTime() >= nextTick; nextTick += 50_000_000L) tick();
            render();
        }
        disconnect();
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
