/*
 * Gives the Mod Menu API a factory that builds the settings screen, using its argument as the
 * parent.
 */
package com.torrolio.memopad.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * ModMenuからアクセスするエントリポイント。
 */
public class ModMenuImpl implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return MemoPadConfigScreen::new;
    }
}
