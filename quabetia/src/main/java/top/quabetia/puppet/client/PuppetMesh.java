/*
 * Turns a model part's own cubes into quads in sixteenth-block units and caches them per
 * ModelPart. Quads of bendable bones are split into 24 strips so that deformation can curve them.
 * build records the geometry by rendering the cubes into the Capture consumer, then reorders and
 * subdivides each face. render moves every vertex through MeshDeformer, rebuilds the face normal
 * from the deformed corners, scales back to block units and writes four vertices per quad.
 */
package top.quabetia.puppet.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

import top.quabetia.puppet.MeshDeformer;

public final class PuppetMesh {
    private record Vertex(float x, float y, float z, float u, float v) {}
    private record Quad(Vertex a, Vertex b, Vertex c, Vertex d) {}
    /**
     * WeakHashMap entries go away once a ModelPart is no longer referenced elsewhere; a mesh is
     * built on the first render of each part object.
     */
    private static final Map<ModelPart, List<Quad>> MESHES = new WeakHashMap<>();

    private static List<Quad> build(PuppetClient.Part part) {
        Capture capture = new Capture();
        part.model().m_171309_(new PoseStack(), (matrix, path, index, cube) -> {
            // Only cubes with an empty path, the part's own, are captured; a fresh identity pose
            // keeps their coordinates local to the part.
            if (path.isEmpty()) cube.m_171332_(new PoseStack().m_85850_(), capture, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
        });
        List<Quad> mesh = new ArrayList<>();
        // Reads vertices in fours, one face per four m_5752_ calls.
        for (int i = 0; i < capture.vertices.size(); i += 4) {
            Vertex a = capture.vertices.get(i), b = capture.vertices.get(i + 1), c = capture.vertices.get(i + 2),
                d = capture.vertices.get(i + 3);
            // Rotates the corner order so that a to d runs along the larger y span; the strips
            // below then slice across the bone's length.
            if (part.bone().bendable && Math.abs(a.y - b.y) > Math.abs(a.y - d.y)) {
                Vertex old = a; a = b; b = c; c = d; d = old;
            }
            // Faces with no y extent along a to d, such as flat tops, stay a single quad.
            int strips = part.bone().bendable && Math.abs(a.y - d.y) > 0.001F ? 24 : 1;
            for (int n = 0; n < strips; n++) {
                // Example: strip 0 of 24 covers t from 0 to about 0.0417 along both the a-d and
                // b-c edges.
                float from = (float) n / strips, to = (float) (n + 1) / strips;
                // Corners keep the a, b, c, d order, so the face's winding is unchanged.
                mesh.add(new Quad(lerp(a, d, from), lerp(b, c, from), lerp(b, c, to), lerp(a, d, to)));
            }
        }
        return List.copyOf(mesh);
    }

    private static Vertex lerp(Vertex a, Vertex b, float t) {
        return new Vertex(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t,
                a.u + (b.u - a.u) * t, a.v + (b.v - a.v) * t);
    }

    /**
     * Renders the part's cached mesh deformed by its rig and, while the workbench viewport is open, hands each
     * non-outer-layer quad to it for projection.
     */
    public static void render(PuppetClient.Part part, PoseStack.Pose matrix, VertexConsumer buffer, int light,
            int overlay, float r, float g, float b, float alpha) {
        List<Quad> mesh = MESHES.computeIfAbsent(part.model(), ignored -> build(part));
        // Scratch vectors are reused for every quad.
        Vector3f pointA = new Vector3f(), pointB = new Vector3f(), pointC = new Vector3f(), pointD = new Vector3f();
        Vector3f normal = new Vector3f(), edge = new Vector3f();
        for (Quad q : mesh) {
            deform(q.a, part, pointA); deform(q.b, part, pointB); deform(q.c, part, pointC); deform(q.d, part, pointD);
            // The normal comes from the deformed corners, (b - a) x (c - a), so shading follows
            // the bend.
            normal.set(pointB).sub(pointA).cross(edge.set(pointC).sub(pointA));
            // Falls back to straight up for a collapsed quad, avoiding a zero-length normalize.
            if (normal.lengthSquared() > 1.0E-8F) normal.normalize(); else normal.set(0.0F, 1.0F, 0.0F);
            matrix.m_252943_().transform(normal).normalize();
            // Divides by 16 to undo the scale that Capture applied before the pose transform.
            matrix.m_252922_().transformPosition(pointA.div(16.0F)); matrix.m_252922_().transformPosition(pointB.div(16.0F));
            matrix.m_252922_().transformPosition(pointC.div(16.0F)); matrix.m_252922_().transformPosition(pointD.div(16.0F));
            buffer.m_5954_(pointA.x, pointA.y, pointA.z, r, g, b, alpha, q.a.u, q.a.v, overlay, light,
                    normal.x, normal.y, normal.z);
            buffer.m_5954_(pointB.x, pointB.y, pointB.z, r, g, b, alpha, q.b.u, q.b.v, overlay, light,
                    normal.x, normal.y, normal.z);
            buffer.m_5954_(pointC.x, pointC.y, pointC.z, r, g, b, alpha, q.c.u, q.c.v, overlay, light,
                    normal.x, normal.y, normal.z);
            buffer.m_5954_(pointD.x, pointD.y, pointD.z, r, g, b, alpha, q.d.u, q.d.v, overlay, light,
                    normal.x, normal.y, normal.z);
            // Outer skin layers are not projected into the workbench viewport.
            PuppetWorkbench viewport = PuppetClient.viewport;
            if (viewport != null && !part.outerLayer())
                viewport.projectQuad(part.node(), new float[][]{
                    viewport.project(pointA, q.a.u, q.a.v), viewport.project(pointB, q.b.u, q.b.v),
                    viewport.project(pointC, q.c.u, q.c.v), viewport.project(pointD, q.d.u, q.d.v)});
        }
    }

    private static void deform(Vertex v, PuppetClient.Part part, Vector3f out) {
        MeshDeformer.deform(v.x, v.y, v.z, part.bone(), part.rig(), out);
    }

    /**
     * Records position (times 16) and UV of each vertex and drops color, overlay, light and
     * normal; m_5752_ commits the pending values as one Vertex.
     */
    private static final class Capture implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        float x, y, z, u, v;
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = (float) x * 16.0F; this.y = (float) y * 16.0F; this.z = (float) z * 16.0F; return this; }
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() { vertices.add(new Vertex(x, y, z, u, v)); }
        @Override public void m_7404_(int red, int green, int blue, int alpha) { }
        @Override public void m_141991_() { }
    }

    private PuppetMesh() {}
}
