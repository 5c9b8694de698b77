/*
 * Checks the skeleton's transform chain, vertex deformation at joints, the strip-based mesh
 * renderer, and key copying, pasting, undo and redo in the workbench. `rig` poses a single bone
 * and leaves every other bone at `Pose.BIND`. `near` compares points with a tolerance of 1e-3.
 * `origin` maps a local origin through a bone matrix. The workbench test reuses the click helpers
 * of `PuppetWorkbenchTest` at its 1000 x 620 layout.
 */
package top.quabetia.puppet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static top.quabetia.puppet.PuppetWorkbenchTest.key;
import static top.quabetia.puppet.PuppetWorkbenchTest.rx;
import static top.quabetia.puppet.PuppetWorkbenchTest.status;
import static top.quabetia.puppet.SkeletonDefinition.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import top.quabetia.Console;
import top.quabetia.puppet.PuppetAnimation.Pose;
import top.quabetia.puppet.client.PuppetClient;
import top.quabetia.puppet.client.PuppetMesh;

class PuppetViewRulesTest {
    static SkeletonPose rig(SkeletonDefinition bone, Pose pose, boolean slim, boolean leftHand) {
        return new SkeletonPose(b -> b == bone ? pose : Pose.BIND, slim, leftHand);
    }

    static void near(float x, float y, float z, Vector3f point) {
        assertTrue(point.distance(x, y, z) < 1e-3F, point.toString());
    }

    static Vector3f origin(Matrix4f matrix) {
        return matrix.transformPosition(new Vector3f());
    }

    @Test
    void skeletonPoseChainsEachBoneToItsParentThroughLocalTransforms() {
        SkeletonPose bind = rig(ROOT, Pose.BIND, false, false);
        // In the bind pose the right arm sits at (-5, 2, 0); the slim rig on the next line lowers
        // that origin to y = 2.5.
        near(-5, 2, 0, origin(bind.matrix(RIGHT_ARM)));
        near(-5, 2.5F, 0, origin(rig(ROOT, Pose.BIND, true, false).matrix(RIGHT_ARM)));
        near(-5, 6, 0, origin(bind.matrix(RIGHT_ELBOW)));
        near(-5, 12, 0, origin(bind.matrix(RIGHT_HAND)));
        // With channel 1 of the torso at 90, the arm origin swings from (-5, 2, 0) to (0, 2, 5),
        // which shows that children inherit their parent's transform.
        near(0, 2, 5, origin(rig(TORSO, Pose.BIND.with(1, 90), false, false).matrix(RIGHT_ARM)));
        // Channel 13 at 1 moves the arm's own origin by one unit in x, from -5 to -4.
        near(-4, 2, 0, origin(rig(RIGHT_ARM, Pose.BIND.with(13, 1), false, false).matrix(RIGHT_ARM)));
        // With channel 9 of the arm at 90, the hand leaves (-5, 12, 0) and ends 6 units from the
        // elbow (-5, 6, 0) along z.
        near(-5, 6, 6, origin(rig(RIGHT_ARM, Pose.BIND.with(9, 90), false, false).matrix(RIGHT_HAND)));
        // With the left-hand flag set, the main hand mirrors to x = 5.
        near(5, 12, 0, origin(rig(ROOT, Pose.BIND, false, true).matrix(MAINHAND)));
        assertEquals(bind.matrix(HEAD), bind.parent(HAT));
        Matrix4f local = new Matrix4f();
        SkeletonPose.local(local, 1, 2, 3, Pose.BIND.with(2, 90).with(3, 2));
        // The translation is (1, 2, 3), and the unit x vector lands 2 units along y from it, at
        // (1, 4, 3).
        near(1, 4, 3, local.transformPosition(new Vector3f(1, 0, 0)));
    }

    @Test
    void meshDeformerBendsVerticesPastTheJointSmoothlyAndLeavesRigidBonesAlone() {
        SkeletonPose arm = rig(RIGHT_ARM, Pose.BIND.with(9, 90), false, false);
        Vector3f out = new Vector3f();
        // A vertex past the joint (y = 10) follows the full bend, a vertex above the arm origin (y
        // = -2) stays where it is, and y = 4.75 near the joint ends partly turned instead of
        // snapping.
        near(1, 4, 6, MeshDeformer.deform(1, 10, 0, RIGHT_ARM, arm, out));
        near(0, -2, 0, MeshDeformer.deform(0, -2, 0, RIGHT_ARM, arm, out));
        near(0, 4.1172F, 0.6328F, MeshDeformer.deform(0, 4.75F, 0, RIGHT_ARM, arm, out));
        // The pose only bends the arm, so a HEAD vertex is left unchanged.
        near(0, 10, 0, MeshDeformer.deform(0, 10, 0, HEAD, arm, out));
        SkeletonPose torso = rig(TORSO, Pose.BIND.with(9, 90), false, false);
        // When the torso bends, its bottom vertex moves to (0, 6, -6) and its top vertex at y = 12
        // stays fixed.
        near(0, 6, -6, MeshDeformer.deform(0, 0, 0, TORSO, torso, out));
        near(0, 12, 0, MeshDeformer.deform(0, 12, 0, TORSO, torso, out));
    }

    @Test
    void puppetMeshSplitsBendablePartsIntoStripsAndDrawsThemDeformed() {
        List<Vector3f> drawn = new ArrayList<>();
        VertexConsumer out = (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VertexConsumer.class}, (proxy, method, a) -> {
                    // Every call on the proxy consumer is recorded as a point built from its first
                    // three arguments, so `drawn.size()` counts all calls made.
                    drawn.add(new Vector3f((float) a[0], (float) a[1], (float) a[2]));
                    return null;
                });
        ModelPart arm = new ModelPart(List.of(new ModelPart.Cube(40, 16, -3, -2, -2, 4, 12, 4, 0, false, 64, 64)), Map.of());
        for (Pose pose : new Pose[]{Pose.BIND, Pose.BIND.with(9, 90)}) {
            drawn.clear();
            PuppetMesh.render(new PuppetClient.Part(rig(RIGHT_ARM, pose, false, false), RIGHT_ARM, false, false, arm),
                    new PoseStack().last(), out, 0, 0, 1, 1, 1, 1);
            // The vertex count is the same for both poses, because how the arm is split does not
            // depend on the bend.
            assertEquals((4 * 24 + 2) * 4, drawn.size());
            // The largest z is the cube's half-depth of 2 pixels in the bind pose; bent, it grows
            // to 6 pixels, given in block units as /16.
            assertEquals(pose == Pose.BIND ? 2 / 16F : 6 / 16F, drawn.stream().map(v -> v.z).max(Float::compare).get(), 1e-4F);
        }
        drawn.clear();
        PuppetMesh.render(new PuppetClient.Part(rig(HEAD, Pose.BIND.with(9, 90), false, false), HEAD, false, false,
                new ModelPart(List.of(new ModelPart.Cube(0, 0, -4, -8, -4, 8, 8, 8, 0, false, 64, 64)), Map.of())),
                new PoseStack().last(), out, 0, 0, 1, 1, 1, 1);
        // The head is not split into strips, so it draws 6 faces of 4 vertices each.
        assertEquals(6 * 4, drawn.size());
    }

    @Test
    void workbenchRecordsKeysPastesCopiesAtTheCursorAndUndoesAndRedoes() {
        PuppetWorkbenchTest.open("PvRules");
        Console.run(key(0, 40));
        Console.run(key(10, -20));
        // Setting the time field to 20 and clicking at 250 432 records a key; the trailing "*" in
        // the status marks unsaved changes.
        String out = Console.run("click 230 408", "key a ctrl", "type 20", "key enter", "click 250 432", "screen");
        assertEquals("Key recorded *", status(out));
        out = Console.run("click 230 408", "key a ctrl", "type 10", "key enter", "click 440 410", "screen");
        assertTrue(out.contains("widget EditBox \"20\" [198,402"), out);
        // The three keys (ticks 0, 10, 20) are copied, a different bone is selected, and they are
        // pasted with the cursor at tick 5. They land at 5, 15 and 25, which puts 40 at tick 5.
        out = Console.run("key a ctrl", "key c ctrl", "click 50 193", "click 230 408", "key a ctrl", "type 5",
                "key enter", "key v ctrl", "screen");
        assertEquals("40", rx(out));
        assertTrue(out.contains("\"Selected keys: 3\""), out);
        // Tick 10 lies halfway between the pasted 40 at tick 5 and -20 at tick 15, giving 10.
        assertEquals("10", rx(Console.run("click 230 408", "key a ctrl", "type 10", "key enter", "screen")));
        assertEquals("-20", rx(Console.run("click 50 175", "screen")));
        // Undoing the paste leaves that bone unkeyed, so it reads 0, and the redo count becomes 1;
        // the redo on the next step restores 10.
        out = Console.run("click 50 193", "click 200 14", "screen");
        assertEquals("0", rx(out));
        assertTrue(out.contains("Redo: 1\""), out);
        out = Console.run("click 240 14", "screen");
        assertEquals("10", rx(out));
        assertTrue(out.contains("Redo: 0\""), out);
        PuppetWorkbenchTest.close();
    }
}
