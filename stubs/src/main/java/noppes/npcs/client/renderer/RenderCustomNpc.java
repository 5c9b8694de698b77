package noppes.npcs.client.renderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;

import noppes.npcs.client.layer.LayerHeadwear;
import noppes.npcs.entity.EntityCustomNpc;

/** Stand-in for noppes.npcs.client.renderer.RenderCustomNpc: only what quabetia calls. */
public class RenderCustomNpc<T extends EntityCustomNpc, M extends HumanoidModel<T>> extends RenderNPCInterface<T, M> {
    public M npcmodel;
    public EntityModel<?> otherModel; // the model of the entity the NPC looks like; none in the stand-in

    public RenderCustomNpc(M model) {
        super(model);
        npcmodel = model;
        addLayer(new LayerHeadwear<>(this));
        addLayer(new ItemInHandLayer<>(this, new ItemInHandRenderer()));
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(HumanoidModel.createMesh(0.5F)),
                new HumanoidModel<>(HumanoidModel.createMesh(1.0F))));
    }
}
