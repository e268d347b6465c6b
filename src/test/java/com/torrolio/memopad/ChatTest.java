/*
 * Checks the chat side of the mod: a sent line turned into a memo by Ctrl+click in the chat
 * screen, and the history the chat mixin fills. Method-name order puts ctrlClick... before
 * history... because c sorts before h.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

/**
 * Ctrl + left click on a chat line in the chat screen. Row 0 lies just above y 440 (480 - 40).
 * The history is the game's own, so the test that fills it runs last (by name).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ChatTest extends Player {

    @Test
    void ctrlClickOnAChatLineMakesAChatMemoAndOtherClicksMakeNone() throws Exception {
        key(GLFW.GLFW_KEY_T);
        type("buy torches");
        key(GLFW.GLFW_KEY_ENTER);
        key(GLFW.GLFW_KEY_T);
        List<MemoData> memos = MemoStorage.getMemos();
        // Row 0 at y 436 holds the line just sent.
        click(50, 436);
        ctrlClick(50, 400);
        assertTrue(memos.isEmpty(), "a click without Ctrl, or on a row with no line, makes no memo");

        ctrlClick(50, 436);
        assertEquals(1, memos.size());
        MemoData memo = memos.get(0);
        // The memo's text is the line as shown, sender in angle brackets; chat memos get theme 6.
        assertEquals(List.of("💬 Chat", "<Player> buy torches"), List.of(memo.title, memo.text));
        assertEquals(6, memo.colorTheme);
        assertTrue(client.actionBar.getString().contains("buy torches"));
        assertTrue(memosJson().contains("buy torches"));
    }

    @Test
    void historyKeepsTheNewest300Lines() {
        for (int i = 1; i <= 301; i++) client.chatHud.method_44811(class_2561.method_43470("line " + i), null, null);
        assertEquals(300, ChatMessageHistory.size());
        assertEquals(List.of("line 301", "line 2"), List.of(ChatMessageHistory.get(0), ChatMessageHistory.get(299)));
    }
}
