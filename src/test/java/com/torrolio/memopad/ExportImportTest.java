/*
 * Fills the board with a coordinate memo and a titled memo of two paragraphs, exports them, copies
 * the export to memopad/import.txt and imports it, checking that the copies are appended with the
 * same titles and texts. A second test feeds MemoExporter.importFrom hand-written files to show
 * how it splits on [MEMO] lines.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The board's export and import buttons. */
class ExportImportTest extends Player {

    @Test
    void anExportedFileImportsTheSameTitlesAndTextsAndAMissingFileIsReported() throws Exception {
        openBoard();
        click(COORD_X, BUTTON_Y);
        click(ADD_X, BUTTON_Y);
        type("eggs");
        key(GLFW.GLFW_KEY_ENTER);
        key(GLFW.GLFW_KEY_ENTER);
        type("milk");
        key(GLFW.GLFW_KEY_ESCAPE);
        // The second memo is at (54, 68), so y 75 is on its header; two quick clicks there edit
        // its title.
        click(150, 75);
        click(150, 75);
        type("Shop");
        key(GLFW.GLFW_KEY_ESCAPE);

        click(EXPORT_X, BUTTON_Y);
        Path export;
        try (Stream<Path> files = Files.list(gameDir.resolve("memopad/exports"))) {
            // Player.newGame empties memopad before each test, so the only file listed is this
            // export.
            export = files.findFirst().orElseThrow();
        }
        assertTrue(export.getFileName().toString().matches("memo_\\d{8}_\\d{6}\\.txt"), export.toString());
        Path importFile = gameDir.resolve("memopad/import.txt");
        // Import reads the fixed path memopad/import.txt.
        Files.copy(export, importFile);
        click(IMPORT_X, BUTTON_Y);
        List<MemoData> memos = MemoStorage.getMemos();
        // The two memos plus their two imported copies, appended in the same order.
        assertEquals(4, memos.size());
        assertEquals("Shop", memos.get(1).title);
        assertEquals("eggs\n\nmilk", memos.get(1).text);
        for (int i = 0; i < 2; i++) {
            assertEquals(memos.get(i).title, memos.get(i + 2).title);
            assertEquals(memos.get(i).text, memos.get(i + 2).text);
        }
        assertTrue(client.actionBar.getString().contains("2"));

        Files.delete(importFile);
        click(IMPORT_X, BUTTON_Y);
        assertEquals(4, memos.size());
        assertTrue(client.actionBar.getString().contains("import.txt"));
    }

    @Test
    void textBeforeTheFirstMemoTagIsNoMemo() throws Exception {
        Path file = Files.writeString(gameDir.resolve("notes.txt"), "# MemoPad Export\n\nhello\n");
        assertTrue(MemoExporter.importFrom(file).isEmpty());
        // The intro line is dropped and the last [MEMO] with nothing after it makes no memo; the
        // title comes from the Title: line, the body from after the blank line.
        Files.writeString(file, "intro\n[MEMO]\nTitle: A\n\nbody\n[MEMO]\n");
        List<MemoData> memos = MemoExporter.importFrom(file);
        assertEquals(1, memos.size());
        assertEquals(List.of("A", "body"), List.of(memos.get(0).title, memos.get(0).text));
    }
}
