/*
 * Drives the board through Player's helpers and then checks the shared memo list, the current
 * world's memos.json and, in one test, pixels of a rendered frame. Each new memo cascades 24
 * pixels right and down from the one before, so the second memo's header buttons sit 24 further
 * along than those in the class comment. Some tests pause 400 ms between header clicks so that two
 * clicks are not taken as a double click.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolio.memopad.screen.MemoScreen;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The memo board (854 x 480): opening, new and coordinate memos, moving, deleting, selecting, look
 * and pins. The first memo lies at (30, 44), 220 x 120; its header buttons (centres, y 54): colour
 * 200, font 214, pin 228, close 242.
 */
class BoardTest extends Player {
    /**
     * The tests read this after each action, so they count on MemoStorage.getMemos returning the
     * very list the board edits, which Player.newGame clears before each test.
     */
    private final List<MemoData> memos = MemoStorage.getMemos();

    @Test
    void mOrEscapeClosesTheBoardAndSaves() throws Exception {
        openBoard();
        assertInstanceOf(MemoScreen.class, client.field_1755);
        key(GLFW.GLFW_KEY_M);
        assertNull(client.field_1755);

        openBoard();
        ctrl(GLFW.GLFW_KEY_N);
        key(GLFW.GLFW_KEY_M);
        key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(MemoScreen.class, client.field_1755, "M and Escape first drop the memo's focus");
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
        // The new memo's id in memos.json shows the board's contents were written by the time it
        // closed.
        assertTrue(memosJson().contains(MemoStorage.getMemos().get(0).id));
    }

    @Test
    void addButtonAndCtrlNMakeCascadingSavedMemos() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        ctrl(GLFW.GLFW_KEY_N);
        assertEquals(2, memos.size());
        // The button and Ctrl+N cascade alike: (30, 44), then (54, 68).
        assertEquals(List.of(30, 44, 54, 68), List.of(memos.get(0).x, memos.get(0).y, memos.get(1).x, memos.get(1).y));
        assertTrue(memosJson().contains(memos.get(1).id));
    }

    @Test
    void coordinateButtonMakesAMemoOfThePlayersPosition() throws Exception {
        openBoard();
        click(COORD_X, BUTTON_Y);
        MemoData memo = memos.get(0);
        assertTrue(memo.title.matches("\\d\\d:\\d\\d"), memo.title);
        assertEquals("X: 12  Y: 65  Z: -30", memo.text);
        assertTrue(client.actionBar.getString().contains(memo.text));
        assertTrue(memosJson().contains(memo.text));
    }

    @Test
    void headerDragMovesAndCornerDragResizesDownToTheMinimum() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        // The header press moves the memo by the drag's (+100, +100), so (30, 44) becomes (130,
        // 144).
        drag(100, 50, 200, 150);
        MemoData memo = memos.get(0);
        assertEquals(List.of(130, 144), List.of(memo.x, memo.y));
        // The memo now ends at (350, 264), so (345, 259) is just inside its lower right corner;
        // dragging it to (0, 0) stops at the minimum.
        drag(345, 259, 0, 0);
        assertEquals(List.of(80, 50), List.of(memo.width, memo.height));
        assertTrue(memosJson().contains("\"width\": 80"));
    }

    @Test
    void closeButtonCtrlWAndDeleteOnTheSelection() throws Exception {
        openBoard();
        // Memos at (30, 44), (54, 68) and (78, 92); the last one made holds the focus, so Ctrl+W
        // removes it.
        for (int i = 0; i < 3; i++) click(ADD_X, BUTTON_Y);
        MemoData first = memos.get(0);
        ctrl(GLFW.GLFW_KEY_W);
        assertEquals(2, memos.size(), "Ctrl+W deletes the focused memo");
        // The first memo's close button (242, 54) moved 24 right and down.
        click(266, 78);
        assertEquals(List.of(first), memos, "the second memo's close button");
        ctrlClick(40, 50);
        key(GLFW.GLFW_KEY_DELETE);
        assertTrue(memos.isEmpty());
        assertFalse(memosJson().contains(first.id));
        ctrl(GLFW.GLFW_KEY_W);
        assertNull(client.field_1755, "with no memo focused Ctrl+W closes the board");
    }

    @Test
    void ctrlClickTogglesTheSelectionWhichMovesTogetherAndRubberBandSelects() throws Exception {
        openBoard();
        for (int i = 0; i < 3; i++) ctrl(GLFW.GLFW_KEY_N);
        key(GLFW.GLFW_KEY_ESCAPE);
        // The topmost memo under (150, 100) is the third, dragged 500 right to (578, 92); the next
        // drag takes the second by its header at y 75, to (354, 268).
        drag(150, 100, 650, 100);
        drag(150, 75, 450, 275);
        Thread.sleep(400); // two header clicks within 350 ms would edit the title
        // Picks first, third and second; the later Ctrl+click on the second takes it out again.
        ctrlClick(100, 50);
        ctrlClick(650, 100);
        ctrlClick(450, 275);
        Thread.sleep(400);
        ctrlClick(450, 275);
        Thread.sleep(400);
        // The first memo moves 10 down and carries the selected third along: 44 to 54 and 92 to
        // 102.
        drag(100, 50, 100, 60);
        assertEquals(List.of(54, 268, 102), memos.stream().map(m -> m.y).toList(), "the first and last move together");

        // The band spans x 340 to 840, y 200 to 300: it touches the second memo and the third
        // (down to y 222) but not the first, which ends at x 250.
        drag(840, 300, 340, 200);
        key(GLFW.GLFW_KEY_DELETE);
        assertEquals(1, memos.size());
        assertEquals(30, memos.get(0).x);
    }

    @Test
    void colourPickerOpacityWheelAndFontSize() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        MemoData memo = memos.get(0);
        click(200, 54);
        click(172, 96);
        assertEquals(6, memo.colorTheme);
        click(200, 54);
        click(192, 118);
        assertEquals(0.5f, memo.opacity, 0.001f);
        // Scrolling -2 lowers 0.5 to 0.4; the plus or minus 100 scrolls show the range is clamped
        // to 0.1 through 1.
        scroll(100, 100, -2);
        assertEquals(0.4f, memo.opacity, 0.001f);
        scroll(100, 100, -100);
        assertEquals(0.1f, memo.opacity, 0.001f);
        scroll(100, 100, 100);
        assertEquals(1f, memo.opacity, 0.001f);

        click(214, 54);
        assertEquals(1.25f, memo.fontSize);
        click(214, 54);
        assertEquals(0.75f, memo.fontSize);
        click(214, 54);
        assertEquals(1f, memo.fontSize);
        assertTrue(memosJson().contains("\"colorTheme\": 6"));
    }

    @Test
    void unknownThemeNumbersFallBackToTheFirstTheme() {
        // Theme numbers outside the table give theme 0; CUSTOM uses the given RGB with alpha 0xFF
        // in front.
        assertEquals(MemoColors.THEMES[0][MemoColors.BODY_BG], MemoColors.get(42, MemoColors.BODY_BG));
        assertEquals(MemoColors.THEMES[0][MemoColors.ACCENT], MemoColors.get(-7, MemoColors.ACCENT));
        assertEquals(0xFF123456, MemoColors.get(MemoColors.CUSTOM, MemoColors.ACCENT, 0x123456));
    }

    @Test
    void pinnedMemoStaysOnTheHudWhileNoScreenIsOpenAndHidesWithF1() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        click(228, 54);
        assertTrue(memos.get(0).pinned);
        key(GLFW.GLFW_KEY_ESCAPE);
        key(GLFW.GLFW_KEY_ESCAPE);
        int header = MemoColors.THEMES[0][MemoColors.HEADER_BG] & 0xFFFFFF;
        // (100, 55) lies in the memo's header; masking to 24 bits leaves alpha out of the
        // comparison.
        assertEquals(header, client.render().getRGB(100, 55) & 0xFFFFFF);
        key(GLFW.GLFW_KEY_T);
        assertFalse(header == (client.render().getRGB(100, 55) & 0xFFFFFF), "hidden while the chat screen is open");
        key(GLFW.GLFW_KEY_ESCAPE);
        key(GLFW.GLFW_KEY_F1);
        assertFalse(header == (client.render().getRGB(100, 55) & 0xFFFFFF), "hidden with the HUD");
    }
}
