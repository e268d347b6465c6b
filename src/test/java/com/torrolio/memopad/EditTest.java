/*
 * Types into a new memo through Player's key and character helpers and checks memo.text and
 * memo.title after each step: cursor keys, selection, clipboard, undo and the title editor. Two
 * more tests check where a click lands at font size 0.75 and how wrapping and the memo's automatic
 * height treat a trailing newline.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolio.memopad.screen.MemoWidget;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Editing a memo's body and title. The new memo lies at (30, 44), 220 x 120, focused. */
class EditTest extends Player {

    @Test
    void typingEditingKeysSelectionClipboardUndoAndTitle() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        MemoData memo = MemoStorage.getMemos().get(0);
        type("hello");
        // From "hello" with the cursor at 5, two Lefts put it at 3; Backspace removes the l at
        // index 2, and Delete the l now after the cursor, leaving "heo".
        key(GLFW.GLFW_KEY_LEFT);
        key(GLFW.GLFW_KEY_LEFT);
        key(GLFW.GLFW_KEY_BACKSPACE);
        key(GLFW.GLFW_KEY_DELETE);
        assertEquals("heo", memo.text);
        key(GLFW.GLFW_KEY_HOME);
        type("> ");
        key(GLFW.GLFW_KEY_END);
        key(GLFW.GLFW_KEY_ENTER);
        type("x");
        assertEquals("> heo\nx", memo.text);

        // Selects the x just typed; typing y replaces the selection, and Ctrl+Z brings the x back.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT);
        ctrl(GLFW.GLFW_KEY_C);
        assertEquals("x", client.field_1774.method_1460());
        type("y");
        assertEquals("> heo\ny", memo.text);
        ctrl(GLFW.GLFW_KEY_Z);
        assertEquals("> heo\nx", memo.text);
        ctrl(GLFW.GLFW_KEY_A);
        ctrl(GLFW.GLFW_KEY_X);
        assertEquals("", memo.text);
        // Ctrl+X put the whole text on the clipboard, so two pastes give it twice.
        ctrl(GLFW.GLFW_KEY_V);
        ctrl(GLFW.GLFW_KEY_V);
        assertEquals("> heo\nx> heo\nx", memo.text);

        key(GLFW.GLFW_KEY_ESCAPE);
        // Two quick header clicks open the title editor; Enter ends it and sends typing to the end
        // of the body, as the trailing ! shows.
        click(100, 50);
        click(100, 50);
        type("Shop");
        key(GLFW.GLFW_KEY_ENTER);
        type("!");
        key(GLFW.GLFW_KEY_ESCAPE);
        assertEquals("Shop", memo.title);
        assertEquals("> heo\nx> heo\nx!", memo.text);
        assertTrue(memosJson().contains("\"title\": \"Shop\""));
    }

    @Test
    void aClickOnALowLineAtFontSizeSLandsOnThatLine() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        MemoData memo = MemoStorage.getMemos().get(0);
        click(214, 54);
        click(214, 54);
        assertEquals(0.75f, memo.fontSize);
        for (int i = 0; i < 13; i++) {
            if (i > 0) key(GLFW.GLFW_KEY_ENTER);
            type("l" + i);
        }
        // Line 12 is drawn from y = 44 + 20 + 5 + 12 * 11 * 0.75 = 168.
        click(150, 171);
        // The ! lands after l12, not l11, so the click's y was mapped with the scaled line height
        // of 11 * 0.75 = 8.25.
        type("!");
        assertTrue(memo.text.endsWith("l11\nl12!"), memo.text);
    }

    @Test
    void enterAtTheEndGivesOneEmptyLastLineAndAutoHeightGrowsByOneLine() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        // Shrinks the memo from its lower right corner to its minimum size; the wrap checks below
        // use width 70.
        drag(245, 160, 0, 0);
        MemoData memo = MemoStorage.getMemos().get(0);
        click(50, 80);
        type("a");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals("a\n", memo.text);
        assertEquals(2, MemoWidget.wrap(client.field_1772, memo.text, 70).size());
        assertEquals(3, MemoWidget.wrap(client.field_1772, "a\n\n", 70).size());
        // Header, 5 pixels above and below, and two lines of 11: the memo grew to fit "a" and the
        // empty line after it.
        assertEquals(MemoWidget.HEADER_H + 5 + 2 * 11 + 5, memo.height);
    }
}
