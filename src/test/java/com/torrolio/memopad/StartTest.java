/*
 * Starts a client in its own temporary game folder with config.json and a global memos.json
 * already written, then checks what the start and the world join did with them: the default theme
 * for new memos, the world id, the global file, the tutorial on the first M, and the memo list
 * after disconnecting.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolio.memopad.screen.TutorialScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The host loads the mod from its fabric.mod.json and calls onInitializeClient. */
class StartTest {

    @Test
    void startLoadsConfigAndMemosAndRegistersKeyTickAndConnectionEvents(@TempDir Path gameDir) throws Exception {
        Path memopad = Files.createDirectories(gameDir.resolve("memopad"));
        Files.writeString(memopad.resolve("config.json"), "{\"defaultColorTheme\": 4}");
        Files.writeString(memopad.resolve("memos.json"), "[{\"title\": \"Kept\"}]");

        class_310 client = Main.start("--gameDir", gameDir.toString(), "--quickPlaySingleplayer", "Start World");

        assertEquals(4, new MemoData().colorTheme);
        // After the sp_ prefix, the world name's space becomes an underscore.
        assertEquals("sp_Start_World", MemoStorage.getCurrentWorldId());
        // Joining saved the loaded global memos before switching, so they are still there.
        assertTrue(Files.readString(memopad.resolve("memos.json")).contains("Kept"));

        client.onKey(GLFW.GLFW_KEY_M, 0, GLFW.GLFW_PRESS, 0);
        client.onKey(GLFW.GLFW_KEY_M, 0, GLFW.GLFW_RELEASE, 0);
        client.tick();
        // The written config sets no tutorialDone, and M opens the tutorial rather than the board.
        assertInstanceOf(TutorialScreen.class, client.field_1755);

        client.disconnect();
        // After leaving the world, the current list is the global one again, with Kept first.
        assertEquals("Kept", MemoStorage.getMemos().get(0).title);
    }
}
