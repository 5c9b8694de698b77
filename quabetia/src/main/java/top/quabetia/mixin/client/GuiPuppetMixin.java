/*
 * Adds an extra button to the NPC puppet GUI that opens PuppetWorkbench for the edited NPC. The
 * button is added at the end of GUI setup with id 181. The button handler intercepts that id
 * before the GUI's own handling runs.
 */
package top.quabetia.mixin.client;

import net.minecraft.client.Minecraft;

import noppes.npcs.client.gui.roles.GuiNpcPuppet;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.quabetia.puppet.client.PuppetWorkbench;

@Mixin(value = GuiNpcPuppet.class, remap = false)
public class GuiPuppetMixin {
    @Inject(method = {"init()V", "m_7856_()V"}, at = @At("TAIL"), require = 1)
    private void quabetia$entry(CallbackInfo ci) {
        GuiNpcPuppet self = (GuiNpcPuppet) (Object) this;
        // The button sits 210 pixels right of the column at guiLeft + 28, in the top row, and is
        // 132 by 20.
        self.addButton(new GuiButtonNop(self, 181, self.guiLeft + 28 + 210, self.guiTop + 8, 132, 20,
                "quabetia.puppet.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
    private void quabetia$open(GuiButtonNop button, CallbackInfo ci) {
        // Buttons with any other id fall through to the GUI's normal handler.
        if (button.id != 181) {
            return;
        }
        GuiNpcPuppet self = (GuiNpcPuppet) (Object) this;
        // The GUI's npc is cast to EntityCustomNpc, and this GUI is passed to the workbench along
        // with it.
        Minecraft.m_91087_().m_91152_(new PuppetWorkbench(self, (EntityCustomNpc) self.npc));
        // Cancelling keeps the original handler from also acting on id 181.
        ci.cancel();
    }
}
