/*
 * Swaps the Mouse.getDWheel call in GuiTextArea's updateScreen for StoryClip.nativeWheel, so
 * text-area scrolling uses the wheel delta that StoryClip supplies.
 */
package top.quabetia.mixin.client;

import noppes.npcs.client.gui.util.GuiTextArea;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.quabetia.story.client.StoryClip;

/** Routes the text area's native mouse wheel read through StoryClip. */
@Mixin(value = GuiTextArea.class, remap = false)
public class StoryTextWheelMixin {
    /**
     * With require = 0, a missing target call is skipped and does not count as a mixin failure.
     */
    @Redirect(method = "updateScreen()V",
              at = @At(value = "INVOKE", target = "Lorg/lwjgl/input/Mouse;getDWheel()I"),
              require = 0)
    private int quabetia$wheel() { return StoryClip.nativeWheel(); }
}
