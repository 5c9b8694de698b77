package noppes.npcs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;

/** Stand-in for noppes.npcs.client.renderer.RenderNPCInterface: only what quabetia calls. */
public class RenderNPCInterface<T extends EntityNPCInterface, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    /** The NPC being rendered, while it is. */
    public static EntityNPCInterface currentNpc;

    public RenderNPCInterface(M model) {
        super(model);
    }

    @Override
    public void render(T npc, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        EntityNPCInterface previous = currentNpc;
        currentNpc = npc;
        try {
            super.render(npc, yaw, partialTick, stack, buffers, light);
        } finally {
            currentNpc = previous;
        }
    }

    @Override
    public ResourceLocation getTextureLocation(T npc) {
        return npc.textureLocation;
    }
}
