// Stand-in for Minecraft's ButtonWidget (class_4185): a box with a label that acts on a left click while active.
package net.minecraft;

public class class_4185 {
    public boolean field_22763 = true;
    private final class_2561 message;
    private final class_4241 onPress;
    private final int x, y, width, height;

    private class_4185(class_7840 builder) {
        message = builder.message;
        onPress = builder.onPress;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    void render(class_332 ctx, class_327 tr, int mouseX, int mouseY) {
        boolean hovered = field_22763 && isOver(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, field_22763 ? (hovered ? 0xFF5A5A8C : 0xFF3C3C3C) : 0xFF202020);
        ctx.method_49601(x, y, width, height, hovered ? 0xFFFFFFFF : 0xFF000000);
        ctx.method_27534(tr, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike ButtonWidget, it plays no click sound and takes no keyboard focus, so Enter or
        // Space never presses it.
        if (!field_22763 || button != 0 || !isOver(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    private boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public interface class_4241 { void onPress(class_4185 button); }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        /**
         * Size starts at 0 by 0, not the real Builder's 150 by 20.
         */
        private int x, y, width, height;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(this); }
    }
}
