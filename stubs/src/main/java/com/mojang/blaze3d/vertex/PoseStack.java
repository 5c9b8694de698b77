package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for com.mojang.blaze3d.vertex.PoseStack: only what quabetia calls. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void m_252880_(float x, float y, float z) {
        translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) pose.normal.scale(-1);
            return;
        }
        float root = (float) Math.cbrt(x * y * z);
        pose.normal.scale(root / x, root / y, root / z);
    }

    public void m_85841_(float x, float y, float z) {
        scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void m_252931_(Matrix4f matrix) {
        last().pose.mul(matrix);
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal)));
    }

    public void m_85836_() {
        pushPose();
    }

    public void popPose() {
        poses.removeLast();
    }

    public void m_85849_() {
        popPose();
    }

    public Pose last() {
        return poses.getLast();
    }

    public Pose m_85850_() {
        return last();
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
