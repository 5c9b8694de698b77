/*
 * Replaces the Mouse.getDWheel call in GuiNPCInterface's drawScreen with StoryClip.nativeWheel, so
 * StoryClip decides which wheel delta CNPC screens receive.
 */
package top.quabetia.mixin.client;

import noppes.npcs.client.gui.util.GuiNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.quabetia.story.client.StoryClip;

/** Routes CNPC's native mouse wheel read in drawScreen through StoryClip. */
@Mixin(value = GuiNPCInterface.class, remap = false)
public class StoryNativeWheelMixin {
    /**
     * require = 0 lets loading go on when the call is not found; the screen then reads the wheel
     * as before.
     */
    @Redirect(method = "func_73863_a(IIF)V",
              at = @At(value = "INVOKE", target = "Lorg/lwjgl/input/Mouse;getDWheel()I"),
              require = 0)
    private int quabetia$wheel() { return StoryClip.nativeWheel(); }
}
