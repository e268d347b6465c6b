/*
 * Records chat lines: a Mixin hook on class_338 copies the string of each message passed to
 * method_44811 into ChatMessageHistory before that method's own code runs.
 */
package com.torrolio.memopad.mixin;

import com.torrolio.memopad.ChatMessageHistory;

import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * チャット欄（ChatHud）に追加される全メッセージを ChatMessageHistory に記録する。
 */
@Mixin(class_338.class)
public class ChatHudMixin {

    @Inject(method = "method_44811", at = @At("HEAD"))
    private void onAddMessage(class_2561 message, class_7469 signature, class_7591 indicator,
                              CallbackInfo callbackInfo) {
        // Only the message's string is kept; the signature and indicator arguments go unused.
        ChatMessageHistory.add(message.getString());
    }
}
