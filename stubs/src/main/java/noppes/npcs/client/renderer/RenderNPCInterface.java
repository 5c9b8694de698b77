package noppes.npcs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;

/** Stand-in for noppes.npcs.client.renderer.RenderNPCInterface: only what quabetia calls. */
public class RenderNPCInterface<T extends EntityNPCInterface, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public static EntityNPCInterface currentNpc;

    public RenderNPCInterface(M model) {
        super(model);
    }

    @Override
    public void render(T npc, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        currentNpc = npc;
        super.render(npc, yaw, partialTick, stack, buffers, light);
        currentNpc = null;
    }

    @Override
    public ResourceLocation getTextureLocation(T npc) {
        // The stored location is returned as it is. Skins given by a player name or a URL are not
        // resolved here as they are in CustomNPCs.
        return npc.textureLocation;
    }
}
