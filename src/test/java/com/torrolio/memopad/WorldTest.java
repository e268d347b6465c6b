/*
 * Moves the client between a singleplayer world, the main menu and a server, and checks which
 * memos.json each memo lands in and which list MemoStorage holds after each move.
 */
package com.torrolio.memopad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Each singleplayer world and server has its own memos.json. */
class WorldTest extends Player {

    /**
     * The two Escapes drop the new memo's focus and close the board; the caller looks for the
     * returned id in the world's file.
     */
    private static String newMemoOnTheBoard() throws Exception {
        openBoard();
        click(ADD_X, BUTTON_Y);
        key(GLFW.GLFW_KEY_ESCAPE);
        key(GLFW.GLFW_KEY_ESCAPE);
        return MemoStorage.getMemos().get(0).id;
    }

    /** Escape opens the game menu; its second button is Disconnect. */
    private static void leave() {
        key(GLFW.GLFW_KEY_ESCAPE);
        click(427, 154);
    }

    @Test
    void worldsAndServersKeepTheirOwnMemosAndLeavingReturnsToTheGlobalFile() throws Exception {
        Path memopad = gameDir.resolve("memopad");
        String inWorld = newMemoOnTheBoard();
        assertTrue(Files.readString(memopad.resolve("worlds/sp_Test_World/memos.json")).contains(inWorld));
        // Written while still in the world, so the Global memo can only show up if leaving reads
        // this file.
        Files.writeString(memopad.resolve("memos.json"), "[{\"title\": \"Global\"}]");

        leave();
        assertNull(client.field_1724);
        assertNull(MemoStorage.getCurrentWorldId());
        assertEquals("Global", MemoStorage.getMemos().get(0).title);

        // Host and port give mp_My_Server_25565: the space and the colon both become underscores.
        client.join(null, "My Server:25565", 0, 64, 0);
        assertEquals("mp_My_Server_25565", MemoStorage.getCurrentWorldId());
        String onServer = newMemoOnTheBoard();
        assertTrue(Files.readString(memopad.resolve("worlds/mp_My_Server_25565/memos.json")).contains(onServer));
        leave();

        client.join("Test World", null, 0, 64, 0);
        assertEquals(inWorld, MemoStorage.getMemos().get(0).id);
        // Only the world's own memo comes back; the server's memo stays in the server's file.
        assertEquals(1, MemoStorage.getMemos().size());
    }
}
