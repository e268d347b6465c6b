/*
 * Holds one memo's position, size, text and display settings as public mutable fields, and gives
 * every new instance a random UUID as its id. The constructor supplies the defaults, so every memo
 * starts with the configured default color theme.
 */
package com.torrolio.memopad;

import java.util.UUID;

public class MemoData {
    public String id;
    public String title;
    public String text;
    public int x, y;
    public int width, height;
    public boolean pinned;
    public boolean autoHeight;
    public int colorTheme;  // MemoColors インデックス or CUSTOM(-1)
    public int customColor; // カスタムカラーのシードRGB
    public float fontSize;  // フォント倍率
    public float opacity;   // 不透明度 1.0=完全不透明

    public MemoData() {
        this.id = UUID.randomUUID().toString();
        this.title = "";
        this.text = "";
        this.x = 20;
        this.y = 20;
        this.width = 220;
        this.height = 120;
        this.pinned = false;
        this.autoHeight = true;
        // MemoPadConfig is read at construction time, so a memo built before MemoPadConfig.load()
        // gets theme 0.
        this.colorTheme = MemoPadConfig.get().defaultColorTheme;
        this.customColor = 0x4A9ACC;
        this.fontSize = 1.0f;
        this.opacity = 1.0f;
    }

    public MemoData(int x, int y) {
        this();
        this.x = x;
        this.y = y;
    }
}
