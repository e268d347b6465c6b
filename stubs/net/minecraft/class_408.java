// Stand-in for Minecraft's ChatScreen (class_408): a line of input that Enter sends to the server.
package net.minecraft;

import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class class_408 extends class_437 {
    private String text;

    public class_408(String text) {
        super(class_2561.method_43470("Chat"));
        this.text = text;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean method_25402(double mouseX, double mouseY, int button) {
        CallbackInfo ci = FabricLoader.callInjectors(class_408.class, "method_25402", mouseX, mouseY, button);
        if (ci.isCancelled()) return ((CallbackInfoReturnable<Boolean>) ci).getReturnValue();
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Unlike ChatScreen, the line is not sent over a network or added to the chat history;
            // the client echoes it into its own chat HUD.
            if (!text.isBlank()) field_22787.sendChatMessage(text.strip());
            field_22787.method_1507(null);
            return true;
        }
        if (key == GLFW.GLFW_KEY_BACKSPACE && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return super.method_25404(key, scancode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        text += chr;
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        ctx.method_51433(field_22793, text + "_", 4, field_22790 - 12, 0xE0E0E0, true);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() { return false; }
}
