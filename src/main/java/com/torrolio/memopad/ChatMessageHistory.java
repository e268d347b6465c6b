/*
 * Keeps a newest-first list of chat text, shared statically by every caller and capped at 300
 * entries. add inserts at the front and trims the oldest entry, and get reads an entry by its
 * distance from the newest.
 */
package com.torrolio.memopad;

import java.util.ArrayList;
import java.util.List;

/**
 * チャットログの履歴。
 * 最新メッセージが index 0 になり、最大 300 件まで保持する。
 */
public final class ChatMessageHistory {

    private static final int MAX = 300;

    private static final List<String> lines = new ArrayList<>();

    /**
     * テキストを履歴の先頭（index 0 = 最新）に追加する。
     * 上限を超えた場合は末尾（最古）を削除する。
     */
    public static void add(String text) {
        lines.add(0, text);
        // Each insert adds one entry, so the list exceeds MAX by at most one, and removing the
        // single last (oldest) entry restores the cap.
        if (lines.size() > MAX) lines.remove(lines.size() - 1);
    }

    /**
     * 指定インデックスのテキストを返す（0 = 最新、fromBottom スタイル）。
     * 範囲外の場合は null を返す。
     */
    public static String get(int lineFromBottom) {
        if (lineFromBottom < 0 || lineFromBottom >= lines.size()) return null;
        return lines.get(lineFromBottom);
    }

    public static int size() {
        return lines.size();
    }

    private ChatMessageHistory() {}
}
