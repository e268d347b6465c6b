/*
 * Settings screen for the default memo colour theme. It lays out one swatch per theme in a grid of
 * COLS columns and previews the swatch under the mouse, or the saved default, as a small mock memo
 * with the theme name beneath it. Clicking a swatch writes that theme to MemoPadConfig and saves
 * at once. The Apply control copies the saved default onto every stored memo and raises a
 * confirmation line. Drawing and click handling each recompute the same grid geometry, so the two
 * must change together.
 */
package com.torrolio.memopad.config;

import com.torrolio.memopad.MemoColors;
import com.torrolio.memopad.MemoPadConfig;
import com.torrolio.memopad.MemoStorage;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 設定画面。デフォルト色テーマ選択 + プレビュー + 既存メモへの反映。
 */
public class MemoPadConfigScreen extends class_437 {

    /**
     * Screen handed back to when this one closes; kept from construction.
     */
    private final class_437 parent;

    // レイアウト定数
    private static final int SWATCH  = 28;   // カラー見本の正方形サイズ
    private static final int GAP     = 6;    // 見本の間隔（行・列）
    private static final int COLS    = 5;    // 列数

    // プレビュー用ミニメモのサイズ
    private static final int PREV_W  = 190;
    /**
     * Height of the preview's header band: the grip, close mark and timestamp sit inside it, and
     * the body text starts 6 pixels below it.
     */
    private static final int PREV_HEADER = 28;
    private static final int PREV_H  = 110;

    /**
     * Recomputed on every draw, so the value set in the constructor only matters until the first
     * frame.
     */
    private int previewTheme;       // 現在マウスオーバー中のテーマ（プレビュー用）
    /**
     * Set by applyToAll and cleared at the start of every mouse click, so the confirmation stays
     * up until the next click.
     */
    private boolean applyConfirm = false;

    public MemoPadConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.memopad.config"));
        this.parent = parent;
        previewTheme = MemoPadConfig.get().defaultColorTheme;
    }

    @Override
    protected void method_25426() {
        // Done
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 34, 96, 20).method_46431());

        // Apply to All Memos
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Apply to All Memos"),
                b -> applyToAll()
        ).method_46434(field_22789 / 2 - 100, field_22790 - 34, 100, 20).method_46431());
    }

    /**
     * Uses the default as it is stored in MemoPadConfig at the moment of the call, so a swatch
     * must be clicked first for a new colour to spread to the memos.
     */
    private void applyToAll() {
        int color = MemoPadConfig.get().defaultColorTheme;
        MemoStorage.getMemos().forEach(m -> m.colorTheme = color);
        MemoStorage.save();
        applyConfirm = true;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The background is drawn first so every later fill lands on top of it.
        method_25420(ctx);
        class_327 tr = field_22793;

        // ── タイトル ────────────────────────────────────────────────────────
        ctx.method_27534(tr, field_22785, field_22789 / 2, 14, 0xFFFFFF);

        // ── カラーグリッド ───────────────────────────────────────────────────
        int gridW  = COLS * SWATCH + (COLS - 1) * GAP;
        // The grid is centred on the screen. Example: 5 * 28 + 4 * 6 = 164 pixels wide.
        int gridX  = field_22789 / 2 - gridW / 2;
        // Top of the grid; method_25402 repeats this value and the layout below so hit-testing
        // lines up with what is drawn.
        int gridY  = 34;

        // "Dark" / "Light" ラベル
        ctx.method_27535(tr, class_2561.method_43470("Dark"),
                gridX - tr.method_1727("Dark") - 6, gridY + (SWATCH - tr.field_2000) / 2, 0xAAAAAA);
        // The Light label sits one row lower, so the layout treats the first row as dark themes
        // and the second as light ones.
        ctx.method_27535(tr, class_2561.method_43470("Light"),
                gridX - tr.method_1727("Light") - 6, gridY + SWATCH + GAP + (SWATCH - tr.field_2000) / 2, 0xAAAAAA);

        // マウスオーバー判定
        int hovered = -1;
        // Hit-test pass: if no swatch is under the mouse, hovered stays -1 and the preview falls
        // back to the saved default.
        for (int i = 0; i < MemoColors.THEME_COUNT; i++) {
            int col = i % COLS;
            int row = i / COLS;
            // Swatch i sits at column i % COLS and row i / COLS; for example, i = 7 gives column
            // 2, row 1, so sx = gridX + 68 and sy = gridY + 34.
            int sx = gridX + col * (SWATCH + GAP);
            int sy = gridY + row * (SWATCH + GAP);
            if (mx >= sx && mx < sx + SWATCH && my >= sy && my < sy + SWATCH) hovered = i;
        }
        previewTheme = hovered >= 0 ? hovered : MemoPadConfig.get().defaultColorTheme;

        for (int i = 0; i < MemoColors.THEME_COUNT; i++) {
            int col = i % COLS;
            int row = i / COLS;
            int sx = gridX + col * (SWATCH + GAP);
            int sy = gridY + row * (SWATCH + GAP);
            drawSwatch(ctx, tr, i, sx, sy, mx, my);
        }

        // ── プレビュー minimeメモ ────────────────────────────────────────────
        int px = field_22789 / 2 - PREV_W / 2;
        // The preview starts 16 pixels below a two-row grid: 34 + 2 * 28 + 6 + 16 = 112.
        int py = gridY + SWATCH * 2 + GAP + 16;
        drawPreview(ctx, tr, previewTheme, px, py);

        // プレビューカプセルラベル
        ctx.method_27534(tr,
                class_2561.method_43470(MemoColors.NAMES[previewTheme]),
                field_22789 / 2, py + PREV_H + 5, MemoColors.get(previewTheme, MemoColors.ACCENT));

        // ── 適用確認メッセージ ───────────────────────────────────────────────
        if (applyConfirm) {
            // Drawn 22 pixels above the two controls, which sit at field_22790 - 34.
            ctx.method_27534(tr,
                    class_2561.method_43470("✓ Applied to all memos!"),
                    field_22789 / 2, field_22790 - 56, 0x88FF88);
        }

        // Called last, so anything the superclass draws lies over the grid and preview.
        super.method_25394(ctx, mx, my, delta);
    }

    /**
     * The body half is OR-ed with 0xFF000000 so it is always fully opaque; the border marks the
     * selected theme white, a hovered one light grey, and any other one dark.
     */
    private void drawSwatch(class_332 ctx, class_327 tr, int theme,
                             int sx, int sy, int mx, int my) {
        // 影
        ctx.method_25294(sx + 2, sy + 2, sx + SWATCH + 2, sy + SWATCH + 2, 0x55000000);
        // 上半分（ヘッダー色）
        ctx.method_25294(sx, sy, sx + SWATCH, sy + SWATCH / 2, MemoColors.THEMES[theme][MemoColors.HEADER_BG]);
        // 下半分（本体背景色）
        ctx.method_25294(sx, sy + SWATCH / 2, sx + SWATCH, sy + SWATCH,
                MemoColors.THEMES[theme][MemoColors.BODY_BG] | 0xFF000000);
        // アクセントライン
        ctx.method_25294(sx + 5, sy + 4, sx + SWATCH - 5, sy + SWATCH / 2 - 1,
                MemoColors.THEMES[theme][MemoColors.ACCENT]);

        boolean sel     = MemoPadConfig.get().defaultColorTheme == theme;
        boolean hover   = mx >= sx && mx < sx + SWATCH && my >= sy && my < sy + SWATCH;
        // Selection wins over hover, so the chosen swatch stays white even while it is under the
        // mouse.
        int borderCol   = sel ? 0xFFFFFFFF : hover ? 0xFFCCCCCC : 0xFF505060;
        ctx.method_49601(sx, sy, SWATCH, SWATCH, borderCol);

        // 選択チェック
        if (sel)
            ctx.method_27534(tr, class_2561.method_43470("✓"),
                    sx + SWATCH / 2, sy + SWATCH / 2 + 1,
                    MemoColors.get(theme, MemoColors.TEXT_BODY));
    }

    /**
     * ct indexes MemoColors; this uses its header, body, border, title, body text and accent colours.
     */
    private void drawPreview(class_332 ctx, class_327 tr,
                              int ct, int px, int py) {
        int w = PREV_W, h = PREV_H;
        // On light themes the divider, grip and resize handle use dark translucent overlays; on
        // dark themes they use white ones.
        boolean light = MemoColors.isLight(ct);

        // 影
        ctx.method_25294(px + 3, py + 3, px + w + 3, py + h + 3, 0x55000000);
        // 本体
        ctx.method_25294(px, py, px + w, py + h, MemoColors.get(ct, MemoColors.BODY_BG));
        // ヘッダー
        ctx.method_25294(px, py, px + w, py + PREV_HEADER, MemoColors.get(ct, MemoColors.HEADER_BG));
        // One-pixel divider along the bottom edge of the header.
        ctx.method_25294(px, py + PREV_HEADER - 1, px + w, py + PREV_HEADER,
                light ? 0x50000000 : 0x50FFFFFF);
        // 外枠
        ctx.method_49601(px, py, w, h, MemoColors.get(ct, MemoColors.BORDER));
        // グリップ
        int gc = light ? 0x60000000 : 0x60FFFFFF;
        int gcy = py + PREV_HEADER / 2;
        // Two columns of three 2-by-2 dots at 4-pixel spacing, centred on the header's middle row.
        for (int i = -1; i <= 1; i++) {
            ctx.method_25294(px + 3,  gcy + i * 4, px + 5,  gcy + i * 4 + 2, gc);
            ctx.method_25294(px + 7,  gcy + i * 4, px + 9,  gcy + i * 4 + 2, gc);
        }
        // ✕ボタン
        ctx.method_25294(px + w - 7, py + 2, px + w - 2, py + 7, MemoColors.get(ct, MemoColors.ACCENT));
        // タイムスタンプ
        ctx.method_51433(tr, "14:30", px + 20,
                py + (PREV_HEADER - tr.field_2000) / 2, MemoColors.get(ct, MemoColors.TEXT_TITLE), false);
        // 本文
        int ty = py + PREV_HEADER + 6;
        // Sample lines are 2 pixels apart, and the loop stops before a line would come within 4
        // pixels of the bottom. With a 9-pixel font they start at py + 34, 45 and 56, all inside
        // the 110-pixel height.
        for (String t : new String[]{"X: 128  Y: 64  Z: -256", "Hello, MemoPad!", "Modern & colorful ✨"}) {
            if (ty + tr.field_2000 > py + h - 4) break;
            ctx.method_51433(tr, t, px + 6, ty, MemoColors.get(ct, MemoColors.TEXT_BODY), false);
            ty += tr.field_2000 + 2;
        }
        // リサイズハンドル
        int rc = light ? 0xAA888880 : 0xFF606070;
        // Three strips on the same row all end at px + w - 1 and start 3, 6 and 9 pixels from the
        // right edge, so they overlap into one line.
        for (int i = 1; i <= 3; i++)
            ctx.method_25294(px + w - i * 3, py + h - 2, px + w - 1, py + h - 1, rc);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        applyConfirm = false;
        // Same geometry as the draw method: a click with sx <= mx < sx + SWATCH, and the same test
        // on y, selects that theme.
        int gridW = COLS * SWATCH + (COLS - 1) * GAP;
        int gridX = field_22789 / 2 - gridW / 2;
        int gridY = 34;
        for (int i = 0; i < MemoColors.THEME_COUNT; i++) {
            int col = i % COLS;
            int row = i / COLS;
            int sx  = gridX + col * (SWATCH + GAP);
            int sy  = gridY + row * (SWATCH + GAP);
            if (mx >= sx && mx < sx + SWATCH && my >= sy && my < sy + SWATCH) {
                // The choice is saved at once and the click is consumed, so it does not reach the
                // superclass.
                MemoPadConfig.get().defaultColorTheme = i;
                MemoPadConfig.save();
                return true;
            }
        }
        // Clicks outside every swatch go on to the superclass handling.
        return super.method_25402(mx, my, button);
    }

    /**
     * Saves the config once more and returns to the parent stored at construction; the Done
     * control calls this.
     */
    @Override public void method_25419() {
        MemoPadConfig.save();
        assert field_22787 != null;
        field_22787.method_1507(parent);
    }
}
