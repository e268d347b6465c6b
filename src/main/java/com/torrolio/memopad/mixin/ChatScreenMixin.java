/*
 * Injects at the start of the chat screen's method_25402 so that a Ctrl + left click over the chat
 * area becomes a new memo. It cancels the original handling only when a memo was created; every
 * other click falls through unchanged.
 */
package com.torrolio.memopad.mixin;

import com.torrolio.memopad.ChatMessageHistory;
import com.torrolio.memopad.MemoData;
import com.torrolio.memopad.MemoStorage;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * チャット画面（ChatScreen）でマウスクリックを検知し、
 * クリックした位置のチャットメッセージをメモとして生成する。
 *
 * ── 処理の流れ ────────────────────────────────────────────────────────────
 * 1. Ctrl + 左クリック を検知（チャット画面内）
 * 2. クリック位置（Y座標）から何行目のメッセージかを逆算
 * 3. ChatMessageHistory から実テキストを取得
 * 4. MemoStorage に新規メモを追加
 * 5. アクションバーに「メモ化しました」を表示
 *
 * ── 座標逆算 ─────────────────────────────────────────────────────────────
 * チャットは画面下部から上へ積み重なる。
 *   message_bottom_y = screenHeight - 40  （入力ボックス上端）
 *   line_height      = round(fontHeight * chatScale（設定値）)
 *   lines_from_bottom = floor((message_bottom_y - clickY) / line_height)
 */
@Mixin(class_408.class)
public class ChatScreenMixin {

    @Inject(
        method = "method_25402",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onMouseClicked(double mouseX, double mouseY, int button,
                                CallbackInfoReturnable<Boolean> callbackInfo) {
        // Only a left button press with the modifier held proceeds; any other click is left to the
        // chat screen.
        if (button != 0 || !class_437.method_25441()) return;

        class_310 client = class_310.method_1551();
        int screenH     = client.method_22683().method_4502();
        int fontHeight  = client.field_1772.field_2000; // MC標準フォント高さ（スケール前）
        double scale    = client.field_1690.method_42554().method_41753();
        // Clamped to 1 so the division below never hits zero; for example, with a 9-pixel font and
        // a scale of 0.05, 0.45 rounds to 0 and becomes 1.
        int lineHeight  = Math.max(1, (int) Math.round(fontHeight * scale));

        // チャット表示範囲：入力ボックス付近から上へ200px
        int chatBottom  = screenH - 40;
        // Only the 200-pixel band above chatBottom counts; with screenH = 240 that band is y = 0
        // to 200.
        if (mouseY > chatBottom || mouseY < chatBottom - 200) return;

        int linesFromBottom = (int)((chatBottom - mouseY) / lineHeight);

        // ChatMessageHistory から対応テキストを取得
        String text = ChatMessageHistory.get(linesFromBottom);
        // When there is no stored text for that line, the click falls through and no memo is made.
        if (text == null || text.isBlank()) return;

        // メモ生成（オフセットを変えて重なりを防ぐ）
        int idx = MemoStorage.getMemos().size();
        // New memos step 22 pixels down and right per existing memo, cycling every 8; for example,
        // 10 memos give 10 % 8 = 2, so the memo lands at (74, 88).
        MemoData memo = new MemoData(30 + (idx % 8) * 22, 44 + (idx % 8) * 22);
        memo.title      = "💬 Chat";
        memo.text       = text;
        memo.colorTheme = 6; // チャット用の色テーマ
        MemoStorage.addMemo(memo);

        // フィードバック
        if (client.field_1724 != null) {
            // Text longer than 24 characters is cut to its first 24 plus an ellipsis.
            String preview = text.length() > 24 ? text.substring(0, 24) + "…" : text;
            client.field_1724.method_7353(
                class_2561.method_43470("§b💬 メモ化しました  §7\"" + preview + "\""), true);
        }

        // Reports the click as handled and stops the chat screen's own handling from running.
        callbackInfo.setReturnValue(true);
        callbackInfo.cancel();
    }
}
