package top.quabetia.puppet.client;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.CustomEntities;
import noppes.npcs.client.renderer.RenderCustomNpc;
import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityCustomNpc;

import top.quabetia.puppet.PuppetAnimation;
import top.quabetia.puppet.PuppetNbt;
import top.quabetia.puppet.PuppetPackets;
import top.quabetia.puppet.PuppetState;
import top.quabetia.puppet.SkeletonDefinition;
import top.quabetia.puppet.SkeletonPose;

/**
 * Client-side hooks that retarget humanoid model parts to puppet skeleton bones. The static fields
 * are render-time state that callers set before drawing and clear afterwards.
 */
public final class PuppetClient { 
    public static EntityCustomNpc preview; 
    public static PuppetAnimation.Pose previewPose; 
    public static SkeletonPose previewSkeleton; 
    public static PuppetWorkbench viewport;
    /**
     * Armor model currently being rendered, or {@code null} outside an armor
     * render. Its parts are matched by identity in {@link #part} to the bone
     * they follow; parts that match nothing are left untouched.
     */
    public static HumanoidModel<?> armorModel;
    /**
     * Slot of the armor piece being drawn. LEGS moves the torso piece onto the leggings waist, and
     * FEET moves the leg pieces onto the boots. Any other slot falls back to the chestplate or
     * leggings.
     */
    public static EquipmentSlot armorSlot; 
    public static ResourceLocation armorTexture;

    private PuppetClient() {}

    /**
     * Maps a model part to the skeleton bone (and body slim flag) being rendered, if
     * it is one the puppet may drive. Returns null for parts that are not
     * recognized, for unsupported entities, and when the entity has no rig.
     */
    public static Part part(ModelPart part) { 
        // Only the custom NPC currently being rendered is mapped. Every other entity keeps its
        // vanilla pose.
        if (!(RenderNPCInterface.currentNpc instanceof EntityCustomNpc npc)
                || !PuppetPackets.supported(npc)) 
            return null;

        EntityRenderer<? super EntityCustomNpc> renderer =
                Minecraft.m_91087_().m_91290_().m_114382_(npc);

        if (!(renderer instanceof LivingEntityRenderer<?, ?> living))
            return null;

        EntityModel<? extends LivingEntity> rendered =
                living.m_7200_();

        // Pick the humanoid model whose parts are being drawn: the player model
        // itself, the delegated model of a custom NPC rendering another model,
        // or any other humanoid model.
        HumanoidModel<?> model;
        // A player model wins before the custom-renderer check, so its outer layers stay mappable.
        if (rendered instanceof PlayerModel<?> player) {
            model = player;
        } else if (renderer instanceof RenderCustomNpc<?, ?> custom
                && rendered != custom.npcmodel) {
            // When the delegated model is not humanoid, model stays null and only armor parts can
            // still be mapped.
            model = custom.otherModel instanceof HumanoidModel<?> delegated
                    ? delegated : null;
        } else {
            model = rendered instanceof HumanoidModel<?> humanoid ? humanoid : null;
        }

        // Neither an armor render nor a humanoid body: nothing to map.
        if (armorModel == null && model == null)
            return null; 

        PlayerModel<?> playerModel = model instanceof PlayerModel<?> p ? p : null;
        boolean outerLayer = false;
        // The extra node the part is chained to, on top of its own bone: armor
        // pieces ride their host bone, then the displacement of the worn slot.
        SkeletonDefinition attachment = null;
        SkeletonDefinition bone;
        // Armor is tested first. While armorModel is set, body parts are never matched. Below this
        // branch model is non-null because of the check above.
        if (armorModel != null) {
            // The armor head and hat both follow HEAD. The body's hat instead follows its own HAT
            // bone.
            if (part == armorModel.f_102808_ || part == armorModel.f_102809_) {
                bone = SkeletonDefinition.HEAD;
                attachment = SkeletonDefinition.HELMET;
            } else if (part == armorModel.f_102810_) {
                bone = SkeletonDefinition.TORSO;
                attachment = armorSlot == EquipmentSlot.LEGS
                        ? SkeletonDefinition.LEGGINGS_WAIST
                        : SkeletonDefinition.CHESTPLATE;
            } else if (part == armorModel.f_102811_) {
                bone = SkeletonDefinition.RIGHT_ARM;
                attachment = SkeletonDefinition.CHESTPLATE;
            } else if (part == armorModel.f_102812_) {
                bone = SkeletonDefinition.LEFT_ARM;
                attachment = SkeletonDefinition.CHESTPLATE;
            } else if (part == armorModel.f_102813_) {
                bone = SkeletonDefinition.RIGHT_LEG;
                attachment = armorSlot == EquipmentSlot.FEET
                        ? SkeletonDefinition.RIGHT_BOOTS
                        : SkeletonDefinition.RIGHT_LEGGINGS;
            } else if (part == armorModel.f_102814_) {
                bone = SkeletonDefinition.LEFT_LEG;
                attachment = armorSlot == EquipmentSlot.FEET
                        ? SkeletonDefinition.LEFT_BOOTS
                        : SkeletonDefinition.LEFT_LEGGINGS;
            } else {
                return null; // Unknown armor sub-model: drawn untouched.
            }
        } else if (part == model.f_102811_) {
            bone = SkeletonDefinition.RIGHT_ARM;
        } else if (playerModel != null && part == playerModel.f_103375_) {
            bone = SkeletonDefinition.RIGHT_ARM;
            outerLayer = true;
        } else if (part == model.f_102812_) {
            bone = SkeletonDefinition.LEFT_ARM;
        } else if (playerModel != null && part == playerModel.f_103374_) {
            bone = SkeletonDefinition.LEFT_ARM;
            outerLayer = true;
        } else if (part == model.f_102813_) {
            bone = SkeletonDefinition.RIGHT_LEG;
        } else if (playerModel != null && part == playerModel.f_103377_) {
            bone = SkeletonDefinition.RIGHT_LEG;
            outerLayer = true;
        } else if (part == model.f_102814_) {
            bone = SkeletonDefinition.LEFT_LEG;
        } else if (playerModel != null && part == playerModel.f_103376_) {
            bone = SkeletonDefinition.LEFT_LEG;
            outerLayer = true;
        } else if (part == model.f_102810_) {
            bone = SkeletonDefinition.TORSO;
        } else if (playerModel != null && part == playerModel.f_103378_) {
            bone = SkeletonDefinition.TORSO;
            outerLayer = true;
        } else if (part == model.f_102808_) {
            bone = SkeletonDefinition.HEAD;
        } else if (part == model.f_102809_) {
            bone = SkeletonDefinition.HAT;
        } else {
            return null; // Not a humanoid part.
        }

        SkeletonPose rig = rig(npc);

        // No rig for this entity: keep its own pose.
        if (rig == null) 
            return null;

        // The slim flag comes from the entity type, not from the model class.
        return new Part(rig, bone, npc.m_6095_() == CustomEntities.entityNpcAlex, outerLayer, part, attachment);
    }

    /**
     * The skeleton the entity is posed from this frame, or null when its puppet
     * is disabled and it is not the preview entity.
     */
    public static SkeletonPose rig(EntityCustomNpc npc) {
        // The cast assumes every EntityCustomNpc carries puppet state; any other entity throws
        // ClassCastException here.
        PuppetState state = ((PuppetState.Access) npc).quabetia$puppet();

        // The preview entity is always posed, even with its puppet disabled.
        if (npc != preview && !state.enabled)
            return null; 

        boolean slim = npc.m_6095_() == CustomEntities.entityNpcAlex;

        // The preview uses the set skeleton, or a single-key clip of the preview
        // pose; other entities reuse their cached evaluation until any of its
        // inputs changes.
        if (npc == preview) {
            SkeletonPose rig = previewSkeleton;

            // The single-key preview clip is rebuilt on every call and never cached.
            if (rig == null)
                rig = new SkeletonPose(new PuppetAnimation.Clip("preview", 1, 
                        List.of(new PuppetAnimation.Key(0, previewPose, 
                                PuppetAnimation.Interpolation.LINEAR)), false, true), 0, false, slim);

            return rig;
        }

        Evaluation cached = EVALUATED.get(npc);
        // partial and tick change between frames, so in practice the cache only serves repeated
        // calls within one frame, one per model part.
        double partial = Minecraft.m_91087_().m_91296_();
        double time = state.player.time;
        double base = state.behaviors.base.time;
        long tick = npc.m_9236_().m_46467_();

        // state and clip are compared by identity. A state replaced by receive() therefore always
        // forces a fresh evaluation.
        if (cached == null || cached.state != state || cached.clip != state.clip
                || cached.time != time || cached.base != base
                || cached.partial != partial || cached.tick != tick
                || cached.stopped != state.player.stopped) {
            // The pose function captures this frame's partial and tick. A cached rig must not
            // outlive them.
            cached = new Evaluation(
                    state, state.clip, time, base, partial, tick, state.player.stopped,
                    new SkeletonPose(bone -> state.behaviors.pose(
                            state, bone, partial, tick), slim, npc.m_5737_() == HumanoidArm.LEFT));

            EVALUATED.put(npc, cached);
        }

        return cached.rig;
    }

    /**
     * One evaluation of an entity's pose: the state and clip it was derived
     * from, and the renderer time it was sampled at.
     */
    private record Evaluation(PuppetState state, PuppetAnimation.Clip clip,
            double time, double base, double partial, long tick, boolean stopped, SkeletonPose rig) {
    }

    /** The most recent evaluation per entity. */
    private static final Map<EntityCustomNpc, Evaluation> EVALUATED = new WeakHashMap<>();

    /**
     * One installed model part: which bone it follows, the skeleton pose it is
     * retargeted from, and whether the body is slim.
     */
    public record Part(SkeletonPose rig, SkeletonDefinition bone, boolean slim, boolean outerLayer, ModelPart model,
            SkeletonDefinition attachment) {

        /**
         * With no attachment, node() returns the bone itself.
         */
        public Part(SkeletonPose rig, SkeletonDefinition bone, boolean slim, boolean outerLayer, ModelPart model) {
            this(rig, bone, slim, outerLayer, model, null);
        }

        /** The bone's pose in the rig. */
        public PuppetAnimation.Pose pose() {
            return rig.get(bone);
        }

        /** The attachment node if there is one, otherwise the bone. */
        public SkeletonDefinition node() {
            return attachment == null ? bone : attachment;
        }
    }

    /**
     * Ignored when there is no level or the id is not a custom NPC. State is replaced before an
     * open workbench for the same NPC sees the packet.
     */
    public static void receive(PuppetPackets.Snapshot packet) { 
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null 
                || !(mc.f_91073_.m_6815_(packet.entity()) instanceof EntityCustomNpc npc))
            return;

        // Keep the entity's puppet state in sync with the received data.
        if (packet.data() != null && packet.data().m_128441_("quabetia:puppet"))
            ((PuppetState.Access) npc).quabetia$puppet(
                    PuppetNbt.readSpawn(packet.data(), npc.m_9236_().m_46467_()));

        if (mc.f_91080_ instanceof PuppetWorkbench screen && screen.npc == npc)
            screen.receive(packet);
    } 
}
