// Stand-in for Minecraft's KeyBinding (class_304): once registered, counts presses of its key while no
// screen is open.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    public static class_304 register(class_304 binding) {
        REGISTERED.add(binding);
        return binding;
    }

    static void onKeyPressed(int key) {
        for (class_304 binding : REGISTERED) if (binding.code == key) binding.timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
