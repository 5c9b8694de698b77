/*
 * Rescales the four scissor arguments of GuiGraphics.enableScissor (left, top, right, bottom)
 * whenever StoryClip.CURRENT holds a viewport, mapping each as offset plus value times scale. With
 * no viewport the arguments pass through unchanged.
 */
package top.quabetia.mixin.client;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import top.quabetia.story.client.StoryClip;

@Mixin(GuiGraphics.class)
public class StoryScissorMixin {
    @ModifyVariable(method = "enableScissor", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private int quabetia$clipLeft(int x) {
        StoryClip.Viewport v = StoryClip.CURRENT.get();
        // Left and top round down while right and bottom round up, so the clip grows outward to
        // whole pixels: for x 10, scale 1.5, a left of 3 and a right of 5 become 14 and 18.
        return v == null ? x : (int) Math.floor(v.x() + x * v.scale());
    }

    @ModifyVariable(method = "enableScissor", at = @At("HEAD"), argsOnly = true, ordinal = 1, require = 1)
    private int quabetia$clipTop(int y) {
        StoryClip.Viewport v = StoryClip.CURRENT.get();
        return v == null ? y : (int) Math.floor(v.y() + y * v.scale());
    }

    @ModifyVariable(method = "enableScissor", at = @At("HEAD"), argsOnly = true, ordinal = 2, require = 1)
    private int quabetia$clipRight(int x) {
        StoryClip.Viewport v = StoryClip.CURRENT.get();
        return v == null ? x : (int) Math.ceil(v.x() + x * v.scale());
    }

    @ModifyVariable(method = "enableScissor", at = @At("HEAD"), argsOnly = true, ordinal = 3, require = 1)
    private int quabetia$clipBottom(int y) {
        StoryClip.Viewport v = StoryClip.CURRENT.get();
        return v == null ? y : (int) Math.ceil(v.y() + y * v.scale());
    }
}
