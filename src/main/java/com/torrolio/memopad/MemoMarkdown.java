/*
 * Turns one line of Markdown-style text into Minecraft § formatting codes. Separately, it strips
 * both § codes and Markdown marks so a line's width can be measured. Checkbox lines are only
 * detected and split, and processInline leaves them unchanged.
 */
package com.torrolio.memopad;

/**
 * Minecraft のカラーコード（§）を使った Markdown 風インライン記法プロセッサ。
 */
public final class MemoMarkdown {

    /** チェックボックス行の状態を返す（0: なし, 1: 未チェック, 2: チェック済み） */
    public static int checkboxState(String line) {
        // The two-space form "[  ] " also counts as unchecked; checkboxContent strips its five
        // characters rather than four.
        if (line.startsWith("[ ] ") || line.startsWith("[  ] ")) return 1;
        if (line.startsWith("[x] ") || line.startsWith("[X] ")) return 2;
        return 0;
    }

    /** チェックボックスを除いたテキスト内容を取り出す */
    public static String checkboxContent(String line) {
        if (line.length() >= 4 && (line.startsWith("[ ] ") || line.startsWith("[x] ") || line.startsWith("[X] "))) {
            return line.substring(4);
        }
        if (line.startsWith("[  ] ")) return line.substring(5);
        return line;
    }

    /** §コードとMarkdown記号をすべて除去して純テキストにする（幅計測用）*/
    public static String stripAllForWidth(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A § and the character after it are dropped together, so "§lHi" becomes "Hi". A lone
            // § at the very end of the text is kept.
            if (c == '§' && i + 1 < text.length()) { i++; continue; }
            sb.append(c);
        }
        text = sb.toString();
        // Markdown記号を除去
        // 見出し記号（先頭のみ）
        text = text.replaceAll("^#{1,3} ", "");
        // リストマーカー
        text = text.replaceAll("^[-*] ", "• ");
        // チェックボックス
        text = text.replaceAll("^\\[[ xX]\\] ", "  ");
        // 太字・取り消し線
        text = text.replace("**", "").replace("~~", "");
        // イタリック（残った * を除去）
        text = text.replaceAll("(?<!\\*)\\*(?!\\*)", "");
        return text;
    }

    /**
     * 1行の Markdown テキストを §カラーコード付きのインライン形式に変換する。
     * チェックボックス行は元テキストをそのまま返す。
     *
     * 対応記法:
     *   - # / ## / ### 見出し
     *   - - / * リスト
     *   - **太字**  →  §l
     *   - *イタリック*  →  §o
     *   - ~~取り消し線~~  →  §m
     */
    public static String processInline(String rawLine) {
        if (checkboxState(rawLine) != 0) return rawLine;

        String prefix = "";
        String content = rawLine;

        // Each heading test requires the trailing space, so "#Title" stays plain text. Only the
        // first matching prefix applies to a line.
        if (rawLine.startsWith("# "))        { prefix = "§l§6"; content = rawLine.substring(2); }
        else if (rawLine.startsWith("## "))  { prefix = "§l§e"; content = rawLine.substring(3); }
        else if (rawLine.startsWith("### ")) { prefix = "§l";   content = rawLine.substring(4); }
        else if (rawLine.startsWith("- ") || rawLine.startsWith("* ")) {
            prefix = "§7 •§r "; content = rawLine.substring(2);
        }

        // Bold runs first, so "**" pairs are consumed before the single-star italic pattern, whose
        // lookarounds skip any star next to another star. For example, "**a** *b*" becomes "§la§r
        // §ob§r".
        content = content.replaceAll("\\*\\*(.+?)\\*\\*", "§l$1§r");
        content = content.replaceAll("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)", "§o$1§r");
        content = content.replaceAll("~~(.+?)~~", "§m$1§r");

        // When a prefix was added, the closing §r resets the heading or list styling at the end of
        // the line; plain lines get no trailing code.
        return prefix + content + (prefix.isEmpty() ? "" : "§r");
    }

    private MemoMarkdown() {}
}
