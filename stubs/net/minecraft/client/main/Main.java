// Stand-in for Minecraft's start: reads Minecraft's own arguments, opens the client, loads the mods
// as Fabric Loader does and joins the world. --pos x,y,z places the player.
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public class Main {
    public static void main(String[] args) throws IOException {
        start(args).run();
    }

    public static class_310 start(String... args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        class_310 client = new class_310(Integer.parseInt(options.getOrDefault("--width", "854")),
                Integer.parseInt(options.getOrDefault("--height", "480")));
        FabricLoader.getInstance().load(Path.of(options.getOrDefault("--gameDir", ".")));
        String[] pos = options.getOrDefault("--pos", "0,64,0").split(",");
        client.join(options.getOrDefault("--quickPlaySingleplayer", "New World"), options.get("--quickPlayMultiplayer"),
                Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        return client;
    }
}
