package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import top.quabetia.stubs.render.WorldRender;

/** Stand-in for net.minecraft.client.model.geom.ModelPart: only what quabetia calls. */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_; // x, y, z, xRot, yRot, zRot
    public float f_233553_ = 1.0F, f_233554_ = 1.0F, f_233555_ = 1.0F; // xScale, yScale, zScale
    public boolean f_104207_ = true, f_233556_; // visible, skipDraw
    private final List<Cube> cubes;
    private final Map<String, ModelPart> f_104213_; // children
    private String name = "root"; // the key in its parent's children: the frame record names parts by it

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.f_104213_ = children;
        children.forEach((key, child) -> child.name = key);
    }

    public ModelPart getChild(String name) {
        // A missing child gives null here, unlike Minecraft, which throws NoSuchElementException.
        return f_104213_.get(name);
    }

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
        stack.mulPose(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        stack.scale(f_233553_, f_233554_, f_233555_);
    }

    public void m_104299_(PoseStack stack) {
        translateAndRotate(stack);
    }

    public void render(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                       float blue, float alpha) {
        if (!f_104207_) return;
        stack.pushPose();
        translateAndRotate(stack);
        if (!f_233556_) {
            for (Cube cube : cubes) cube.m_171332_(stack.last(), out, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : f_104213_.values()) child.m_104306_(stack, out, light, overlay, red, green, blue, alpha);
        stack.popPose();
    }

    public void m_104306_(PoseStack stack, VertexConsumer out, int light, int overlay, float red, float green,
                          float blue, float alpha) {
        WorldRender.enterPart(name, stack);
        try {
            render(stack, out, light, overlay, red, green, blue, alpha);
        } finally {
            WorldRender.exitPart();
        }
    }

    public void m_171309_(PoseStack stack, Visitor visitor) { // visit
        visit(stack, visitor, "");
    }

    private void visit(PoseStack stack, Visitor visitor, String path) {
        stack.pushPose();
        translateAndRotate(stack);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(stack.last(), path, i, cubes.get(i));
        f_104213_.forEach((key, child) -> child.visit(stack, visitor, path + "/" + key));
        stack.popPose();
    }

    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box: six faces of four corners (x, y, z, u, v) and a normal, built as the real one. */
    public static final class Cube {
        private final float[][][] faces = new float[6][][];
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
            float u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
            float v1 = texV + depth, v2 = v1 + height;
            float[][] uv = {{u1, texV, u2, v1}, {u2, v1, u3, texV}, {texU, v1, u1, v2}, {u1, v1, u2, v2},
                            {u2, v1, u4, v2}, {u4, v1, u5, v2}};
            float[][][] corners = {{f, e, a, b}, {c, d, h, g}, {a, e, h, d}, {b, a, d, c}, {f, b, c, g}, {e, f, g, h}};
            float[][] steps = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
            for (int n = 0; n < 6; n++) {
                float[] r = uv[n];
                float[][] texture = {{r[2], r[1]}, {r[0], r[1]}, {r[0], r[3]}, {r[2], r[3]}};
                faces[n] = new float[4][];
                for (int i = 0; i < 4; i++) {
                    int from = mirror ? 3 - i : i;
                    float[] p = corners[n][from];
                    float[] t = texture[from];
                    faces[n][i] = new float[]{p[0], p[1], p[2], t[0] / texWidth, t[1] / texHeight};
                }
                normals[n] = new float[]{mirror ? -steps[n][0] : steps[n][0], steps[n][1], steps[n][2]};
            }
        }

        public void m_171332_(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, float red, // compile
                              float green, float blue, float alpha) {
            for (int n = 0; n < 6; n++) {
                Vector3f normal = pose.normal().transform(new Vector3f(normals[n]));
                for (float[] v : faces[n]) {
                    Vector4f at = pose.pose().transform(new Vector4f(v[0] / 16.0F, v[1] / 16.0F, v[2] / 16.0F, 1.0F));
                    out.m_5954_(at.x, at.y, at.z, red, green, blue, alpha, v[3], v[4], overlay, light, normal.x,
                            normal.y, normal.z);
                }
            }
        }
    }
}
