/*
 * Shows a five-page tutorial as a centred 392×268 panel. Each instance draws one page from PAGES.
 * The back and next buttons replace the screen with a new instance for the neighbouring page,
 * passing a slide direction. The constructor clamps the page and records the open time, which
 * rendering turns into an eased horizontal offset for the title and body. Finishing, from the skip
 * button or the last page's done button, sets tutorialDone in MemoPadConfig, saves it and opens a
 * MemoScreen.
 */
package com.torrolio.memopad.screen;

import com.torrolio.memopad.MemoPadConfig;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * チュートリアル画面（5ページ対応）
 * slideDir: 0=なし, -1=左から新ページが来る, +1=右から新ページが来る
 */
public class TutorialScreen extends class_437 {

    private static final int BOX_W  = 392;
    private static final int BOX_H  = 268;
    private static final int PAD    = 16;
    private static final int HDR_H  = 44;
    /**
     * Slide length in milliseconds; progress reaches 1 after 180 ms and stays there because
     * easeOutCubic caps t at 1.
     */
    private static final float SLIDE_MS = 180f;

    private final int  slideDir;
    private final long openTime;
    private final int  page;

    /**
     * One opaque ARGB colour per page, indexed by page, so it must have at least as many entries
     * as PAGES.
     */
    private static final int[] ACCENTS = {
        0xFF5577FF, 0xFF22BBAA, 0xFFFF9933, 0xFF33BB55, 0xFFAA44EE
    };

    // 各ページのコンテンツ（先頭行=タイトル、以降=本文）
    private static final String[][] PAGES = {
        { // Page 1
            "MemoPad へようこそ！",
            "§7M §fキーでメモパッドを開閉",
            "§7Ctrl+N §fで新規メモを作成",
            "§7Ctrl+W §fでフォーカス中のメモを閉じる",
            "§7ESC / M §fで画面を閉じる",
            "§7Alt+M §fで現在地の座標メモを即作成",
        },
        { // Page 2
            "メモの操作",
            "§7ヘッダーをドラッグ §fでメモを移動",
            "§7ヘッダーをダブルクリック §fでタイトル編集",
            "§7本文エリアをクリック §fして文字を入力",
            "§7右下隅をドラッグ §fでリサイズ",
            "§7★ピン §f= HUD に常時表示",
            "§7S/M/L §fでフォントサイズ変更",
            "§7●ボタン / スクロール §fで色・透明度変更",
        },
        { // Page 3
            "Markdown 書式",
            "§7# 見出し1   ## 見出し2   ### 見出し3",
            "",
            "§7**太字**  §f→  §lbold§r",
            "§7*斜体*  §f→  §oitalic§r",
            "§7~~打ち消し~~  §f→  §m打ち消し§r",
            "",
            "§7- / *  §fでリストアイテム",
        },
        { // Page 4
            "チェックリスト",
            "§7[ ] §f未完了タスク",
            "§7[x] §f完了タスク",
            "",
            "§fチェックボックスの §7□ §fをクリックで切替",
        },
        { // Page 5
            "エクスポート / インポート / ワールド別保存",
            "§eエクスポート §f(.txt) §7→ §fmemopad/exports/",
            "§eインポート §f(.txt) §7→ §fmemopad/import.txt を置く",
            "",
            "§eワールド別保存 §f:",
            "§fワールド / サーバーごとにメモが切り替わります",
        },
    };

    public TutorialScreen() { this(0, 0); }

    public TutorialScreen(int page) { this(page, 0); }

    public TutorialScreen(int page, int dir) {
        super(class_2561.method_43470("MemoPad チュートリアル"));
        // Out-of-range pages are clamped into 0..4, e.g. -1 becomes 0 and 9 becomes 4, so
        // PAGES[page] and ACCENTS[page] stay in bounds.
        this.page     = Math.max(0, Math.min(page, PAGES.length - 1));
        this.slideDir = dir;
        // Start time for the slide; every page change builds a new screen, so the animation
        // restarts on each page.
        this.openTime = System.currentTimeMillis();
    }

    @Override
    protected void method_25426() {
        // Uses the same centring as rendering so the buttons land inside the drawn box; the button
        // row sits 26 px above its bottom edge.
        int bx = (this.field_22789 - BOX_W) / 2;
        int by = (this.field_22790 - BOX_H) / 2;
        int btnY = by + BOX_H - 26;

        method_37063(class_4185.method_46430(class_2561.method_43470("スキップ"), b -> finish())
            .method_46434(bx + PAD, btnY, 76, 20).method_46431());

        class_4185 back = method_37063(
            class_4185.method_46430(class_2561.method_43470("◀ 戻る"), b -> {
                // Direction -1 makes the previous page start 392 px to the left and slide right
                // into place.
                if (field_22787 != null) field_22787.method_1507(new TutorialScreen(page - 1, -1));
            }).method_46434(bx + BOX_W / 2 - 84, btnY, 72, 20).method_46431());
        // Disabled on the first page, so this button never requests page -1.
        back.field_22763 = page > 0;

        // On the last page the right button finishes instead of advancing.
        boolean last = page == PAGES.length - 1;
        method_37063(
            class_4185.method_46430(class_2561.method_43470(last ? "完了 ✓" : "次へ ▶"), b -> {
                if (field_22787 == null) return;
                if (last) finish();
                else field_22787.method_1507(new TutorialScreen(page + 1, 1));
            }).method_46434(bx + BOX_W / 2 + 12, btnY, 72, 20).method_46431());
    }

    private void finish() {
        // The flag is saved before the screen switch, so it persists even when field_22787 is null
        // and no MemoScreen opens.
        MemoPadConfig.get().tutorialDone = true;
        MemoPadConfig.save();
        if (field_22787 != null) field_22787.method_1507(new MemoScreen());
    }

    // ── カラーヘルパー ────────────────────────────────────────────────────
    private int acc()         { return ACCENTS[page]; }
    /**
     * Replaces the accent's alpha with a, e.g. a=0x40 on 0xFF5577FF gives 0x405577FF; a must fit
     * in 8 bits or it spills into other bits.
     */
    private int accA(int a)   { return (ACCENTS[page] & 0x00FFFFFF) | (a << 24); }

    /**
     * Interpolates each ARGB channel separately and truncates, e.g. t=0.5 from 0xFF0A0A1C to
     * 0xFF101026 gives 0xFF0D0D21.
     */
    private static int lerpC(int a, int b, float t) {
        int aa=(a>>24)&0xFF, ar=(a>>16)&0xFF, ag=(a>>8)&0xFF, ab=a&0xFF;
        int ba=(b>>24)&0xFF, br=(b>>16)&0xFF, bg=(b>>8)&0xFF, bb=b&0xFF;
        return ((int)(aa+(ba-aa)*t)<<24)|((int)(ar+(br-ar)*t)<<16)|((int)(ag+(bg-ag)*t)<<8)|(int)(ab+(bb-ab)*t);
    }

    /**
     * Returns 1-(1-t)^3, so motion is fastest at the start; t=0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) { return 1f - (float)Math.pow(1f - Math.min(1f, t), 3); }

    // ── 描画 ──────────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The panel dims the whole screen itself because method_25420 is overridden to draw
        // nothing.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xB2000000);

        int bx = (field_22789  - BOX_W) / 2;
        int by = (field_22790 - BOX_H) / 2;
        class_327 textRenderer = field_22787.field_1772;
        class_4587 matrices = ctx.method_51448();

        // ドロップシャドウ（3 レイヤー）
        ctx.method_25294(bx+8, by+9,  bx+BOX_W+8, by+BOX_H+9,  0x1A000000);
        ctx.method_25294(bx+5, by+6,  bx+BOX_W+5, by+BOX_H+6,  0x28000000);
        ctx.method_25294(bx+3, by+4,  bx+BOX_W+3, by+BOX_H+4,  0x3A000000);

        // 本体背景（縦グラデーション）
        for (int row = 0; row < BOX_H; row++)
            ctx.method_25294(bx, by+row, bx+BOX_W, by+row+1, lerpC(0xFF0A0A1C, 0xFF101026, (float)row / BOX_H));

        // ヘッダー帯
        for (int row = 0; row < HDR_H; row++)
            ctx.method_25294(bx, by+row, bx+BOX_W, by+row+1, lerpC(0xFF161636, 0xFF0C0C24, (float)row / HDR_H));

        // ヘッダーアクセントライン（2 px）
        ctx.method_25294(bx, by+HDR_H-1, bx+BOX_W, by+HDR_H,   acc());
        ctx.method_25294(bx, by+HDR_H,   bx+BOX_W, by+HDR_H+1, accA(0x40));

        // 外枠
        ctx.method_49601(bx, by, BOX_W, BOX_H, accA(0x60));

        // 左上ハイライト
        ctx.method_25294(bx+1, by+1, bx+BOX_W-1, by+2, 0x18FFFFFF);
        ctx.method_25294(bx+1, by+2, bx+2,       by+HDR_H, 0x0CFFFFFF);

        // ページ遷移アニメーション
        float prog  = easeOutCubic((System.currentTimeMillis() - openTime) / SLIDE_MS);
        // At open prog is 0, so the content is shifted a full box width in the slide direction; at
        // 90 ms prog is 0.875 and the offset is 49 px; with dir 0 it never moves.
        int   slideOff = (int)((1f - prog) * BOX_W * slideDir);

        // Clips drawing to the box interior so the sliding content is cut off at the edges; this
        // and the pushes are undone by the pop and call after the body list.
        ctx.method_44379(bx+1, by+1, bx+BOX_W-1, by+BOX_H-1);
        matrices.method_22903();
        matrices.method_46416(slideOff, 0, 0);

        // ── ヘッダー タイトル（1.35倍拡大）──────────────────────────
        float TS = 1.35f;
        String titleStr = PAGES[page][0];
        // Width and height are scaled by TS by hand because the text is drawn at the origin under
        // a scaled matrix, and centring needs the scaled size.
        int titleVW = (int)(textRenderer.method_1727(titleStr) * TS);
        int titleX  = bx + (BOX_W - titleVW) / 2;
        int titleY  = by + (HDR_H - (int)(textRenderer.field_2000 * TS)) / 2;
        matrices.method_22903();
        matrices.method_46416(titleX, titleY, 0);
        matrices.method_22905(TS, TS, 1f);
        ctx.method_51433(textRenderer, titleStr, 0, 0, 0xFFDDDDFF, false);
        matrices.method_22909();

        // ── 本文リスト ────────────────────────────────────────────────
        int cy = by + HDR_H + PAD;
        int badgeX = bx + PAD;
        int textX  = bx + PAD + 8;

        for (int i = 1; i < PAGES[page].length; i++) {
            String line = PAGES[page][i];
            // Empty strings are 4 px spacers with no badge; other lines advance by the font height
            // plus 5.
            if (line.isEmpty()) { cy += 4; continue; }
            // バッジ（縦バー）
            ctx.method_25294(badgeX, cy+2, badgeX+4, cy+textRenderer.field_2000-1, acc());
            ctx.method_51433(textRenderer, line, textX, cy, 0xFFE8E8FF, false);
            cy += textRenderer.field_2000 + 5;
        }

        // Ending the translation and clipping here keeps the dots and page number fixed while the
        // content slides.
        matrices.method_22909();
        ctx.method_44380();

        // ── ページドット ──────────────────────────────────────────────
        int nPages = PAGES.length;
        int dotY   = by + BOX_H - 40;
        int totalDotW = 0;
        for (int i = 0; i < nPages; i++)
            totalDotW += (i == page ? 14 : 6) + (i < nPages-1 ? 5 : 0);
        int dotX = bx + (BOX_W - totalDotW) / 2;
        for (int i = 0; i < nPages; i++) {
            if (i == page) {
                ctx.method_25294(dotX, dotY, dotX+14, dotY+6, acc());
                dotX += 14;
            } else {
                ctx.method_25294(dotX, dotY, dotX+6, dotY+6, 0xFF222240);
                ctx.method_49601(dotX, dotY, 6, 6, 0xFF38385A);
                dotX += 6;
            }
            if (i < nPages-1) dotX += 5;
        }

        // ── ページ番号テキスト ────────────────────────────────────────
        String pn = (page+1) + " / " + nPages;
        // Right-aligned at the padding edge and vertically centred on the 6 px dot row.
        ctx.method_51433(textRenderer, pn, bx+BOX_W-PAD-textRenderer.method_1727(pn), dotY+(6-textRenderer.field_2000)/2,
            0xFF383858, false);

        // Called last so whatever the superclass draws lands on top of the panel.
        super.method_25394(ctx, mx, my, delta);
    }

    /** 背景描画をスキップ */
    @Override public void method_25420(class_332 ctx) {}


    @Override
    public boolean method_25421() { return true; }
}
