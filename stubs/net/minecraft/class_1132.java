// Stand-in for Minecraft's IntegratedServer (class_1132): only the level name of its save.
package net.minecraft;

public class class_1132 {
    private final class_5219 properties;

    public class_1132(String levelName) { properties = new class_5219(levelName); }

    public class_5219 method_27728() { return properties; }
}
