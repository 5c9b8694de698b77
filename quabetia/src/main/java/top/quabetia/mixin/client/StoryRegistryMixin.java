/*
 * Lets NBTTags.getProvider answer on the client when NBTTags.server is null, returning the local
 * player's registry access instead.
 */
package top.quabetia.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.HolderLookup;

import noppes.npcs.NBTTags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NBTTags.class, remap = false)
public class StoryRegistryMixin {
    @Inject(method = "getProvider", at = @At("HEAD"), cancellable = true)
    private static void quabetia$clientRegistry(CallbackInfoReturnable<HolderLookup.Provider> callback) {
        if (NBTTags.server != null)
            return;

        LocalPlayer player = Minecraft.getInstance().player;
        // With no server and no player, the original method runs unchanged, and it always runs
        // when a server is set.
        if (player != null)
            callback.setReturnValue(player.registryAccess());
    }
}
