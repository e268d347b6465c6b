/*
 * Supplies ARGB palettes for memo rendering: ten fixed themes, each a row of nine colors addressed
 * by the index constants, plus a custom mode that computes a row from one seed color. get chooses
 * the row and returns one entry from it, and unknown theme numbers fall back to theme 0. isLight
 * reports whether a theme number is treated as a light theme.
 */
package com.torrolio.memopad;

public final class MemoColors {

    // 各テーマ: [headerBg, bodyBg, border, borderFocus, borderPin, textTitle, textBody, accent, selection]
    // テーマ 0〜4: ダーク系, 5〜9: ライト系
    public static final int[][] THEMES = {
            // 0: Dark
            { 0xFF1E1E2E, 0xFF12121C, 0xFF484860,  0xFF6898C8,  0xFF3870A0, 0xFFCCCCDD, 0xFFE0E0F0, 0xFF6898C8,  0x5040608A },
            // 1: Dark Blue
            { 0xFF0D253F, 0xFF08182C, 0xFF2A5A88,  0xFF4A9ACC,  0xFF205888, 0xFFB8D8F4, 0xFFD0ECF8, 0xFF5AA8D8,  0x50305880 },
            // 2: Dark Green
            { 0xFF0D3020, 0xFF081C14, 0xFF247A44,  0xFF44B868,  0xFF1A6A38, 0xFFB0E8C4, 0xFFCCF0D8, 0xFF44B868,  0x50207840 },
            // 3: Dark Pink
            { 0xFF3A0E20, 0xFF280A14, 0xFF883050,  0xFFCC5078,  0xFF782040, 0xFFF4B8CC, 0xFFF8D0DC, 0xFFCC5078,  0x50882848 },
            // 4: Dark Yellow
            { 0xFF382808, 0xFF241A06, 0xFF8A6818,  0xFFCA9828,  0xFF7A5810, 0xFFEED898, 0xFFF5ECC0, 0xFFCA9828,  0x50806010 },
            // ライトテーマ
            // 5: White
            { 0xFFCCCCC4, 0xFFF5F5EE, 0xFF999990,  0xFF4A7FB5,  0xFF4A90B5, 0xFF1A1A1A, 0xFF222222, 0xFF4A7FB5,  0x404080C0 },
            // 6: Sky Blue
            { 0xFF5EA8D0, 0xFFB8E0F8, 0xFF4A88B0,  0xFF2060A0,  0xFF307098, 0xFF051828, 0xFF0A2038, 0xFF2060A0,  0x402858A0 },
            // 7: Mint Green
            { 0xFF4A9868, 0xFFA8E8C0, 0xFF3A7850,  0xFF1A5838,  0xFF286848, 0xFF051810, 0xFF0A2018, 0xFF1A5838,  0x401A5830 },
            // 8: Soft Pink
            { 0xFFD06888, 0xFFF8C8D8, 0xFFB05070,  0xFF882048,  0xFF983058, 0xFF280818, 0xFF350A1A, 0xFF882048,  0x40901830 },
            // 9: Warm Yellow
            { 0xFFD0A020, 0xFFF8ECA0, 0xFFB08818,  0xFF806010,  0xFF906818, 0xFF281008, 0xFF381808, 0xFF806010,  0x40785010 },
    };

    /**
     * Parallel to THEMES, so NAMES[i] labels THEMES[i]; adding a theme needs a new row in THEMES
     * and a new entry here.
     */
    public static final String[] NAMES = {
            "Dark", "Dark Blue", "Dark Green", "Dark Pink", "Dark Yellow",
            "White", "Sky Blue", "Mint Green", "Soft Pink", "Warm Yellow"
    };

    public static final int THEME_COUNT = THEMES.length;

    // インデックス定数
    public static final int HEADER_BG   = 0;
    public static final int BODY_BG     = 1;
    public static final int BORDER      = 2;
    public static final int BORDER_FOCUS = 3;
    public static final int BORDER_PIN  = 4;
    public static final int TEXT_TITLE  = 5;
    public static final int TEXT_BODY   = 6;
    public static final int ACCENT      = 7;
    public static final int SELECTION   = 8;

    /**
     * -1 lies outside the 0–9 range of fixed themes, so it can never select one of the THEMES rows
     * by accident.
     */
    public static final int CUSTOM = -1;

    /**
     * colorIdx must be 0–8, one of the index constants above, or the array access throws. Unknown
     * theme numbers fall back to theme 0. CUSTOM builds a new array on every call.
     */
    public static int get(int theme, int colorIdx, int customBase) {
        if (theme == CUSTOM) {
            return deriveTheme(customBase)[colorIdx];
        }
        int idx = (theme >= 0 && theme < THEMES.length) ? theme : 0;
        return THEMES[idx][colorIdx];
    }

    /**
     * The default seed matches MemoData's customColor default. Only its low 24 bits matter,
     * because deriveTheme masks off the alpha byte.
     */
    public static int get(int theme, int colorIdx) {
        return get(theme, colorIdx, 0xFF4A9ACC);
    }

    /** base をアクセントカラーとして 9 要素の配列を自動生成する */
    public static int[] deriveTheme(int base) {
        int r = (base >> 16) & 0xFF;
        int g = (base >>  8) & 0xFF;
        int b =  base        & 0xFF;

        // Weighted brightness in 0..1 decides the text color. For example, seed 0x4A9ACC gives
        // r=74, g=154, b=204 and a lum of about 0.53. That is above 0.42, so the text becomes
        // 0xFF1A1A1A.
        float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;

        // The header is the seed darkened to 58% and truncated, so 74, 154, 204 become 42, 89,
        // 118. The body is lifted toward white as 22% of each channel plus 215, clamped to 255,
        // which gives 231, 248, 255.
        int hR = (int)(r * 0.58f), hG = (int)(g * 0.58f), hB = (int)(b * 0.58f);
        int bR = Math.min(255, (int)(r * 0.22f + 215f));
        int bG = Math.min(255, (int)(g * 0.22f + 215f));
        int bB = Math.min(255, (int)(b * 0.22f + 215f));

        int text = (lum > 0.42f) ? 0xFF1A1A1A : 0xFFEEEEEE;

        int header  = 0xFF000000 | (hR << 16) | (hG << 8) | hB;
        int body    = 0xFF000000 | (bR << 16) | (bG << 8) | bB;
        int accent  = 0xFF000000 | (base & 0xFFFFFF);

        // The border reuses the header color. Both the focus and pin borders use the seed, as does
        // the accent. The selection entry is a fixed value that does not depend on the seed.
        return new int[]{ header, body, accent, header, accent, text, text, accent, 0x4060A0FF };
    }

    /** 現在のテーマが明るいか判定 */
    public static boolean isLight(int theme) {
        // A custom palette counts as light whatever its seed; of the fixed themes, numbers 5 and
        // up are the light rows.
        if (theme == CUSTOM) return true;
        return theme >= 5;
    }

    private MemoColors() {}
}
