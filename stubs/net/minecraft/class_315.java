// Stand-in for Minecraft's GameOptions (class_315): hudHidden and the chat scale.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private final class_7172<Double> chatScale = new class_7172<>(1.0);

    public class_7172<Double> method_42554() { return chatScale; }
}
