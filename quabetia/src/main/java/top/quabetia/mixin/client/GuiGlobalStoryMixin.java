/*
 * Adds a story button to the CustomNPCs global main menu and opens a StoryWorkbench when it is
 * pressed. Both injections rely on the button id 180, so changing it means changing both.
 */
package top.quabetia.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.quabetia.story.client.StoryWorkbench;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class GuiGlobalStoryMixin {
    @Inject(method = "init()V", at = @At("TAIL"))
    private void quabetia$entry(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        GuiButtonNop sync = self.getButton(16); // 16是同步按钮的ID，仅作为参考位置
        // Sits on the sync button's row when that button exists, otherwise at a fixed offset from
        // the menu's top.
        GuiButtonNop entry = new GuiButtonNop(self, 180, self.guiLeft + 6, sync == null ? self.guiTop + 186 : sync.getY(), 74, 20, "quabetia.story.open");
        entry.setTooltip(Tooltip.create(Component.translatable("quabetia.story.title")));
        self.addButton(entry);
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
    private void quabetia$open(GuiButtonNop button, CallbackInfo ci) {
        if (button.id != 180)
            return;

        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        Minecraft.getInstance().setScreen(new StoryWorkbench(self, self.npc));
        // Cancelling keeps the menu's own handler from also receiving id 180; every other id falls
        // through untouched.
        ci.cancel();
    }
}
