/*
 * Keeps the in-memory memo list and persists it with Gson as pretty-printed JSON. Without a world
 * id it uses memopad/memos.json; with one it uses memopad/worlds/<id>/memos.json. setWorld saves
 * under the old id before it switches and reloads. addMemo and removeMemo save after each change,
 * but code that edits memos through getMemos() must call save() itself.
 */
package com.torrolio.memopad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class MemoStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static String currentWorldId = null;
    private static List<MemoData> memos = new ArrayList<>();

    private static Path base() {
        return FabricLoader.getInstance().getGameDir().resolve("memopad");
    }

    private static Path savePath() {
        if (currentWorldId == null) return base().resolve("memos.json");
        return base().resolve("worlds").resolve(currentWorldId).resolve("memos.json");
    }

    public static void setWorld(String worldId) {
        // Saving before the id changes writes the current list to the old world's file; once the
        // id changes, save() targets the new path.
        save();
        // For example, "sp_a:b c" becomes "sp_a_b_c". Leading and trailing underscores are
        // trimmed, so "?x?" becomes "x".
        currentWorldId = worldId == null ? null : sanitize(worldId);
        load();
    }

    public static String getCurrentWorldId() { return currentWorldId; }

    private static String sanitize(String s) {
        return s.replaceAll("[\\\\/:*?\"<>|]+", "_")
                .replaceAll("\\s+", "_")
                .replaceAll("^_+|_+$", "");
    }

    /**
     * Returns the live list rather than a copy. load() replaces it, so a reference held across a
     * world switch goes stale.
     */
    public static List<MemoData> getMemos() { return memos; }

    public static void addMemo(MemoData memo) {
        memos.add(memo);
        save();
    }

    public static void removeMemo(MemoData memo) {
        // MemoData does not override equals, so this removes that exact object, not a different
        // memo with the same fields.
        memos.remove(memo);
        save();
    }

    public static void save() {
        try {
            Path p = savePath();
            Files.createDirectories(p.getParent());
            try (Writer w = new FileWriter(p.toFile())) {
                GSON.toJson(memos, w);
            }
        } catch (IOException ignored) {}
    }

    public static void load() {
        Path p = savePath();
        if (!Files.exists(p)) {
            memos = new ArrayList<>();
            return;
        }
        try (Reader r = new FileReader(p.toFile())) {
            Type type = new TypeToken<List<MemoData>>() {}.getType();
            List<MemoData> loaded = GSON.fromJson(r, type);
            // An empty file makes Gson return null, which becomes an empty list.
            memos = loaded != null ? loaded : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            // An unreadable or malformed file is moved aside to memos.json.bak, so the next save
            // does not overwrite the stored memos.
            memos = new ArrayList<>();
            try { Files.move(p, p.resolveSibling("memos.json.bak"), StandardCopyOption.REPLACE_EXISTING); }
            catch (IOException ignored) {}
        }
    }
}
