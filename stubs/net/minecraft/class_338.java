// Stand-in for Minecraft's ChatHud (class_338): chat lines drawn bottom-left, newest lowest.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class class_338 {
    private final List<String> lines = new ArrayList<>();

    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        if (FabricLoader.callInjectors(class_338.class, "method_44811", message, signature, indicator).isCancelled()) return;
        lines.add(0, message.getString());
    }

    /** Rows of round(9 * scale) px stack upward from height - 40, up to 200 px. */
    void render(class_332 ctx, class_327 tr, int height, double scale) {
        int row = (int) Math.round(9 * scale), bottom = height - 40;
        for (int i = 0; i < lines.size() && (i + 1) * row <= 200; i++) {
            int y = bottom - (i + 1) * row;
            ctx.method_25294(0, y, 320, y + row, 0x80000000);
            ctx.method_51433(tr, lines.get(i), 2, y, 0xFFFFFF, true);
        }
    }
}
