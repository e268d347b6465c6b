/*
 * Opens the mod's settings from the game menu with one memo already saved, hovers and clicks a
 * theme swatch and applies it to all memos, then checks the config file, the existing memo,
 * memos.json, the screen returned to and the theme of a memo made afterwards.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolio.memopad.config.MemoPadConfigScreen;

import java.nio.file.Files;

import net.minecraft.class_433;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Mod Menu's settings, from the game menu. Swatch 6 is centred at (393, 82); the preview's
 * body shows at (340, 180); Apply to All Memos at (377, 456).
 */
class SettingsTest extends Player {

    @Test
    void pickTheDefaultThemeApplyItToAllAndReturnToTheParent() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        MemoData old = MemoStorage.getMemos().get(0);
        key(GLFW.GLFW_KEY_ESCAPE);
        // The first Escape drops the memo's focus, the second closes the board; the next one opens
        // the game menu.
        key(GLFW.GLFW_KEY_ESCAPE);

        key(GLFW.GLFW_KEY_ESCAPE);
        click(427, 130);
        assertInstanceOf(MemoPadConfigScreen.class, client.field_1755);
        client.onCursorPos(393, 82);
        int body = MemoColors.THEMES[6][MemoColors.BODY_BG] & 0xFFFFFF;
        // Only the cursor has moved, so the preview follows the hover before any click.
        assertEquals(body, client.render().getRGB(340, 180) & 0xFFFFFF, "hover previews the theme");
        click(393, 82);
        assertTrue(Files.readString(gameDir.resolve("memopad/config.json")).contains("\"defaultColorTheme\": 6"));
        click(377, 456);
        assertEquals(6, old.colorTheme);
        assertTrue(memosJson().contains("\"colorTheme\": 6"));
        key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(class_433.class, client.field_1755);

        key(GLFW.GLFW_KEY_ESCAPE);
        openBoard();
        ctrl(GLFW.GLFW_KEY_N);
        // Index 1: the new memo follows the old one and takes the saved default, theme 6.
        assertEquals(6, MemoStorage.getMemos().get(1).colorTheme);
    }
}
