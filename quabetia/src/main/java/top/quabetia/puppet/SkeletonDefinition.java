/*
 * A fixed humanoid bone tree: each constant gives an id, a parent, an offset from that parent and
 * whether the bone bends. Body bones come first and attachment points follow from HELMET on.
 * attachment() depends on this declaration order, so new body bones must go before HELMET. Helpers
 * give slim-arm offsets, item parents that swap with the main hand, and the middle joint and end
 * bone of limbs.
 */
package top.quabetia.puppet;

import java.util.Arrays;

public enum SkeletonDefinition {
    ROOT("root", null, 0F, 0F, 0F, false),
    TORSO("torso", ROOT, 0F, 0F, 0F, true),
    WAIST("waist", TORSO, 0F, 6F, 0F, false),
    WAIST_SIDE("waist_side_bend", WAIST, 0F, 0F, 0F, false),
    HEAD("head", TORSO, 0F, 0F, 0F, false),
    HAT("hat", HEAD, 0F, 0F, 0F, false),
    RIGHT_ARM("right_arm", TORSO, -5F, 2F, 0F, true),
    RIGHT_ELBOW("right_elbow", RIGHT_ARM, 0F, 4F, 0F, false),
    RIGHT_HAND("right_hand", RIGHT_ELBOW, 0F, 6F, 0F, false),
    LEFT_ARM("left_arm", TORSO, 5F, 2F, 0F, true),
    LEFT_ELBOW("left_elbow", LEFT_ARM, 0F, 4F, 0F, false),
    LEFT_HAND("left_hand", LEFT_ELBOW, 0F, 6F, 0F, false),
    RIGHT_LEG("right_leg", TORSO, -1.9F, 12F, 0F, true),
    RIGHT_KNEE("right_knee", RIGHT_LEG, 0F, 6F, 0F, false),
    RIGHT_FOOT("right_foot", RIGHT_KNEE, 0F, 6F, 0F, false),
    LEFT_LEG("left_leg", TORSO, 1.9F, 12F, 0F, true),
    LEFT_KNEE("left_knee", LEFT_LEG, 0F, 6F, 0F, false),
    LEFT_FOOT("left_foot", LEFT_KNEE, 0F, 6F, 0F, false),
    HELMET("helmet", HEAD, 0F, 0F, 0F, false),
    CHESTPLATE("chestplate", TORSO, 0F, 0F, 0F, false),
    LEGGINGS_WAIST("leggings_waist", TORSO, 0F, 0F, 0F, false),
    RIGHT_LEGGINGS("leggings_right", RIGHT_LEG, 0F, 0F, 0F, false),
    LEFT_LEGGINGS("leggings_left", LEFT_LEG, 0F, 0F, 0F, false),
    RIGHT_BOOTS("boots_right", RIGHT_LEG, 0F, 0F, 0F, false),
    LEFT_BOOTS("boots_left", LEFT_LEG, 0F, 0F, 0F, false),
    MAINHAND("mainhand", RIGHT_HAND, 0F, 0F, 0F, false),
    OFFHAND("offhand", LEFT_HAND, 0F, 0F, 0F, false);

    public final String id;
    public final SkeletonDefinition parent;
    public final float x, y, z;
    public final boolean bendable;
    SkeletonDefinition(String id, SkeletonDefinition parent, float x, float y, float z, boolean bendable) {
        this.id = id; this.parent = parent; this.x = x; this.y = y; this.z = z; this.bendable = bendable;
    }

    /**
     * A linear search by id. An unknown id throws IllegalArgumentException, the same type the Edit
     * handler turns into an "invalid" reply.
     */
    public static SkeletonDefinition byId(String id) {
        return Arrays.stream(values()).filter(b -> b.id.equals(id)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown bone: " + id));
    }

    /**
     * With slim arms, both arms use y 2.5 instead of 2; every other bone keeps its own y.
     */
    public float y(boolean slim) {
        return slim && (this == LEFT_ARM || this == RIGHT_ARM) ? 2.5F : y;
    }

    /**
     * True for the nine constants from HELMET to OFFHAND.
     */
    public boolean attachment() {
        return ordinal() >= HELMET.ordinal();
    }

    /**
     * With leftHand true, MAINHAND follows LEFT_HAND and OFFHAND follows RIGHT_HAND. Every other
     * bone keeps its fixed parent, which is null for ROOT.
     */
    public SkeletonDefinition parent(boolean leftHand) {
        if (this == MAINHAND) return leftHand ? LEFT_HAND : RIGHT_HAND;
        if (this == OFFHAND) return leftHand ? RIGHT_HAND : LEFT_HAND;
        return parent;
    }

    /**
     * Arms get a lower bound of -2, every other bone 0.
     */
    public float minY() {
        return this == LEFT_ARM || this == RIGHT_ARM ? -2F : 0F;
    }

    /**
     * Gives the middle bone of each limb, and WAIST for TORSO. end() covers the limbs only, so
     * TORSO has a joint but no end. Both return null for all other bones.
     */
    public SkeletonDefinition joint() {
        return switch (this) { case LEFT_ARM -> LEFT_ELBOW; case RIGHT_ARM -> RIGHT_ELBOW; case LEFT_LEG -> LEFT_KNEE; case RIGHT_LEG -> RIGHT_KNEE; case TORSO -> WAIST; default -> null; };
    }

    public SkeletonDefinition end() {
        return switch (this) { case LEFT_ARM -> LEFT_HAND; case RIGHT_ARM -> RIGHT_HAND; case LEFT_LEG -> LEFT_FOOT; case RIGHT_LEG -> RIGHT_FOOT; default -> null; };
    }
}
