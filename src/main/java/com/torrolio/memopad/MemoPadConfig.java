/*
 * Holds the mod's global settings in one shared instance. Gson reads that instance from, and
 * writes it as pretty-printed JSON to, memopad/config.json under the game directory.
 */
package com.torrolio.memopad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class MemoPadConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH =
            FabricLoader.getInstance().getGameDir().resolve("memopad").resolve("config.json");

    private static MemoPadConfig instance = new MemoPadConfig();

    public int defaultColorTheme = 0;
    public boolean tutorialDone = false;

    /**
     * load() replaces this object, so callers should fetch it again instead of keeping an older
     * reference.
     */
    public static MemoPadConfig get() { return instance; }

    public static void load() {
        if (!Files.exists(PATH)) return;
        try (Reader r = new FileReader(PATH.toFile())) {
            MemoPadConfig loaded = GSON.fromJson(r, MemoPadConfig.class);
            // A missing file, an empty file (null result), an I/O error and malformed JSON all
            // leave the current instance in place.
            if (loaded != null) instance = loaded;
        } catch (IOException | JsonParseException ignored) {}
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer w = new FileWriter(PATH.toFile())) {
                // Write failures are ignored, so save() never throws to its caller.
                GSON.toJson(instance, w);
            }
        } catch (IOException ignored) {}
    }
}
