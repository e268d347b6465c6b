// Stand-in for Minecraft's GameMenuScreen (class_433): Mod Menu's settings of each mod, and Disconnect.
package net.minecraft;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.FabricLoader;

public class class_433 extends class_437 {
    public class_433() { super(class_2561.method_43470("Game Menu")); }

    @Override
    protected void method_25426() {
        int y = field_22790 / 4;
        // Unlike the real game menu, each modmenu entrypoint gets its own settings button here,
        // with no Back to Game or Options buttons.
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            class_437 settings = api.getModConfigScreenFactory().create(this);
            method_37063(class_4185.method_46430(settings.field_22785, b -> field_22787.method_1507(settings))
                    .method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
            y += 24;
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Disconnect"), b -> field_22787.disconnect())
                .method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, 40, 0xFFFFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
