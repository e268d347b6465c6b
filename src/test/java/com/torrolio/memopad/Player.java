package com.torrolio.memopad;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Plays the stand-in client as a person would: it starts the game with this mod (its own client
 * per test class), then hands keys, characters and the mouse to the handlers that GLFW's callbacks
 * call, and runs a tick and a frame after each.
 */
public abstract class Player {
    /** The board's buttons along its bottom edge (854 x 480). */
    protected static final int EXPORT_X = 65, IMPORT_X = 181, ADD_X = 684, COORD_X = 792, BUTTON_Y = 462;
    @TempDir
    protected static Path gameDir;
    protected static class_310 client;

    @BeforeAll
    static void startInAWorld() throws IOException {
        client = Main.start("--gameDir", gameDir.toString(), "--quickPlaySingleplayer", "Test World",
                "--pos", "12.3,64.7,-30.2");
    }

    @BeforeEach
    void newGame() throws IOException {
        client.method_1507(null);
        MemoStorage.getMemos().clear();
        MemoPadConfig.get().tutorialDone = true;
        MemoPadConfig.get().defaultColorTheme = 0;
        Path memopad = gameDir.resolve("memopad");
        if (Files.exists(memopad)) {
            try (Stream<Path> files = Files.walk(memopad)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    protected static void frame() {
        client.tick();
        client.render();
    }

    protected static void key(int key) {
        client.onKey(key, 0, GLFW.GLFW_PRESS, 0);
        client.onKey(key, 0, GLFW.GLFW_RELEASE, 0);
        frame();
    }

    /** A key with a modifier held, such as Ctrl+N. */
    protected static void key(int modifier, int key) {
        client.onKey(modifier, 0, GLFW.GLFW_PRESS, 0);
        key(key);
        client.onKey(modifier, 0, GLFW.GLFW_RELEASE, 0);
    }

    protected static void ctrl(int key) { key(GLFW.GLFW_KEY_LEFT_CONTROL, key); }

    protected static void type(String text) {
        text.codePoints().forEach(client::onChar);
        frame();
    }

    protected static void click(int x, int y) {
        client.onCursorPos(x, y);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        frame();
    }

    protected static void ctrlClick(int x, int y) {
        client.onKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        click(x, y);
        client.onKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
    }

    protected static void drag(int x1, int y1, int x2, int y2) {
        client.onCursorPos(x1, y1);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        client.onCursorPos((x1 + x2) / 2.0, (y1 + y2) / 2.0);
        client.onCursorPos(x2, y2);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        frame();
    }

    protected static void scroll(int x, int y, double amount) {
        client.onCursorPos(x, y);
        client.onScroll(amount);
        frame();
    }

    /** M in the world, then waits out the board's 180 ms opening animation. */
    protected static void openBoard() throws InterruptedException {
        key(GLFW.GLFW_KEY_M);
        Thread.sleep(200);
    }

    protected static String memosJson() throws IOException {
        Path world = gameDir.resolve("memopad").resolve("worlds").resolve(MemoStorage.getCurrentWorldId());
        return Files.readString(world.resolve("memos.json"));
    }
}
