// Stand-in for Minecraft's Text (class_2561): literal text, or a key resolved from the mods' en_us.json.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    /** Filled by the stand-in loader from each mod's assets/<mod id>/lang/en_us.json. */
    public static final Map<String, String> LANG = new HashMap<>();

    private final String string;

    private class_2561(String string) { this.string = string; }

    public static class_2561 method_43470(String literal) { return new class_2561(literal); }

    public static class_2561 method_43471(String key) { return new class_2561(LANG.getOrDefault(key, key)); }

    public String getString() { return string; }
}
