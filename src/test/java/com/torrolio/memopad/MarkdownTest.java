/*
 * Checks MemoMarkdown twice over: on screen, by typing into a memo, clicking its checkbox and
 * reading colours from a rendered frame, and directly, by comparing processInline's section-code
 * output and the checkbox helpers' results.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Markdown and checklists in a memo's body (the memo at (30, 44), its body from y 69). */
class MarkdownTest extends Player {

    @Test
    void headingsAndColoursAreDrawnAndACheckboxClickToggles() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        MemoData memo = MemoStorage.getMemos().get(0);
        type("[ ] task");
        // (38, 73) is at the left end of the first body line, where the checkbox is drawn; each
        // click flips [ ] and [x].
        click(38, 73);
        assertEquals("[x] task", memo.text);
        click(38, 73);
        assertEquals("[ ] task", memo.text);

        key(GLFW.GLFW_KEY_END);
        key(GLFW.GLFW_KEY_ENTER);
        type("# Head");
        key(GLFW.GLFW_KEY_ENTER);
        type("§cred");
        BufferedImage frame = client.render();
        Set<Integer> colours = new HashSet<>();
        // Collects every colour, alpha masked off, across the memo's width and the first 41 body
        // rows.
        for (int x = 30; x < 250; x++) for (int y = 69; y < 110; y++) colours.add(frame.getRGB(x, y) & 0xFFFFFF);
        assertTrue(colours.contains(0xFFAA00), "the heading is gold");
        assertTrue(colours.contains(0xFF5555), "§c is red");
        assertTrue(memosJson().contains("§cred"));
    }

    @Test
    void markdownBecomesSectionCodesAndCheckboxStates() {
        assertEquals("§l§6Title§r", MemoMarkdown.processInline("# Title"));
        assertEquals("§l§eSub§r", MemoMarkdown.processInline("## Sub"));
        assertEquals("§lSmall§r", MemoMarkdown.processInline("### Small"));
        assertEquals("§7 •§r item§r", MemoMarkdown.processInline("* item"));
        assertEquals("§la§r §ob§r §mc§r", MemoMarkdown.processInline("**a** *b* ~~c~~"));
        // A checkbox line comes back unchanged, bold markers and all.
        assertEquals("[x] **done**", MemoMarkdown.processInline("[x] **done**"));
        // 1 for an unticked box, 2 for one ticked with x or X, 0 for "[]a", which has no space
        // inside the brackets.
        assertEquals(List.of(1, 2, 2, 0), Stream.of("[ ] a", "[x] a", "[X] a", "[]a")
                .map(MemoMarkdown::checkboxState).toList());
        assertEquals("done", MemoMarkdown.checkboxContent("[X] done"));
    }
}
