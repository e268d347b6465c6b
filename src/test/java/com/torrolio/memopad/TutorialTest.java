/*
 * Runs the tutorial that M shows while tutorialDone is false: Back does nothing on page 1, Next
 * and Back move between pages, and Next on the last page or Skip opens the board and writes
 * tutorialDone to config.json.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolio.memopad.screen.MemoScreen;
import com.torrolio.memopad.screen.TutorialScreen;

import java.nio.file.Files;

import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The tutorial's five pages, then the board. Buttons of the 392 x 268 box centred in 854 x 480. */
class TutorialTest extends Player {
    /**
     * The box spans (231, 106) to (623, 374), so the buttons sit 16 above its bottom edge.
     */
    private static final int BUTTON_Y = 358, SKIP_X = 285, BACK_X = 379, NEXT_X = 475;

    /**
     * Runs after Player's newGame, which sets tutorialDone to true, and undoes that before
     * pressing M.
     */
    @BeforeEach
    void tutorialNotDone() {
        MemoPadConfig.get().tutorialDone = false;
        key(GLFW.GLFW_KEY_M);
    }

    @Test
    void nextAndBackThroughFivePagesThenFinishOpensTheBoard() throws Exception {
        class_437 first = client.field_1755;
        assertInstanceOf(TutorialScreen.class, first);
        click(BACK_X, BUTTON_Y);
        assertSame(first, client.field_1755, "back is inactive on page 1");
        click(NEXT_X, BUTTON_Y);
        // A different screen instance shows that Next moved to another page.
        assertNotSame(first, client.field_1755);
        click(BACK_X, BUTTON_Y);
        // The second Back lands on page 1 again and changes nothing.
        click(BACK_X, BUTTON_Y);
        assertInstanceOf(TutorialScreen.class, client.field_1755);
        for (int page = 1; page < 5; page++) click(NEXT_X, BUTTON_Y);
        assertInstanceOf(TutorialScreen.class, client.field_1755);
        // Page 5 is showing, but the flag stays false until the tutorial is finished.
        assertFalse(MemoPadConfig.get().tutorialDone);
        click(NEXT_X, BUTTON_Y);
        assertInstanceOf(MemoScreen.class, client.field_1755);
        assertTrue(Files.readString(gameDir.resolve("memopad/config.json")).contains("\"tutorialDone\": true"));
    }

    @Test
    void skipEndsTheTutorial() throws Exception {
        click(SKIP_X, BUTTON_Y);
        assertInstanceOf(MemoScreen.class, client.field_1755);
        assertTrue(Files.readString(gameDir.resolve("memopad/config.json")).contains("\"tutorialDone\": true"));
        client.method_1507(null);
        key(GLFW.GLFW_KEY_M);
        // With the flag saved, M now goes straight to the board.
        assertInstanceOf(MemoScreen.class, client.field_1755);
    }
}
