/*
 * Client entry point that loads the config and the stored memos, registers the memo key and hooks
 * the tick, HUD and connection events. On each tick it detects a fresh Alt+M press and drops a
 * memo at the player's coordinates. It also opens the tutorial or the memo screen when openKey
 * fires without Alt held. Joining a world switches MemoStorage to a per-world file named after the
 * level or server, and disconnecting switches it back to the global file.
 */
package com.torrolio.memopad;

import com.torrolio.memopad.hud.MemoHudRenderer;
import com.torrolio.memopad.screen.MemoScreen;
import com.torrolio.memopad.screen.TutorialScreen;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_642;

import org.lwjgl.glfw.GLFW;

public class MemoPadMod implements ClientModInitializer {
    public static final String MOD_ID = "memopad";

    private static class_304 openKey;
    /**
     * Remembers that Alt+M was already down on the previous tick, so holding the keys for many
     * ticks creates only one memo.
     */
    private static boolean altMWasPressed = false;

    @Override
    public void onInitializeClient() {
        // The config is loaded first because MemoStorage.load() builds MemoData objects, and their
        // constructor reads the default theme from MemoPadConfig.
        MemoPadConfig.load();
        MemoStorage.load();

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.memopad.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                "category.memopad"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing in the tick runs until client.field_1724 is set; createCoordMemo depends on
            // it too.
            if (client.field_1724 == null) return;
            long win = client.method_22683().method_4490();

            // Alt+M で座標付きメモを瞬時作成（1回押し = 1件）
            boolean altHeld = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                           || GLFW.glfwGetKey(win, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
            // Keys are polled directly through GLFW, so the check sees their physical state on
            // every tick.
            boolean mDown = GLFW.glfwGetKey(win, GLFW.GLFW_KEY_M) == GLFW.GLFW_PRESS;
            if (altHeld && mDown) {
                if (!altMWasPressed) {
                    altMWasPressed = true;
                    createCoordMemo(client);
                }
            } else {
                altMWasPressed = false;
            }

            // Alt を押している間は画面を開かない
            while (openKey.method_1436()) {
                // With Alt held, the loop keeps calling method_1436() but opens nothing. The
                // binding defaults to M, so Alt+M would otherwise open a screen as well as
                // creating a memo.
                if (altHeld) continue;
                // A screen opens only while client.field_1755 is null. The tutorial takes the
                // place of the memo screen until tutorialDone is set.
                if (client.field_1755 == null) {
                    if (!MemoPadConfig.get().tutorialDone) {
                        client.method_1507(new TutorialScreen());
                    } else {
                        client.method_1507(new MemoScreen());
                    }
                }
            }
        });

        HudRenderCallback.EVENT.register(MemoHudRenderer::render);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            String worldId;
            // When method_1496() is true and method_1576() exists, the id is built from the level
            // name. Otherwise it uses si.field_3761, or "unknown" if method_1558() returns null.
            // MemoStorage then sanitizes the id, so "sp_My World" becomes "sp_My_World".
            if (client.method_1496() && client.method_1576() != null) {
                String levelName = client.method_1576()
                        .method_27728().method_150();
                worldId = "sp_" + levelName;
            } else {
                class_642 si = client.method_1558();
                worldId = "mp_" + (si != null ? si.field_3761 : "unknown");
            }
            MemoStorage.setWorld(worldId);
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // null sends storage back to the global memos.json, after the world's memos have been
            // saved.
            MemoStorage.setWorld(null);
        });
    }

    /**
     * 現在の座標でメモを一件即時作成し、アクションバーに通知する。
     */
    public static void createCoordMemo(class_310 client) {
        if (client.field_1724 == null) return;
        double px = client.field_1724.method_23317();
        double py = client.field_1724.method_23318();
        double pz = client.field_1724.method_23321();
        LocalDateTime now = LocalDateTime.now();
        String title = now.format(DateTimeFormatter.ofPattern("HH:mm"));
        // %.0f rounds each coordinate, so an X of 12.6 is shown as 13.
        String text = String.format("X: %.0f  Y: %.0f  Z: %.0f", px, py, pz);
        int idx = MemoStorage.getMemos().size();
        // Offsets cycle through eight diagonal steps of 22 units. With 9 memos already present,
        // idx % 8 = 1 and the memo lands at (52, 62); with 8 present, it wraps back to (30, 40).
        int ox = (idx % 8) * 22;
        int oy = (idx % 8) * 22;
        MemoData memo = new MemoData(30 + ox, 40 + oy);
        memo.title = title;
        memo.text = text;
        memo.autoHeight = true;
        // addMemo writes the file at once, so the new memo is stored without any further call.
        MemoStorage.addMemo(memo);
        client.field_1724.method_7353(
                class_2561.method_43470("§a✓ 座標メモを作成しました  §e" + title + "  §7" + text), true);
    }
}
