/*
 * Moves mesh vertices of bendable limbs, blending each vertex between its rest position and a bent
 * position by a smoothstep weight along the bone's height. One overload bends and twists from a
 * pose directly; the other applies the rig's skin matrix and an optional end matrix. Both write
 * into the caller's vector and return it.
 */
package top.quabetia.puppet;

import org.joml.Vector3f;

public final class MeshDeformer {
    public static final String ROOT = "root", TORSO = "torso", ARM = "right_arm", ELBOW = "right_elbow";
    public static Vector3f deform(float x, float y, float z, PuppetAnimation.Pose pose, Vector3f out) {
        // With bendPosition 0.5 the pivot sits at y=4, and with distribution 0.5 the width is 6,
        // so the blend runs from y=1 (weight 0) to y=7 (weight 1).
        float pivot = -2F + 12F * pose.bendPosition();
        float width = 12F * pose.distribution();
        float w = Math.max(0F, Math.min(1F, (y - pivot) / width + 0.5F));
        // Smoothstep keeps the transition flat at both ends; w=0.25 becomes 0.15625.
        w = w * w * (3F - 2F * w);
        double bend = Math.toRadians(pose.bend() % 360F), twist = Math.toRadians(pose.twist() % 360F);
        double cb = Math.cos(bend), sb = Math.sin(bend), ct = Math.cos(twist), st = Math.sin(twist);
        float localY = y - pivot;
        // Bend rotates about the X axis around the pivot, then twist rotates the result about the
        // Y axis.
        float by = (float) (localY * cb - z * sb);
        float bz = (float) (localY * sb + z * cb);
        float bx = (float) (x * ct + bz * st);
        bz = (float) (-x * st + bz * ct);
        return out.set(x + (bx - x) * w, y + (by + pivot - y) * w, z + (bz - z) * w);
    }
    public static Vector3f deform(float x, float y, float z, SkeletonDefinition bone, SkeletonPose rig, Vector3f out) {
        if (!bone.bendable) return out.set(x, y, z);
        PuppetAnimation.Pose pose = rig.get(bone);
        float w = (y - bone.minY() - 12F * pose.bendPosition()) / (12F * pose.distribution()) + 0.5F;
        w = Math.max(0F, Math.min(1F, w)); w = w * w * (3F - 2F * w);
        // For the torso the weight is flipped, so vertices with smaller y take the skin transform.
        if (bone == SkeletonDefinition.TORSO) w = 1F - w;
        rig.skin(bone).transformPosition(out.set(x, y, z));
        float bx = x + (out.x - x) * w, by = y + (out.y - y) * w, bz = z + (out.z - z) * w;
        if (rig.endSkin(bone) != null) {
            // The end matrix fades in over the 3 units from 9 to 12 above minY, on top of the bent
            // position.
            float ew = Math.max(0F, Math.min(1F, (y - bone.minY() - 9F) / 3F));
            ew = ew * ew * (3F - 2F * ew);
            rig.endSkin(bone).transformPosition(out.set(x, y, z));
            return out.set(bx + (out.x - bx) * ew, by + (out.y - by) * ew, bz + (out.z - bz) * ew);
        }
        return out.set(bx, by, bz);
    }
    private MeshDeformer() {}
}
