package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start with a malformed config.json and a truncated memos.json, as an interrupted save leaves it. */
class StartWithBrokenFilesTest {

    @Test
    void startKeepsTheDefaultsAndMovesTheUnreadableMemosAside(@TempDir Path gameDir) throws Exception {
        Path memopad = Files.createDirectories(gameDir.resolve("memopad"));
        Files.writeString(memopad.resolve("config.json"), "{\"defaultColorTheme\": 4,");
        String truncated = "[{\"title\": \"Kept\", \"text\": \"abc";
        Files.writeString(memopad.resolve("memos.json"), truncated);

        Main.start("--gameDir", gameDir.toString(), "--quickPlaySingleplayer", "Start World");

        assertEquals(0, new MemoData().colorTheme);
        assertEquals("sp_Start_World", MemoStorage.getCurrentWorldId());
        // Joining saved the empty global list; the stored memos are kept beside it.
        assertEquals(truncated, Files.readString(memopad.resolve("memos.json.bak")));
    }
}
