package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import top.quabetia.stubs.render.RenderRecord;

/** Stand-in for net.minecraft.client.model.geom.ModelPart: only what quabetia calls. */
public final class ModelPart {
    /** Position (x, y, z), rotation (xRot, yRot, zRot), scale (xScale, yScale, zScale). */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    /** visible, skipDraw. */
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final List<Cube> cubes;
    /** children, by name. */
    private final Map<String, ModelPart> f_104213_;
    /** Stand-in: the name the parent gives this part (the frame record names parts by it). */
    private String name = "root";

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.f_104213_ = children;
        children.forEach((key, child) -> child.name = key);
    }

    public ModelPart getChild(String name) {
        ModelPart child = f_104213_.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** copyFrom: position and rotation. */
    public void copyFrom(ModelPart part) {
        f_104200_ = part.f_104200_;
        f_104201_ = part.f_104201_;
        f_104202_ = part.f_104202_;
        f_104203_ = part.f_104203_;
        f_104204_ = part.f_104204_;
        f_104205_ = part.f_104205_;
    }

    public void translateAndRotate(PoseStack stack) {
        stack.translate(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            stack.mulPose(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            stack.scale(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104299_(PoseStack stack) {
        translateAndRotate(stack);
    }

    public void render(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                       float blue, float alpha) {
        if (!f_104207_ || cubes.isEmpty() && f_104213_.isEmpty()) {
            return;
        }
        stack.pushPose();
        translateAndRotate(stack);
        if (!f_233556_) {
            for (Cube cube : cubes) {
                cube.m_171332_(stack.last(), out, light, overlay, red, green, blue, alpha);
            }
        }
        for (ModelPart child : f_104213_.values()) {
            child.m_104306_(stack, out, light, overlay, red, green, blue, alpha);
        }
        stack.popPose();
    }

    /** render(...), recording the part drawn in the frame record. */
    public void m_104306_(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                          float blue, float alpha) {
        RenderRecord.enterPart(name, stack);
        try {
            render(stack, out, light, overlay, red, green, blue, alpha);
        } finally {
            RenderRecord.exitPart();
        }
    }

    /** visit: every cube with the pose it is drawn with and the path of its part ("" for this one). */
    public void m_171309_(PoseStack stack, Visitor visitor) {
        visit(stack, visitor, "");
    }

    private void visit(PoseStack stack, Visitor visitor, String path) {
        if (cubes.isEmpty() && f_104213_.isEmpty()) {
            return;
        }
        stack.pushPose();
        translateAndRotate(stack);
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(stack.last(), path, i, cubes.get(i));
        }
        f_104213_.forEach((key, child) -> child.visit(stack, visitor, path + "/" + key));
        stack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box of six textured faces, as the real one builds it. */
    public static final class Cube {
        private final float[][] positions = new float[6 * 4][];
        private final float[][] uvs = new float[6 * 4][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float grow, boolean mirror, float texWidth, float texHeight) {
            float x0 = x - grow, y0 = y - grow, z0 = z - grow;
            float x1 = x + width + grow, y1 = y + height + grow, z1 = z + depth + grow;
            if (mirror) {
                float swap = x1;
                x1 = x0;
                x0 = swap;
            }
            float[] a = {x0, y0, z0}, b = {x1, y0, z0}, c = {x1, y1, z0}, d = {x0, y1, z0};
            float[] e = {x0, y0, z1}, f = {x1, y0, z1}, g = {x1, y1, z1}, h = {x0, y1, z1};
            float u0 = texU, u1 = texU + depth, u2 = texU + depth + width, u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth, u5 = texU + depth + width + depth + width;
            float v0 = texV, v1 = texV + depth, v2 = texV + depth + height;
            face(0, new float[][]{f, e, a, b}, u1, v0, u2, v1, texWidth, texHeight, mirror, 0, -1, 0);
            face(1, new float[][]{c, d, h, g}, u2, v1, u3, v0, texWidth, texHeight, mirror, 0, 1, 0);
            face(2, new float[][]{a, e, h, d}, u0, v1, u1, v2, texWidth, texHeight, mirror, -1, 0, 0);
            face(3, new float[][]{b, a, d, c}, u1, v1, u2, v2, texWidth, texHeight, mirror, 0, 0, -1);
            face(4, new float[][]{f, b, c, g}, u2, v1, u4, v2, texWidth, texHeight, mirror, 1, 0, 0);
            face(5, new float[][]{e, f, g, h}, u4, v1, u5, v2, texWidth, texHeight, mirror, 0, 0, 1);
        }

        private void face(int index, float[][] corners, float uA, float vA, float uB, float vB, float texWidth,
                          float texHeight, boolean mirror, float nx, float ny, float nz) {
            float[][] uv = {{uB / texWidth, vA / texHeight}, {uA / texWidth, vA / texHeight},
                            {uA / texWidth, vB / texHeight}, {uB / texWidth, vB / texHeight}};
            for (int i = 0; i < 4; i++) {
                int from = mirror ? 3 - i : i;
                positions[index * 4 + i] = corners[from];
                uvs[index * 4 + i] = uv[from];
            }
            normals[index] = new float[]{mirror ? -nx : nx, ny, nz};
        }

        /** compile: the six faces into the buffer, with the pose. */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, float red,
                              float green, float blue, float alpha) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            for (int face = 0; face < 6; face++) {
                Vector3f normal = normalMatrix.transform(new Vector3f(normals[face]));
                for (int i = 0; i < 4; i++) {
                    float[] p = positions[face * 4 + i];
                    Vector4f at = matrix.transform(new Vector4f(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, 1.0F));
                    float[] uv = uvs[face * 4 + i];
                    out.m_5954_(at.x, at.y, at.z, red, green, blue, alpha, uv[0], uv[1], overlay, light, normal.x,
                            normal.y, normal.z);
                }
            }
        }
    }
}
