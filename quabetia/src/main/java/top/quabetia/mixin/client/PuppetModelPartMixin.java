/*
 * Draws model parts that PuppetClient maps to a puppet skeleton with PuppetMesh under the rig's
 * bone transforms; parts without a mapping keep their normal rendering. For a mapped part it may
 * first project the skeleton into the viewport. It then temporarily overwrites the part's
 * position, rotation and scale fields with the bone's rest offset plus the animated pose, and
 * draws the mesh and children. Afterwards it restores those fields and the stack.
 */
package top.quabetia.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.quabetia.puppet.PuppetAnimation;
import top.quabetia.puppet.SkeletonDefinition;
import top.quabetia.puppet.SkeletonPose;
import top.quabetia.puppet.client.PuppetClient;
import top.quabetia.puppet.client.PuppetMesh;

@Mixin(value = ModelPart.class, priority = 900)
public abstract class PuppetModelPartMixin {
    /**
     * The child map, iterated below so children render inside this part's transformed pose.
     */
    @Shadow @Final private Map<String, ModelPart> f_104213_;
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", at = @At("HEAD"), cancellable = true)
    private void quabetia$render(PoseStack stack, VertexConsumer out, int light, int overlay, float r, float g, float b, float a, CallbackInfo ci) {
        ModelPart p = (ModelPart) (Object) this;
        PuppetClient.Part part = PuppetClient.part(p);
        // Without a mapping the callback is not cancelled, so the original render runs unchanged.
        if (part == null) return;
        // Cancelled before every early return below, so a hidden or invisible mapped part draws
        // nothing, not even through the original path.
        ci.cancel();
        if (PuppetClient.viewport != null) {
            // Projection uses the incoming matrix, before any bone transform is added, and runs
            // even when the part ends up skipped.
            PuppetClient.viewport.projectSkeleton(stack.m_85850_(), part.rig());
            if (PuppetClient.viewport.hidden(part.bone()) || PuppetClient.viewport.hidden(part.node())) return;
        }
        if (!p.f_104207_) return;
        PuppetAnimation.Pose pose = part.pose();
        // Snapshot of the nine fields overwritten below (three offsets, three rotations, three
        // scales), restored in finally so the shared part is unchanged for later renders even if
        // drawing throws.
        float[] before = {p.f_104200_, p.f_104201_, p.f_104202_, p.f_104203_, p.f_104204_, p.f_104205_, p.f_233553_, p.f_233554_, p.f_233555_};
        stack.m_85836_();
        try {
            Matrix4f parent = part.rig().parent(part.bone());
            // The parent matrix is in pixel units and the stack in blocks, so it is wrapped in a
            // 1/16 scale: a parent translation of 16 moves the stack by one block, while rotation
            // passes through unchanged.
            stack.m_252931_(new Matrix4f().scaling(0.0625F).mul(parent).scale(16F));
            // Normals take the inverse-transpose of the 3x3 part, so non-uniform scale does not
            // skew lighting; the 1/16 and 16 cancel here.
            stack.m_85850_().m_252943_().mul(new Matrix3f(parent).invert().transpose());
            SkeletonDefinition bone = part.bone();
            p.f_104200_ = bone.x;
            p.f_104201_ = bone.y(part.slim());
            p.f_104202_ = bone.z;
            p.f_104200_ += pose.px() + pose.ox();
            p.f_104201_ += pose.py() + pose.oy();
            p.f_104202_ += pose.pz() + pose.oz();
            // Angles are in degrees and wrapped before conversion, so 450 becomes 90 degrees,
            // about 1.5708 radians.
            p.f_104203_ = (float) Math.toRadians(pose.x() % 360F);
            p.f_104204_ = (float) Math.toRadians(pose.y() % 360F);
            p.f_104205_ = (float) Math.toRadians(pose.z() % 360F);
            // Scales multiply the existing values, so any scale the part already has is kept.
            p.f_233553_ *= pose.sx();
            p.f_233554_ *= pose.sy();
            p.f_233555_ *= pose.sz();
            p.m_104299_(stack);
            if (part.attachment() != null) {
                Matrix4f local = new Matrix4f();
                SkeletonPose.local(local, 0F, 0F, 0F, part.rig().get(part.attachment()));
                stack.m_252931_(new Matrix4f().scaling(0.0625F).mul(local).scale(16F));
                stack.m_85850_().m_252943_().mul(new Matrix3f(local).invert().transpose());
            }
            // This flag suppresses only this part's own mesh; its children still render.
            if (!p.f_233556_) PuppetMesh.render(part, stack.m_85850_(), out, light, overlay, r, g, b, a);
            // Children draw with this bone's transform on the stack, and each child passes through
            // this same injection.
            for (ModelPart child : this.f_104213_.values()) child.m_104306_(stack, out, light, overlay, r, g, b, a);
        } finally {
            p.f_104200_ = before[0]; p.f_104201_ = before[1]; p.f_104202_ = before[2];
            p.f_104203_ = before[3]; p.f_104204_ = before[4]; p.f_104205_ = before[5];
            p.f_233553_ = before[6]; p.f_233554_ = before[7]; p.f_233555_ = before[8];
            stack.m_85849_();
        }
    }
}
