/*
 * Draws every pinned memo over the game view while no screen is open and the HUD is shown, passing
 * each memo's stored position and size to MemoWidget.renderHud.
 */
package com.torrolio.memopad.hud;

import com.torrolio.memopad.MemoData;
import com.torrolio.memopad.MemoStorage;
import com.torrolio.memopad.screen.MemoWidget;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * ゲーム内HUDオーバーレイ。
 * Pin済みメモを画面を開いていない間表示し続ける。
 */
public class MemoHudRenderer {

    public static void render(class_332 ctx, float tickDelta) {
        class_310 client = class_310.method_1551();
        // HUD非表示中・画面表示中は非表示
        if (client.field_1690.field_1842) return;
        if (client.field_1755 != null) return;

        class_327 tr = client.field_1772;
        for (MemoData memo : MemoStorage.getMemos()) {
            if (!memo.pinned) continue;
            renderPinned(ctx, tr, memo);
        }
    }

    private static void renderPinned(class_332 ctx, class_327 tr, MemoData memo) {
        // MemoWidgetはscreen非依存でレンダリングロジックを共有
        MemoWidget widget = new MemoWidget(memo);
        widget.renderHud(ctx, memo.x, memo.y, memo.width, memo.height, tr);
    }
}
