package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen: only what quabetia calls. */
public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
    }

    /** Draws the entity at (x, y) scaled and turned by pose, as the inventory's player preview does. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose,
                                 Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 50.0F);
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().mulPose(pose);
        graphics.recordEntity(entity.getName().getString());
        // cameraOrientation is ignored here, unlike Minecraft, which passes it to the dispatcher
        // as its camera override.
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        dispatcher.render(entity, 0, 0, 0, 0.0F, 1.0F, graphics.pose(), graphics.m_280091_(), WorldRender.FULL_BRIGHT);
        graphics.flush();
        graphics.pose().popPose();
    }
}
