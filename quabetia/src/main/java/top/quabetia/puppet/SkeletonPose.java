/*
 * Builds the transforms for one frame of a puppet skeleton. A pose is first read for every bone,
 * from a callback or from a clip at a tick, or BIND when stopped. Bendable bones then get a skin
 * matrix that rotates about a pivot partway along the bone, and those other than TORSO also get a
 * matrix for their tip. Finally a matrix is built for each bone from its parent's matrix, folding
 * in those skin and tip matrices. The accessors read the four maps, and no method here changes
 * them after construction.
 */
package top.quabetia.puppet;

import java.util.EnumMap;
import java.util.function.Function;

import org.joml.Matrix4f;

public final class SkeletonPose {
	/**
	 * Filled for every bone before any matrix is built, so later steps can read any bone's pose
	 * regardless of order.
	 */
	private final EnumMap<SkeletonDefinition, PuppetAnimation.Pose> poses = new EnumMap<>(SkeletonDefinition.class);
	private final EnumMap<SkeletonDefinition, Matrix4f> matrices = new EnumMap<>(SkeletonDefinition.class);
	/**
	 * Holds bend deformations only for bendable bones; ends holds tip deformations only for
	 * bendable bones other than TORSO, so other keys return null.
	 */
	private final EnumMap<SkeletonDefinition, Matrix4f> skin = new EnumMap<>(SkeletonDefinition.class);
	private final EnumMap<SkeletonDefinition, Matrix4f> ends = new EnumMap<>(SkeletonDefinition.class);

	public SkeletonPose(PuppetAnimation.Clip clip, double tick, boolean stopped, boolean slim) {
		this(clip, tick, stopped, slim, false);
	}

	public SkeletonPose(PuppetAnimation.Clip clip, double tick, boolean stopped, boolean slim, boolean leftHand) {
		// When stopped is true every bone gets BIND and the clip is not sampled.
		this(bone -> stopped ? PuppetAnimation.Pose.BIND : clip.evaluate(bone.id, tick), slim, leftHand);
	}

	public SkeletonPose(Function<SkeletonDefinition, PuppetAnimation.Pose> evaluate, boolean slim) {
		this(evaluate, slim, false);
	}

	public SkeletonPose(
		Function<SkeletonDefinition, PuppetAnimation.Pose> evaluate, boolean slim, boolean leftHand
	) {
		for (var bone : SkeletonDefinition.values()) poses.put(bone, evaluate.apply(bone));
		for (var bone : SkeletonDefinition.values()) {
			if (!bone.bendable) continue;
			var pose = get(bone);
			var joint = get(bone.joint());
			// The pivot sits bendPosition of the way along a 12-unit bone from minY: for minY 0
			// and bendPosition 0.5 it is 6, and the translate here paired with the one after the
			// rotation makes the bend turn about that height.
			float pivot = bone.minY() + 12 * pose.bendPosition();
			var deformation = new Matrix4f().translate(0, pivot, 0);
			// For TORSO the z angle takes the torso's own sideBend instead of the joint's, and the
			// WAIST_SIDE pose's z, sideBend and bend are rotated in as a second step about the
			// same pivot.
			if (bone == SkeletonDefinition.TORSO) {
				var side = get(SkeletonDefinition.WAIST_SIDE);
				local(
					deformation, 0, 0, 0,
					joint
						.with(0, joint.x() + joint.bend() + pose.bend())
						.with(1, joint.y() + joint.twist() + pose.twist())
						.with(2, joint.z() + pose.sideBend())
				);
				local(
					deformation, 0, 0, 0,
					side.with(2, side.z() + side.sideBend() + side.bend())
				);
			} else {
				// Other bones fold the joint's bend and twist plus this bone's bend and twist into
				// indexes 0 and 1, and the joint's own sideBend into index 2.
				local(
					deformation, 0, 0, 0,
					joint
						.with(0, joint.x() + joint.bend() + pose.bend())
						.with(1, joint.y() + joint.twist() + pose.twist())
						.with(2, joint.z() + joint.sideBend())
				);
			}
			deformation.translate(0, -pivot, 0);
			skin.put(bone, deformation);
			// The tip matrix starts from the bend deformation, then applies the end bone's pose
			// about the far end at minY + 12, so the end turns where the segment stops.
			if (bone != SkeletonDefinition.TORSO) {
				var end = bone.end();
				var tip = new Matrix4f(deformation).translate(0, bone.minY() + 12, 0);
				local(tip, 0, 0, 0, get(end));
				tip.translate(0, -bone.minY() - 12, 0);
				ends.put(bone, tip);
			}
		}
		// Relies on values() listing each parent before its children, since a bone reads its
		// parent's matrix from matrices, and on the bend pass above having filled skin and ends.
		for (var bone : SkeletonDefinition.values()) {
			var matrix = new Matrix4f();
			if (bone.parent != null) matrix.set(matrices.get(bone.parent(leftHand)));
			// Head and arms hanging from TORSO also take the torso bend so they follow the bent
			// upper body.
			if (
				bone.parent == SkeletonDefinition.TORSO
					&& (bone == SkeletonDefinition.HEAD || bone == SkeletonDefinition.LEFT_ARM || bone == SkeletonDefinition.RIGHT_ARM)
			) matrix.mul(skin.get(SkeletonDefinition.TORSO));
			var pose = get(bone);
			// Attachment bones apply only their pose, with no rest offset.
			if (bone.attachment()) local(matrix, 0, 0, 0, pose);
			else if (bone == SkeletonDefinition.WAIST) {
				// The waist rides on the bent torso and moves up to the torso's bend height, 12
				// times its bendPosition.
				matrix.mul(skin.get(SkeletonDefinition.TORSO)).translate(0, 12 * get(SkeletonDefinition.TORSO).bendPosition(), 0);
			} else if (bone == SkeletonDefinition.WAIST_SIDE) {
				// Applied through the torso skin.
			} else {
				// Children of other bendable bones take the parent's bend and sit at the parent's
				// pivot; their own pose is not applied on this path.
				if (bone.parent != null && bone.parent.bendable && bone != SkeletonDefinition.HEAD
					&& bone != SkeletonDefinition.LEFT_ARM && bone != SkeletonDefinition.RIGHT_ARM
					&& bone != SkeletonDefinition.LEFT_LEG && bone != SkeletonDefinition.RIGHT_LEG) {
					matrix.mul(skin.get(bone.parent)).translate(0, bone.parent.minY() + 12 * get(bone.parent).bendPosition(), 0);
				} else if (
					bone == SkeletonDefinition.RIGHT_HAND || bone == SkeletonDefinition.LEFT_HAND
						|| bone == SkeletonDefinition.RIGHT_FOOT || bone == SkeletonDefinition.LEFT_FOOT
				) {
					// Hands and feet start from the grandparent limb's matrix times its tip
					// deformation, placed at that limb's far end.
					var limb = bone.parent.parent;
					matrix.set(matrices.get(limb)).mul(ends.get(limb)).translate(0, limb.minY() + 12, 0);
				} else local(matrix, bone.x, bone.y(slim), bone.z, pose);
			}
			matrices.put(bone, matrix);
		}
	}

	public PuppetAnimation.Pose get(SkeletonDefinition bone) {
		return poses.get(bone);
	}

	public Matrix4f matrix(SkeletonDefinition bone) {
		return matrices.get(bone);
	}

	public Matrix4f skin(SkeletonDefinition bone) {
		return skin.get(bone);
	}

	public Matrix4f endSkin(SkeletonDefinition bone) {
		return ends.get(bone);
	}

	/**
	 * Returns the stored matrix itself for TORSO and HAT, but a fresh copy of the torso matrix for
	 * every other bone, with the torso bend added for head and arms as in the constructor.
	 */
	public Matrix4f parent(SkeletonDefinition bone) {
		if (bone == SkeletonDefinition.TORSO) return matrix(SkeletonDefinition.ROOT);
		if (bone == SkeletonDefinition.HAT) return matrix(SkeletonDefinition.HEAD);
		var result = new Matrix4f(matrix(SkeletonDefinition.TORSO));
		if (bone == SkeletonDefinition.HEAD || bone == SkeletonDefinition.LEFT_ARM || bone == SkeletonDefinition.RIGHT_ARM) {
			result.mul(skin.get(SkeletonDefinition.TORSO));
		}
		return result;
	}

	/**
	 * Translates by the rest offset plus the pose's p and o offsets, then rotates Z, Y, X in that
	 * order and scales, so a vertex is scaled first, then turned about X, Y and finally Z.
	 */
	public static void local(Matrix4f matrix, float x, float y, float z, PuppetAnimation.Pose pose) {
		matrix
			.translate(x + pose.px() + pose.ox(), y + pose.py() + pose.oy(), z + pose.pz() + pose.oz())
			.rotateZ(rad(pose.z()))
			.rotateY(rad(pose.y()))
			.rotateX(rad(pose.x()))
			.scale(pose.sx(), pose.sy(), pose.sz());
	}

	/**
	 * The angle is reduced with % before conversion and keeps its sign: 450 gives 90 and -450
	 * gives -90 before becoming radians.
	 */
	public static float rad(float angle) {
		return (float) Math.toRadians(angle % 360f);
	}
}
