package com.torrolio.memopad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * メモのエクスポート / インポートユーティリティ。
 * フォーマット (.md):
 *   [MEMO]\n
 *   Title: <title>\n
 *   \n
 *   <body text>\n
 *   \n
 */
public final class MemoExporter {

    private static final String TAG = "[MEMO]";

    /** メモ一覧をテキストに変換してファイルへ書き出す */
    public static void export(List<MemoData> memos, Path path) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("# MemoPad Export\n\n");
        for (MemoData m : memos) {
            sb.append(TAG).append('\n');
            // Newlines become spaces so the Title stays on a single line.
            sb.append("Title: ").append(m.title.replace("\n", " ")).append('\n');
            sb.append('\n');
            sb.append(m.text);
            sb.append("\n\n");
        }
        // path must have a parent directory.
        Files.createDirectories(path.getParent());
        Files.writeString(path, sb.toString(), StandardCharsets.UTF_8);
    }

    /** ファイルからメモリストを復元する */
    public static List<MemoData> importFrom(Path path) throws IOException {
        String content = Files.readString(path, StandardCharsets.UTF_8);
        List<MemoData> result = new ArrayList<>();
        // Any "[MEMO]" inside a memo body also splits here, and the text after it becomes a
        // separate memo. The newline after each tag goes with it, so a block starts at its Title
        // line; the text before the first tag (the export heading) is no memo.
        String[] blocks = content.split("\\[MEMO\\]\n?");
        int xOff = 0;
        for (int i = 1; i < blocks.length; i++) {
            String block = blocks[i];
            if (block.isBlank()) continue;
            String title = "";
            StringBuilder body = new StringBuilder();
            boolean inHeader = true;
            // The -1 limit keeps trailing empty strings, so blank lines inside a body are
            // preserved. Trailing ones are removed by stripTrailing below.
            for (String line : block.split("\n", -1)) {
                if (inHeader && line.startsWith("Title: ")) {
                    title = line.substring(7).strip();
                } else if (inHeader && line.isBlank()) {
                    inHeader = false;
                } else if (!inHeader) {
                    if (body.length() > 0) body.append('\n');
                    body.append(line);
                }
            }
            String bodyStr = body.toString().stripTrailing();
            MemoData m = new MemoData(40 + xOff, 50 + xOff);
            m.title  = title;
            m.text   = bodyStr;
            m.autoHeight = true;
            result.add(m);
            // Offsets cycle through 0, 24, 48, 72, so every fifth imported memo lands back at (40,
            // 50).
            xOff = (xOff + 24) % 96;
        }
        return result;
    }

    private MemoExporter() {}
}
