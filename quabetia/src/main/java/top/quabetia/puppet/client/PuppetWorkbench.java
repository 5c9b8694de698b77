/*
 * Interactive editor screen for a custom NPC's keyframed skeleton animation, with a bone tree on
 * the left, a 3D preview with rotate, scale and offset gizmos in the middle, an inspector on the
 * right and a keyframe timeline underneath. Pose edits first land in per-bone drafts and are
 * turned into keys by storePose or flushDrafts. Every clip change goes through change, which
 * pushes an undo snapshot and copies the clip into baseClip or the open behavior slot's binding
 * via syncGroup. While the preview is drawn, PuppetClient.viewport points at this screen, and the
 * public project methods fill per-frame lists of projected quads, rings and handles that later
 * mouse hit tests read. Loading and saving go through PuppetPackets: send packs the manual clip
 * and all bindings into a PuppetState, and receive replaces them on the first snapshot or after a
 * save.
 */
package top.quabetia.puppet.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

import net.neoforged.neoforge.network.PacketDistributor;
import top.quabetia.puppet.PuppetAnimation;
import top.quabetia.puppet.PuppetAnimation.Clip;
import top.quabetia.puppet.PuppetAnimation.Curve;
import top.quabetia.puppet.PuppetAnimation.ExecutionPolicy;
import top.quabetia.puppet.PuppetAnimation.Interpolation;
import top.quabetia.puppet.PuppetAnimation.Key;
import top.quabetia.puppet.PuppetAnimation.Player;
import top.quabetia.puppet.PuppetAnimation.Pose;
import top.quabetia.puppet.PuppetBehaviors;
import top.quabetia.puppet.PuppetBehaviors.Binding;
import top.quabetia.puppet.PuppetBehaviors.Slot;
import top.quabetia.puppet.PuppetNbt;
import top.quabetia.puppet.PuppetPackets;
import top.quabetia.puppet.PuppetState;
import top.quabetia.puppet.SkeletonDefinition;
import top.quabetia.puppet.SkeletonPose;

public final class PuppetWorkbench extends Screen {
    /**
     * Colors are packed ARGB ints with full alpha; AMBER and CYAN also mark keys, selected keys,
     * highlighted buttons and the extra deformation dials.
     */
    private static final int BG = 0xff222c33, PANEL = 0xff303d46, TEXT = 0xffe5ebef, AMBER = 0xffe5b766, CYAN = 0xff73cbd1;
    /**
     * Axis colors indexed 0, 1, 2 for X, Y and Z; dials, rings, gizmo labels and field prefixes
     * pick their color by that index, and index 0 doubles as the color for melee markers and the
     * world-test banner.
     */
    private static final int[] AXES = {0xffe57575, 0xff83bd86, 0xff80a9e3};
    /**
     * Index is the pose channel number, and 1 << index is that channel's bit in every channel mask
     * passed to applyPose, storePose, reset and Key. The code treats 0 to 2 as rotation in
     * degrees, 3 to 5 as scale, 6 to 8 as offset, 13 to 15 as bone position, and 9 to 12 and 16 as
     * deformation; loops written as c < 17 rely on there being exactly 17 entries.
     */
    private static final String[] CHANNELS = {"rx", "ry", "rz", "sx", "sy", "sz", "ox", "oy", "oz",
            "bend", "twist", "position", "distribution", "px", "py", "pz", "side_bend"};
    /**
     * Indexed by behaviorGroup, the value groupFor returns: 0 manual clip, 1 projectile, 2 melee,
     * 3 movement, 4 sprint, 5 standing. The button row lays them out in the order 0, 5, 1, 2, 3,
     * 4.
     */
    private static final String[] GROUPS = {"group_general", "group_projectile", "group_melee",
            "group_movement", "group_sprint", "group_standing"};
    /**
     * Slot ordinals serve as bit positions in the equipment mask; equipmentState uses the bit just
     * past the last ordinal for npc.m_21526_().
     */
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = EquipmentSlot.values();

    public final EntityCustomNpc npc;
    private final Screen returnTo;
    /**
     * clip is what the screen shows and edits; baseClip holds the manual clip while a behavior
     * slot is open and is the same clip when editSlot is null. Both start as the built-in example
     * until the first snapshot replaces them.
     */
    private Clip clip = PuppetAnimation.example(), baseClip = clip;
    /**
     * Pose of the selected bone at tick, taken from its draft when one exists; the dials and
     * number fields display it.
     */
    private Pose pose = Pose.BIND;
    /**
     * Drives preview playback; m_86600_ advances it one step per call and copies its time into
     * tick while playing.
     */
    private final Player clock = new Player();
    /**
     * loaded turns true on the first snapshot and gates every packet except READ; dirty marks
     * unsaved clip or binding changes; refreshing is raised while refreshFields rewrites text so
     * the field listeners ignore those writes; selected is false while a script event, not a bone,
     * owns the inspector.
     */
    private boolean enabled, loaded, dirty, refreshing, selected = true, scrubbing, panning, orbiting;
    private boolean cameraMode, autoKey = true, poseEdited, dragChanged;
    /**
     * left and right are the x edges of the viewport and timeline is the y of the timeline's top,
     * all in canvas units and recomputed on each layout. dragAxis is the channel being dragged by
     * a gizmo or dial, -1 otherwise, and dragButton is the mouse button that owns the current
     * drag.
     */
    private int revision, left, right, timeline, dragAxis = -1, dragButton = -1, trackScroll;
    private double tick;
    private float uiScale = 1;
    /**
     * Camera yaw and pitch are in degrees. dragAngle is the last cursor angle of a rotary drag,
     * dragDelta the total change since the drag began, and dragSign flips or scales that change
     * per axis.
     */
    private float yaw = 18, pitch = -8, zoom = 1, dragAngle, dragDelta, dragSign = 1;
    /**
     * Screen-space drag basis: dragCenter is the rotation center, dragU and dragV span the
     * projected ring; dragV is null for linear drags along dragU.
     */
    private float[] dragCenter, dragU, dragV;
    /**
     * Pose at drag start; dragged values are dragPose plus dragDelta, so snapping rounds the total
     * change rather than each step.
     */
    private Pose dragPose;
    /**
     * Bone under the cursor when a gizmo drag began; if the cursor moves under 3 units before
     * release, endDrag selects it instead of editing.
     */
    private SkeletonDefinition clickBone, bone = SkeletonDefinition.RIGHT_ARM;
    private double transformX, transformY;
    /**
     * mode selects the gizmo: 0 rotate, 1 scale, 2 offset. equipment is the bit mask from
     * equipmentState, used to hide attachment nodes with nothing equipped.
     */
    private int treeScroll, mode, equipment, activeChannel;
    private boolean showEmptyAttachments;

    /**
     * Which splitter is being dragged: 0 none, 1 left, 2 right, 3 the timeline's top edge.
     */
    private int divider;
    /**
     * Panel proportions that m_7856_ turns into left, right and timeline; drags on the splitters
     * change them within fixed bounds.
     */
    private float leftRatio = .19f, rightRatio = .255f, timelineRatio = .40f;
    /**
     * viewStart is the tick at the timeline's left edge and pixelsPerTick its zoom; a zero
     * pixelsPerTick makes the next layout fit the whole clip. The selection fields hold the two
     * corners of the marquee.
     */
    private double viewStart, pixelsPerTick, selectionX, selectionY, selectionEndX, selectionEndY;
    /**
     * pendingTrackPress is a left press on empty track area that has not yet turned into a scrub,
     * after moving more than 4 units, or a marquee, after being held 250 ms.
     */
    private boolean selecting, dragKeys, timePanning, pendingTrackPress;
    private boolean eventMenu, keyMenu;
    private long trackPressAt;
    private long keyClickAt;
    /**
     * keyDragTick is the tick under the cursor when a key or event drag began and keyDragDelta the
     * offset since then; contextTick is where the key menu's paste lands.
     */
    private double pendingTrackX, pendingTrackY, contextTick, keyDragDelta, keyDragTick;
    private int menuX, menuY, eventOriginalTick, keyMenuX, keyMenuY;
    private PuppetAnimation.ScriptEvent copiedEvent;
    private long eventClick;
    private KeyRef lastKeyClick;
    private EditBox eventTime, eventLabel;
    private boolean dragEvent;
    /**
     * Every node starts collapsed; the constructor opens ROOT and TORSO so the first levels show.
     */
    private final EnumSet<SkeletonDefinition> collapsed = EnumSet.allOf(SkeletonDefinition.class);
    private final EnumSet<SkeletonDefinition> hidden = EnumSet.noneOf(SkeletonDefinition.class);
    private final EnumSet<SkeletonDefinition> locked = EnumSet.noneOf(SkeletonDefinition.class);
    /**
     * expandedTracks adds per-channel rows under a bone's timeline row; openTrackNodes adds rows
     * for the bone's children.
     */
    private final EnumSet<SkeletonDefinition> expandedTracks = EnumSet.noneOf(SkeletonDefinition.class), openTrackNodes = EnumSet.noneOf(SkeletonDefinition.class);
    private final EnumSet<SkeletonDefinition> selection = EnumSet.of(SkeletonDefinition.RIGHT_ARM);
    /**
     * Uncommitted poses per bone at the current tick; the preview draws them over the clip, and
     * storePose or flushDrafts turn them into keys. scrub flushes them before moving, so each is
     * keyed at the tick where it was made.
     */
    private final EnumMap<SkeletonDefinition, Pose> drafts = new EnumMap<>(SkeletonDefinition.class);
    /**
     * Selected keys, one entry per bone, tick and channel; insertion order is kept and equal
     * records collapse.
     */
    private final Set<KeyRef> selectedKeys = new LinkedHashSet<>();
    /**
     * Copied keys with ticks relative to the earliest selected key, each restricted to a single
     * channel.
     */
    private final List<CopiedKey> clipboard = new ArrayList<>();
    /**
     * Clip as it was when a key drag began; moveKeys reads the original ticks from it, so the drag
     * itself never edits the clip.
     */
    private Clip keyDragClip;
    private String status = "loading";
    /**
     * Channel fields rebuilt by each layout; fieldChannels holds the channel of the field at the
     * same index.
     */
    private final List<EditBox> fields = new ArrayList<>();
    private EditBox name, search, timeInput, durationInput, liveField;
    private final List<Integer> fieldChannels = new ArrayList<>();
    /**
     * inspectorSection is the open foldout, 0 transform, 1 deformation, 2 attachment, 3 animation,
     * or -1 for none; sectionTop is where foldouts start below the dials, and scopeHintY where the
     * wrapped help text is drawn.
     */
    private int inspectorSection = 0, sectionTop = 148, scopeHintY;
    private final int[] sectionY = new int[4];
    private boolean snap = true, includeChildren;
    private boolean recordFullPose, worldTesting;
    private Component treeTip;
    /**
     * Channel and time of the last dial press; a second press on the same dial within 250 ms
     * resets that channel.
     */
    private int lastDial = -1;
    private long dialClick;
    /**
     * Screen offset of the preview from the viewport center, changed by panning, focusing and
     * cursor-anchored zoom.
     */
    private float focusX, focusY;
    private String searchText = "";
    /**
     * behaviorGroup indexes GROUPS; editSlot is the behavior slot whose binding clip is open, or
     * null for the manual clip.
     */
    private int behaviorGroup;
    private PuppetBehaviors.Slot editSlot;
    private boolean historyMenu;
    private int historyScroll;
    /**
     * Snapshots of the whole edit state; remember caps undo at 100 entries and clears redo on each
     * new edit.
     */
    private final ArrayDeque<EditState> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    /**
     * Per-frame projection results, cleared before each preview draw and filled through the public
     * project methods; quads, quadBones and quadTextures are parallel lists used for picking.
     */
    private final List<float[][]> quads = new ArrayList<>();
    private final List<SkeletonDefinition> quadBones = new ArrayList<>();
    private final List<ResourceLocation> quadTextures = new ArrayList<>();
    /**
     * Per-texture opacity masks for picking, loaded once; an empty array means the texture could
     * not be read and disables the alpha test.
     */
    private final Map<ResourceLocation, boolean[][]> alphaMasks = new HashMap<>();
    /**
     * One projected polyline per axis: a 49-point circle in rotate mode, or a two-point arrow from
     * the pivot otherwise; axisHandles are their label positions and axisSteps the screen vector
     * of a 1/16 step along each axis.
     */
    private final List<List<float[]>> rings = new ArrayList<>();
    private final List<float[]> axisHandles = new ArrayList<>(), axisSteps = new ArrayList<>();
    /**
     * pivot is the projected origin of the selected bone as x, y, depth; hinge and sideHinge are
     * where the bend and side-bend dials sit, or null.
     */
    private float[] pivot, hinge, sideHinge;
    /**
     * viewTarget is the model-space point the camera orbits; viewSelection is the selected bone's
     * origin mapped back through previewInverse, used to re-target the orbit.
     */
    private final Vector3f viewTarget = new Vector3f();
    private Vector3f viewSelection;
    private Matrix4f previewInverse;
    /**
     * Pixels per block unit used by the last preview draw; setViewTarget needs it to keep the
     * image still.
     */
    private int previewScale;
    private UUID selectedEvent;
    /**
     * Behavior bindings per slot; sent with every packet and restored by undo.
     */
    private final EnumMap<PuppetBehaviors.Slot, PuppetBehaviors.Binding> bindings = new EnumMap<>(PuppetBehaviors.Slot.class);

    public PuppetWorkbench(Screen parent, EntityCustomNpc npc) {
        super(tr("title"));
        returnTo = parent;
        this.npc = npc;
        // Orbit center starts at half the NPC's m_20206_() height, matching fitView.
        viewTarget.set(0, npc.m_20206_() / 2f, 0);
        collapsed.remove(SkeletonDefinition.ROOT);
        collapsed.remove(SkeletonDefinition.TORSO);
    }

    /**
     * Prefixes every translation key, so tr("save") looks up quabetia.puppet.save.
     */
    private static MutableComponent tr(String key, Object... args) {
        return Component.m_237110_("quabetia.puppet." + key, args);
    }

    @Override protected void m_7856_() {
        // The scale keeps a virtual canvas of at least 1000 by 620 fully on screen: a 2000 by 1240
        // window gives uiScale 2 and a 1000 by 620 canvas, while 1920 by 1080 gives about 1.74 and
        // a canvas about 1103 wide and 620 tall.
        int actualWidth = f_96541_.m_91268_().m_85445_(), actualHeight = f_96541_.m_91268_().m_85446_();
        uiScale = Math.min(actualWidth / 1000f, actualHeight / 620f);
        f_96543_ = (int) Math.ceil(actualWidth / uiScale);
        f_96544_ = (int) Math.ceil(actualHeight / uiScale);
        // With a 1000 by 620 canvas and default ratios: left = clamp(190, 148, 240) = 190; right =
        // 1000 - max(244, min(333, 255)) = 745; timeline = max(210, 620 - max(210, min(434, 248)))
        // = 372.
        left = Math.max(148, Math.min(240, (int) (f_96543_ * leftRatio)));
        right = f_96543_ - Math.max(244, Math.min(f_96543_ / 3, (int) (f_96543_ * rightRatio)));
        timeline = Math.max(210, f_96544_ - Math.max(210, Math.min((int) (f_96544_ * .7f), (int) (f_96544_ * timelineRatio))));
        // Only recomputed when zero, which happens on first open and after switching slots: a
        // 30-tick clip with the widths above gets (745 - 190 - 28) / 30, about 17.6 pixels per
        // tick, never less than 2.
        if (pixelsPerTick == 0) pixelsPerTick = Math.max(2, (right - left - 28) / (double) clip.duration());
        button(8, 6, 40, "back", this::m_7379_);
        button(52, 6, 48, "save", () -> send(PuppetPackets.SAVE));
        // Pending field input and drafts are committed first; an invalid field keeps this screen
        // open so the typed value is not lost.
        button(104, 6, 82, "resources", () -> { if (commitEdits()) f_96541_.m_91152_(new PuppetResourceScreen(this, clip, bone)); });
        button(190, 6, 40, "undo", () -> history(false));
        button(234, 6, 40, "redo", () -> history(true));
        name = new EditBox(f_96547_, 282, 6, 142, 18, tr("animation_name"));
        name.m_94199_(80);
        name.m_94144_(clip.name());
        name.m_257544_(Tooltip.m_257550_(tr("animation_name")));
        // Renames through change, so a rename is undoable; blank names and writes from
        // refreshFields are ignored.
        name.m_94151_(value -> {
            if (!refreshing && !value.isBlank() && !value.equals(clip.name()))
                change(new Clip(value, clip.duration(), clip.tracks(), clip.loop(), clip.hold(), clip.speed(),
                        clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap()));
        });
        m_142416_(name);
        // Saves with the backend flag flipped; send stores it into enabled before packing the
        // state.
        button(440, 6, 135, enabled ? "backend_skeleton" : "backend_native", () -> send(PuppetPackets.SAVE, !enabled));
        button(585, 6, 100, "safe_preview", this::preview);
        button(689, 6, 46, "preview_pause", () -> clock.playing = false);
        // Stops playback and rewinds; scrub also flushes drafts and resets the fields.
        button(739, 6, 58, "preview_stop", () -> { clock.stop(); scrub(0); });
        button(f_96543_ - 170, 6, 162, "world_test", () -> {
            if (!commitEdits()) return;
            // The confirm screen replaces this one, so the callback reopens this screen before
            // acting; only a yes starts the world test and adds the pause and stop buttons.
            f_96541_.m_91152_(new ConfirmScreen(yes -> { f_96541_.m_91152_(this); if (yes) { worldTesting = true; send(PuppetPackets.PLAY); m_232761_(); } },
                    tr("world_test"), tr("world_test_detail")));
        });
        search = new EditBox(f_96547_, 8, 64, left - 40, 18, tr("bone_search"));
        search.m_94199_(64);
        search.m_257771_(tr("bone_search"));
        search.m_94144_(searchText);
        // Typing resets the tree scroll, since the filtered list may be shorter than the old
        // offset.
        search.m_94151_(value -> { searchText = value; treeScroll = 0; });
        m_142416_(search);
        // Remembered so m_86600_ can notice equipment changes.
        equipment = equipmentState();
        // Toggles whether attachment nodes without equipment appear in the tree.
        m_142416_(Button.m_253074_(Component.m_237113_(showEmptyAttachments ? "\u2212" : "+"), b -> {
            showEmptyAttachments = !showEmptyAttachments;
            m_232761_();
        }).m_252987_(left - 26, 64, 18, 18).m_257505_(Tooltip.m_257550_(
                tr(showEmptyAttachments ? "hide_empty_attachments" : "show_empty_attachments"))).m_253136_());
        // Starts a fresh 30-tick clip through replaceClip, so the old clip stays on the undo
        // stack; edits are committed first.
        button(8, timeline - 24, left - 16, "new_clip", () -> {
            if (!commitEdits()) return;
            replaceClip(new Clip(tr("untitled").getString(), 30, Map.of(), false, true));
            select(SkeletonDefinition.RIGHT_ARM);
            scrub(0);
        });
        // Field lists are cleared here because every layout adds new fields; stale entries would
        // otherwise keep receiving Tab focus and refresh writes.
        fields.clear();
        fieldChannels.clear();
        eventTime = null; eventLabel = null;
        // With a script event selected, the inspector shows the event's time, label and actions
        // instead of pose controls.
        if (event() != null) {
            PuppetAnimation.ScriptEvent event = event();
            eventTime = new EditBox(f_96547_, right + 84, 68, f_96543_ - right - 92, 18, tr("event_time"));
            eventTime.m_94199_(5); eventTime.m_94144_(Integer.toString(event.tick())); m_142416_(eventTime);
            eventLabel = new EditBox(f_96547_, right + 84, 92, f_96543_ - right - 92, 18, tr("event_label"));
            eventLabel.m_94199_(80); eventLabel.m_94144_(event.label()); m_142416_(eventLabel);
            // Applies only if the time parses as an integer between 0 and the clip duration.
            button(right + 8, 116, f_96543_ - right - 16, "apply_event", () -> { if (commitEvent()) m_232761_(); });
            button(right + 8, 140, f_96543_ - right - 16, "edit_script", this::editScript);
            // Toggle and policy buttons rebuild the event record with one field changed and record
            // it through change.
            button(right + 8, 164, f_96543_ - right - 16, event.enabled() ? "event_enabled" : "event_disabled", () -> {
                PuppetAnimation.ScriptEvent current = event();
                change(clip.event(new PuppetAnimation.ScriptEvent(current.id(), current.tick(), !current.enabled(),
                        current.policy(), current.label(), current.language(), current.scripts())));
                m_232761_();
            });
            button(right + 8, 188, f_96543_ - right - 16, event.policy() == ExecutionPolicy.LOOP ? "policy_loop" : "policy_instance", () -> {
                PuppetAnimation.ScriptEvent current = event();
                change(clip.event(new PuppetAnimation.ScriptEvent(current.id(), current.tick(), current.enabled(),
                        current.policy() == ExecutionPolicy.LOOP ? ExecutionPolicy.INSTANCE : ExecutionPolicy.LOOP,
                        current.label(), current.language(), current.scripts())));
                m_232761_();
            });
            button(right + 8, 212, (f_96543_ - right - 20) / 2, "copy_event", () -> copiedEvent = event());
            button(right + 12 + (f_96543_ - right - 20) / 2, 212, (f_96543_ - right - 20) / 2, "delete_event", this::deleteEvent);
        } else { sectionTop = dialChannels().length > 3 ? 218 : 148; int y = sectionTop;
        String[] sections = {"transform_section", "deformation_section", "attachment_section", "animation_section"};
        for (int s = 0; s < 4; s++) { sectionY[s] = -1;
            // Attachments skip transform, non-attachments skip the attachment section, and bones
            // without deformation channels skip deformation; sectionY stays -1 for skipped
            // sections.
            if (s == 0 && bone.attachment() || s == 1 && deformationChannels(bone).length == 0 || s == 2 && !bone.attachment()) continue;
            final int target = s; sectionY[s] = y;
            control(right + 8, y, f_96543_ - right - 16, Component.m_237113_(
                    inspectorSection == s ? "\u25be " : "\u25b8 ").m_7220_(tr(sections[s])), () -> {
                if (commitFields()) { inspectorSection = inspectorSection == target ? -1 : target; m_232761_(); }
            }); y += 22;
            if (inspectorSection != s) continue;
            // Four rows of three fields starting at channels 0, 3, 13 and 6: rotation, scale, bone
            // position and offset, each row 36 units tall.
            if (s == 0 || s == 2) { for (int base : new int[]{0, 3, 13, 6}) { int cell = (f_96543_ - right - 24) / 3;
                for (int axis = 0; axis < 3; axis++) addField(base + axis, right + 12 + axis * cell + 10, y + 12, cell - 14);
                y += 36; }
                button(right + 8, y, f_96543_ - right - 16, "reset_pose_only", () -> reset(PuppetAnimation.ALL_CHANNELS));
                y += 24;
            } else if (s == 1) { for (int channel : deformationChannels(bone)) { addField(channel, right + 136, y, f_96543_ - right - 144); y += 24; }
                // Builds a mask from the bone's deformation channels: an arm's 9, 10, 11 and 12
                // give 512 + 1024 + 2048 + 4096 = 7680.
                button(right + 8, y, f_96543_ - right - 16, "reset_deformation", () -> { int m = 0; for (int c : deformationChannels(bone)) m |= 1 << c; reset(m); });
                y += 24;
            } else { button(right + 8, y, f_96543_ - right - 16, "edit_transition", this::editCurve); y += 22;
                button(right + 8, y, f_96543_ - right - 16, clip.loop() ? "loop" : "once", () -> {
                    change(new Clip(clip.name(), clip.duration(), clip.tracks(), !clip.loop(), clip.hold(), clip.speed(),
                            clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap())); m_232761_();
                }); y += 22;
                button(right + 8, y, f_96543_ - right - 16, clip.hold() ? "hold" : "restore", () -> {
                    change(new Clip(clip.name(), clip.duration(), clip.tracks(), clip.loop(), !clip.hold(), clip.speed(),
                            clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap())); m_232761_();
                }); y += 22;
                button(right + 8, y, f_96543_ - right - 16, "mirror_tracks", this::mirrorTracks);
                y += 24; } }
        // Switches editTargets between the selected nodes only and the selected nodes plus all
        // their descendants.
        button(right + 8, y + 4, f_96543_ - right - 16, includeChildren ? "pose_targets_descendants" : "pose_targets_selected", () -> { includeChildren = !includeChildren; m_232761_(); });
        scopeHintY = y + 26; }
        // Mode buttons select rotate, scale or offset, make that group's X channel active, and
        // open the section holding its fields.
        for (int n = 0; n < 3; n++) { final int next = n; button(left + 8 + n * 58, 62, 54, new String[]{"rotate", "scale", "offset"}[n], () -> {
            if (!commitFields()) return; cameraMode = false; mode = next; activeChannel = next * 3;
            inspectorSection = bone.attachment() ? 2 : 0; m_232761_(); }); }
        button(left + 186, 62, 48, "fit_view", this::fitView);
        button(left + 238, 62, 48, "focus_view", this::focusSelection);
        button(right - 92, 62, 84, "free_camera", () -> cameraMode = !cameraMode);
        // Buttons appear in this order, so standing sits next to general; the width per button is
        // capped at 94.
        int[] groups = {0, 5, 1, 2, 3, 4};
        int groupWidth = Math.min(94, (right - 188) / groups.length);
        for (int n = 0; n < groups.length; n++) { final int group = groups[n];
            button(8 + n * groupWidth, timeline + 6, groupWidth - 4, GROUPS[group], () -> switchGroup(group)); }
        button(8 + groups.length * groupWidth, timeline + 6, 112, "group_settings", () -> { if (commitEdits()) f_96541_.m_91152_(new PuppetBehaviorScreen(this, clip, bindings, editSlot)); });
        // Resize the timeline in steps of 0.1 of the screen height, within 0.25 to 0.7.
        literalButton(right - 60, timeline + 6, 24, "\u2212", () -> { timelineRatio = Math.max(.25f, timelineRatio - .1f); m_232761_(); });
        literalButton(right - 32, timeline + 6, 24, "+", () -> { timelineRatio = Math.min(.7f, timelineRatio + .1f); m_232761_(); });
        // The slot cycler only exists while a behavior slot is open; it lists the slots of the
        // current group.
        if (editSlot != null) { CycleButton<PuppetBehaviors.Slot> slots = m_142416_(CycleButton.m_168894_((PuppetBehaviors.Slot value) -> tr("slot_" + value.name().toLowerCase(Locale.ROOT)))
                .m_168961_(groupSlots(behaviorGroup)).m_168948_(editSlot).m_168929_()
                .m_168936_(8, timeline + 30, left - 16, 18, tr("behavior_slot"), (button, value) -> switchSlot(value)));
            if (editSlot == PuppetBehaviors.Slot.IDLE) slots.m_257544_(Tooltip.m_257550_(tr("standing_help"))); }
        // Toolbar offsets are laid out for a 490-unit row and shrink proportionally when less room
        // is left; control drops any that end up under 16 wide.
        float toolScale = Math.min(1, (right - left - 16) / 490f);
        int toolLeft = left + 8;
        timeInput = timeField(toolLeft, timeline + 30, (int)(50*toolScale), number(tick), false);
        durationInput = timeField(toolLeft + (int)(56*toolScale), timeline + 30, (int)(50*toolScale), Integer.toString(clip.duration()), true);
        literalButton(toolLeft + (int)(112*toolScale), timeline + 30, (int)(24*toolScale), "\u22121", () -> scrub(tick - 1));
        literalButton(toolLeft + (int)(140*toolScale), timeline + 30, (int)(24*toolScale), "+1", () -> scrub(tick + 1));
        button(toolLeft + (int)(168*toolScale), timeline + 30, (int)(48*toolScale), "prev_key", () -> navigate(false, false));
        button(toolLeft + (int)(220*toolScale), timeline + 30, (int)(48*toolScale), "next_key", () -> navigate(true, false));
        button(toolLeft + (int)(272*toolScale), timeline + 30, (int)(48*toolScale), "prev_event", () -> navigate(false, true));
        button(toolLeft + (int)(324*toolScale), timeline + 30, (int)(48*toolScale), "next_event", () -> navigate(true, true));
        button(toolLeft + (int)(376*toolScale), timeline + 30, (int)(62*toolScale), snap ? "snap_on" : "snap_off", () -> { snap = !snap; m_232761_(); });
        // Zoom steps by a factor of 1.25, limited to 0.25 to 160 pixels per tick.
        literalButton(toolLeft + (int)(442*toolScale), timeline + 30, (int)(22*toolScale), "\u2212", () -> pixelsPerTick = Math.max(.25, pixelsPerTick / 1.25));
        literalButton(toolLeft + (int)(468*toolScale), timeline + 30, (int)(22*toolScale), "+", () -> pixelsPerTick = Math.min(160, pixelsPerTick * 1.25));
        button(8, timeline + 54, left - 16, autoKey ? "auto_on" : "auto_off", () -> { if (commitFields()) { autoKey = !autoKey; m_232761_(); } });
        int toolWidth = (right - left - 24) / 5;
        // Keys either every channel or only the active one, depending on the scope cycler next to
        // it.
        button(toolLeft, timeline + 54, toolWidth, "record_key", () -> record(recordFullPose ? PuppetAnimation.ALL_CHANNELS : 1 << activeChannel));
        m_142416_(CycleButton.m_168894_((Boolean value) -> tr(value ? "key_pose" : "key_channel")).m_168961_(false, true)
                .m_168948_(recordFullPose).m_168929_().m_168936_(toolLeft + toolWidth + 4, timeline + 54, toolWidth, 18, tr("record_scope"), (button, value) -> recordFullPose = value));
        button(toolLeft + 2 * (toolWidth + 4), timeline + 54, toolWidth, "delete_key", this::deleteKeys);
        button(toolLeft + 3 * (toolWidth + 4), timeline + 54, toolWidth, "add_script_at_time", () -> { if (!commitEdits()) return;
            // Adds an enabled looping script event at the rounded current tick with a template
            // body, selects it and opens the script editor.
            PuppetAnimation.ScriptEvent script = new PuppetAnimation.ScriptEvent(UUID.randomUUID(), (int) Math.round(tick),
                    true, ExecutionPolicy.LOOP, "", "ECMAScript", List.of("function timeline(event) {\n    // event.npc, event.tick, event.loopIndex\n}\n"));
            change(clip.event(script)); selectedEvent = script.id(); selectedKeys.clear(); selected = false; editScript(); });
        button(toolLeft + 4 * (toolWidth + 4), timeline + 54, toolWidth, "edit_transition", this::editCurve);
        // Pause and stop for the world test only exist while worldTesting is set.
        if (worldTesting) { button(8, 34, 106, "world_pause", () -> send(PuppetPackets.PAUSE));
            button(118, 34, 106, "world_stop", () -> { send(PuppetPackets.STOP); worldTesting = false; m_232761_(); }); }
        button(right + 8, f_96544_ - 78, f_96543_ - right - 16, "history", () -> { historyMenu = true; historyScroll = 0; menuX = right + 8; menuY = f_96544_ - 262; });
        // The first layout asks the server for the NPC's state; send lets READ through before
        // loaded is set.
        if (!loaded) send(PuppetPackets.READ);
    }

    /**
     * Formats with three decimals, trims trailing zeros, then a trailing point: 1.500 becomes 1.5,
     * 10.000 becomes 10, and 0.125 stays 0.125; the point stops the zero trim, so integer digits
     * survive.
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
    /**
     * Adds a channel field whose typing previews live, where Enter commits, Escape reverts and Tab
     * commits and cycles focus through the fields.
     */
    private void addField(int channel, int x, int y, int w) {
        EditBox field = new EditBox(f_96547_, x, y, w, 18, tr(CHANNELS[channel])) {
            // Clicking a field makes its channel the active one for keying and highlighting.
            @Override public boolean m_6375_(double mx, double my, int button) { boolean hit = super.m_6375_(mx, my, button); if (hit) activeChannel = channel; return hit; }
            @Override public boolean m_7933_(int key, int scan, int modifiers) {
                if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { if (commitField(this, channel)) m_7522_(null); return true; }
                // When the field has been live-editing, one undo step rolls back every change
                // since it started, because the listener pushed a single snapshot; otherwise the
                // text is just restored from the pose.
                if (key == GLFW.GLFW_KEY_ESCAPE) { if (liveField == this) { liveField = null; history(false); } else m_94144_(fieldNumber(channel)); m_93692_(false);
                    status = "ready"; return true; }
                if (key == GLFW.GLFW_KEY_TAB) { if (!commitField(this, channel)) return true;
                    // m_96638_() reverses the direction; floorMod wraps, so going back from index
                    // 0 of 12 fields lands on 11.
                    int index = fields.indexOf(this), next = Math.floorMod(index + (Screen.m_96638_() ? -1 : 1), fields.size());
                    m_93692_(false); m_7522_(fields.get(next)); fields.get(next).m_93692_(true);
                    // A failed commit leaves focus where it is.
                    activeChannel = fieldChannels.get(next); return true; }
                return super.m_7933_(key, scan, modifiers); }
        };
        field.m_94199_(14);
        field.m_94144_(fieldNumber(channel));
        // Bone position channels 13 to 15 and offset channels 6 to 8 get dedicated help text;
        // others use their own channel label.
        field.m_257544_(Tooltip.m_257550_(tr(channel >= 13 && channel <= 15 ? "bone_position_help" : channel >= 6 && channel <= 8 ? "detach_help" : CHANNELS[channel])));
        field.m_94151_(value -> {
            // Writes without focus, during playback or on a locked bone only mark input as
            // pending; the live edit needs a focused field.
            if (refreshing) return; activeChannel = channel; status = "input_pending";
            if (!field.m_93696_() || clock.playing || locked(bone)) return;
            try {
                // Out-of-range text is ignored while typing: values must be finite, at most a
                // million in size, channel 11 in [0, 1] and channel 12 in [0.01, 1]; commitField
                // enforces the same limits on commit.
                float next = Float.parseFloat(value); if (!Float.isFinite(next) || Math.abs(next) > 1_000_000f || channel == 11 && (next < 0 || next > 1)
                        || channel == 12 && (next < .01f || next > 1)) return;
                // The first real change pushes one undo snapshot and marks this field live, so
                // later keystrokes edit without adding more history.
                if (next != pose.value(channel)) { if (liveField != field) { remember(); liveField = field; } applyPose(pose.with(channel, next), 1 << channel); }
            } catch (NumberFormatException ignored) { }
        });
        fields.add(field); fieldChannels.add(channel); m_142416_(field);
    }

    private String fieldNumber(int channel) {
        // Scale channels show two decimals, so 1 reads as 1.00; the rest use the trimmed format.
        return channel >= 3 && channel <= 5 ? String.format(Locale.ROOT, "%.2f", pose.value(channel)) : number(pose.value(channel));
    }

    private EditBox timeField(int x, int y, int w, String value, boolean duration) {
        EditBox input = new EditBox(f_96547_, x, y, w, 18, tr(duration ? "duration_input" : "time_input")) {
            @Override public boolean m_7933_(int key, int scan, int modifiers) {
                // Only Enter commits; other keys go to the normal edit box handling.
                if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER) return super.m_7933_(key, scan, modifiers);
                if (commitTime(this, duration)) m_7522_(null);
                return true;
            }
        };
        input.m_94199_(12); input.m_94144_(value); input.m_257544_(Tooltip.m_257550_(tr(duration ? "duration_input" : "time_input")));
        m_142416_(input); return input;
    }

    private boolean commitTime(EditBox input, boolean duration) {
        double time;
        try { time = Double.parseDouble(input.m_94155_()); } catch (NumberFormatException ex) { status = "invalid"; return false; }
        // The duration may not cut off anything that exists: the latest key, the current tick when
        // drafts are pending, the projectile anchor, and the latest event or marker.
        double last = clip.tracks().values().stream().flatMap(Collection::stream).mapToDouble(Key::tick).max().orElse(0);
        if (!drafts.isEmpty()) last = Math.max(last, tick);
        last = Math.max(last, Math.max(clip.projectileAnchor(), Math.max(
                clip.events().stream().mapToInt(PuppetAnimation.ScriptEvent::tick).max().orElse(0),
                clip.markers().stream().mapToInt(PuppetBehaviors.Marker::tick).max().orElse(0))));
        // Times must be finite and within 0 to 72000; a duration must also be a whole number no
        // lower than max(1, last). With keys up to 40 and an event at 55, entering 50 is rejected
        // and 55 accepted.
        if (!Double.isFinite(time) || time < 0 || time > 72_000 || (duration && (time != Math.floor(time) || time < Math.max(1, last)))) {
            status = "invalid"; return false;
        }
        // Drafts are keyed before the duration changes, and the playhead is pulled back inside the
        // shorter clip.
        if (duration) { flushDrafts(); change(new Clip(clip.name(), (int) time, clip.tracks(), clip.loop(), clip.hold(),
                clip.speed(), clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap())); tick = Math.min(tick, time); pose = clip.evaluate(bone.id, tick); refreshFields(); }
        else { scrub(time); input.m_94144_(number(tick)); }
        return true;
    }
    /**
     * Deformation channels each bone exposes, in field order; the torso gets bend, twist, side
     * bend, position and distribution, and any bone not listed has none.
     */
    private static int[] deformationChannels(SkeletonDefinition node) { return switch (node) {
        case TORSO -> new int[]{9, 10, 16, 11, 12}; case RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG -> new int[]{9, 10, 11, 12};
        case WAIST -> new int[]{9, 10}; case WAIST_SIDE -> new int[]{16};
        case RIGHT_ELBOW, LEFT_ELBOW, RIGHT_KNEE, LEFT_KNEE -> new int[]{9, 10}; default -> new int[0]; }; }

    /**
     * In rotate mode, bones with deformation get extra dials after X, Y and Z: bend, or side bend
     * for WAIST_SIDE, and both for the torso. Otherwise the three channels of the current mode,
     * for example 3, 4 and 5 in scale mode.
     */
    private int[] dialChannels() {
        int base = mode * 3;
        if (mode == 0 && deformationChannels(bone).length != 0)
            return bone == SkeletonDefinition.TORSO ? new int[]{0, 1, 2, 9, 16} : new int[]{0, 1, 2, bone == SkeletonDefinition.WAIST_SIDE ? 16 : 9};
        return new int[]{base, base + 1, base + 2};
    }

    /**
     * Returns the translation key of the node's category, which also picks the letter and color
     * shown in the tree.
     */
    private static String nodeType(SkeletonDefinition node) {
        if (node == SkeletonDefinition.MAINHAND || node == SkeletonDefinition.OFFHAND) return "type_item";
        if (node.attachment()) return "type_equipment";
        if (node == SkeletonDefinition.HAT) return "type_skin";
        return switch (node) {
            case WAIST, WAIST_SIDE, RIGHT_ELBOW, LEFT_ELBOW, RIGHT_KNEE, LEFT_KNEE,
                    RIGHT_HAND, LEFT_HAND, RIGHT_FOOT, LEFT_FOOT -> "type_joint"; default -> "type_bone"; };
    }

    /**
     * With includeChildren every descendant of a selected node is added; without it a selected
     * node is dropped when any of its ancestors is also selected, so the change is applied once at
     * the top of each chain. Locked nodes, and nodes under a locked ancestor, are removed last.
     */
    private List<SkeletonDefinition> editTargets() {
        EnumSet<SkeletonDefinition> targets = EnumSet.copyOf(selection);
        if (includeChildren) { for (SkeletonDefinition node : SkeletonDefinition.values()) for (SkeletonDefinition p = parent(node); p != null; p = parent(p))
            if (selection.contains(p)) { targets.add(node); break; } }
        else { for (SkeletonDefinition node : selection) for (SkeletonDefinition p = parent(node); p != null; p = parent(p))
            if (selection.contains(p)) { targets.remove(node); break; } }
        return targets.stream().filter(n -> !locked(n)).toList();
    }

    /**
     * Locks are inherited: a node counts as locked if it or any ancestor is in the locked set.
     */
    private boolean locked(SkeletonDefinition node) {
        for (SkeletonDefinition p = node; p != null; p = parent(p)) if (locked.contains(p)) return true;
        return false;
    }

    /**
     * Applies the change as a difference from the current pose, so every target moves by the same
     * amount: raising rx from 10 to 25 adds 15 to each target's rx, whatever its starting value.
     * Channels outside the mask are left untouched.
     */
    private void applyPose(Pose next, int channels) {
        Pose before = pose;
        for (SkeletonDefinition node : editTargets()) {
            Pose value = drafts.getOrDefault(node, clip.evaluate(node.id, tick));
            for (int c = 0; c < 17; c++) if ((channels & 1 << c) != 0) value = value.with(c, value.value(c) + next.value(c) - before.value(c));
            drafts.put(node, value);
        }
        // pose is re-read from the drafts because the selected bone may be locked or not among the
        // targets.
        pose = drafts.getOrDefault(bone, clip.evaluate(bone.id, tick));
        // Any edit stops playback, so m_86600_ does not overwrite the edited pose.
        poseEdited = !drafts.isEmpty(); clock.playing = false;
    }

    /**
     * Commits first so playback shows recorded keys; at the end it rewinds so play does not start
     * past the last tick.
     */
    private void preview() {
        if (!commitEdits()) return;
        if (tick >= clip.duration()) scrub(0);
        clock.time = tick; clock.play(0);
    }

    /**
     * Slots shown by each group's cycler; group 4 and anything unlisted fall to the sprint slots,
     * while switchGroup handles group 0 itself.
     */
    private Slot[] groupSlots(int group) {
        return switch (group) {
            case 1 -> new Slot[]{Slot.PROJECTILE}; case 2 -> new Slot[]{Slot.MELEE};
            case 3 -> new Slot[]{Slot.WALK, Slot.JUMP, Slot.LANDING}; case 5 -> new Slot[]{Slot.IDLE};
            default -> new Slot[]{Slot.SPRINT_START, Slot.SPRINT_LOOP, Slot.SPRINT_JUMP, Slot.SPRINT_LANDING, Slot.SPRINT_STOP};
        };
    }

    private void switchGroup(int group) {
        // Group 0 is the manual clip; other groups open their first slot.
        switchSlot(group == 0 ? null : groupSlots(group)[0]);
    }

    /**
     * Swaps the shown clip without recording history: the manual clip, the slot's bound clip, or a
     * new 30-tick clip named after the slot that loops unless the slot is an attack. The timeline
     * view resets, and pixelsPerTick 0 makes the next layout refit it.
     */
    private void switchSlot(Slot slot) { if (!commitEdits()) return;
        editSlot = slot; behaviorGroup = groupFor(slot);
        clip = slot == null ? baseClip : bindings.containsKey(slot) ? bindings.get(slot).clip() :
                new Clip(tr("slot_" + slot.name().toLowerCase(Locale.ROOT)).getString(), 30, Map.of(), !slot.attack(), true); selectedKeys.clear(); selectedEvent = null; viewStart = 0; pixelsPerTick = 0; trackScroll = 0; scrub(0); m_232761_(); }

    /**
     * Writes the current clip back to where it belongs: baseClip for manual editing, or the slot's
     * binding with its other settings kept, falling back to PuppetBehaviors.defaults when the slot
     * has no binding yet.
     */
    private void syncGroup() { if (editSlot == null) { baseClip = clip; return; }
        Binding old = bindings.getOrDefault(editSlot, PuppetBehaviors.defaults(editSlot, clip));
        bindings.put(editSlot, new Binding(clip, old.priority(), old.interruptible(), old.repeat(), old.transition(),
                old.mask(), old.bones(), old.rate(), old.end(), old.next())); }

    private static int groupFor(Slot slot) { return slot == null ? 0 : slot == Slot.IDLE ? 5 : slot == Slot.PROJECTILE ? 1
            : slot == Slot.MELEE ? 2 : slot.sprint() ? 4 : 3; }

    /**
     * Collects candidate times, then jumps to the nearest strictly before or after tick; with
     * nothing in that direction the playhead stays. Event mode adds the projectile anchor in group
     * 1 and melee markers in group 2; key mode uses keys of selected bones only.
     */
    private void navigate(boolean forward, boolean events) { TreeSet<Double> times = new TreeSet<>();
        if (events) { clip.events().forEach(event -> times.add((double) event.tick()));
            if (behaviorGroup == 1) times.add((double) clip.projectileAnchor());
            if (behaviorGroup == 2) clip.markers().forEach(marker -> times.add((double) marker.tick())); }
        else clip.tracks().forEach((id, keys) -> { if (selection.contains(SkeletonDefinition.byId(id)))
            keys.forEach(key -> times.add(key.tick())); });
        Double next = forward ? times.higher(tick) : times.lower(tick);
        if (next != null) scrub(next); }

    /**
     * Moves the orbit center to point without moving the image: the displacement is rotated by the
     * current view and scaled by previewScale, then added to the pan offset, cancelling the shift
     * the new center would cause.
     */
    private void setViewTarget(Vector3f point) {
        Vector3f offset = new Quaternionf().rotateZ((float) Math.PI).rotateX(SkeletonPose.rad(pitch)).rotateY(-SkeletonPose.rad(yaw))
                .transform(new Vector3f(point).sub(viewTarget)).mul(previewScale);
        focusX += offset.x; focusY += offset.y; viewTarget.set(point);
    }

    private void fitView() { yaw = 18; pitch = -8; zoom = 1; focusX = focusY = 0; viewTarget.set(0, npc.m_20206_() / 2f, 0); }

    /**
     * Preview scale in pixels per block: fits half the viewport width or the NPC's m_20206_()
     * height in the viewport height, multiplied by zoom, never below 12.
     */
    private int previewSize() { double base = Math.min((right - left - 40) / 2.0, (timeline - 174) / Math.max(2, npc.m_20206_()));
        return Math.max(12, (int) (base * zoom)); }

    /**
     * Re-targets the orbit at the selected bone, then pans so its projected pivot lands on the
     * viewport center; it needs a drawn frame, so it does nothing before the first preview.
     */
    private void focusSelection() { if (pivot == null || viewSelection == null) return; setViewTarget(viewSelection);
        focusX += (left + right) / 2f - pivot[0]; focusY += (88 + timeline - 28) / 2f - pivot[1]; }

    /**
     * Copies each selected bone's keys onto its mirror by swapping right and left in the id and
     * negating channels 1, 2, 6, 13 and 16; a bone with neither word in its id is mirrored in
     * place. Keys are read from the original clip, so selecting both sides mirrors each from its
     * own old keys.
     */
    private void mirrorTracks() { if (!commitEdits()) return;
        Clip next = clip; for (SkeletonDefinition source : selection) {
            String target = source.id.contains("right") ? source.id.replace("right", "left") : source.id.contains("left") ? source.id.replace("left", "right") : source.id;
            for (Key key : clip.keys(source.id)) { Pose p = key.pose(); for (int c : new int[]{1, 2, 6, 13, 16}) p = p.with(c, -p.value(c));
                next = next.key(target, new Key(key.tick(), p, key.interpolation(), key.channels(), key.shortestRotation(), key.curve())); } }
        change(next); status = "track_copied"; refreshFields(); }

    /**
     * Flattens the visible tree depth first; with search text, nodes match on translated name or
     * id, and appendTree also opens collapsed branches so matches below them appear.
     */
    private List<SkeletonDefinition> treeNodes() { ArrayList<SkeletonDefinition> nodes = new ArrayList<>();
        appendTree(nodes, null); if (searchText.isBlank()) return nodes;
        return nodes.stream().filter(node -> tr(node.id).getString().toLowerCase(Locale.ROOT).contains(searchText.toLowerCase(Locale.ROOT))
                || node.id.contains(searchText.toLowerCase(Locale.ROOT))).toList(); }

    private void appendTree(List<SkeletonDefinition> nodes, SkeletonDefinition parent) {
        for (SkeletonDefinition node : SkeletonDefinition.values()) {
            if (parent(node) != parent) continue;
            // Attachment nodes are hidden unless the equipment slot behind them holds an item; an
            // attachment missing from this switch throws, so each attachment node needs a slot
            // here.
            if (node.attachment() && !showEmptyAttachments && (equipment & (1 << switch (node) {
                    case HELMET -> EquipmentSlot.HEAD.ordinal(); case CHESTPLATE -> EquipmentSlot.CHEST.ordinal();
                    case LEGGINGS_WAIST, RIGHT_LEGGINGS, LEFT_LEGGINGS -> EquipmentSlot.LEGS.ordinal();
                    case RIGHT_BOOTS, LEFT_BOOTS -> EquipmentSlot.FEET.ordinal(); case MAINHAND -> EquipmentSlot.MAINHAND.ordinal();
                    case OFFHAND -> EquipmentSlot.OFFHAND.ordinal(); default -> throw new IllegalStateException(node.id); })) == 0) continue;
            nodes.add(node); if (!collapsed.contains(node) || !searchText.isBlank()) appendTree(nodes, node);
        }
    }

    /**
     * Bit per non-empty equipment slot, plus one extra bit for npc.m_21526_(); any change makes
     * m_86600_ call m_232761_.
     */
    private int equipmentState() { int result = npc.m_21526_() ? 1 << EQUIPMENT_SLOTS.length : 0;
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) if (!npc.m_6844_(slot).m_41619_()) result |= 1 << slot.ordinal(); return result; }
    private void select(SkeletonDefinition next) { choose(next, false); }
    /**
     * Selects a node, or toggles it when additive; a toggle never removes the last selected node.
     */
    private void choose(SkeletonDefinition next, boolean additive) {
        selectedEvent = null;
        if (!additive) selection.clear();
        if (additive && selection.contains(next) && selection.size() > 1) selection.remove(next); else selection.add(next);
        // The focus bone is the clicked node if still selected, else the first remaining in enum
        // order.
        bone = selection.contains(next) ? next : selection.iterator().next(); selected = true;
        // Ancestors are expanded so the node appears in the tree.
        for (SkeletonDefinition parent = parent(next); parent != null; parent = parent(parent)) collapsed.remove(parent);
        int index = treeNodes().indexOf(next), rows = Math.max(1, (timeline - 120) / 18);
        // Scrolls the tree just enough to show the node: with 14 visible rows, scroll 0 and the
        // node at index 20, treeScroll becomes 7.
        if (index >= 0 && index < treeScroll) treeScroll = index; else if (index >= treeScroll + rows) treeScroll = index - rows + 1;
        pose = drafts.getOrDefault(bone, clip.evaluate(bone.id, tick)); poseEdited = !drafts.isEmpty();
        // Attachments open the attachment section, joints with deformation open deformation,
        // everything else transform.
        inspectorSection = bone.attachment() ? 2 : deformationChannels(bone).length > 0 && nodeType(bone).equals("type_joint") ? 1 : 0;
        m_232761_();
    }
    /**
     * Hierarchy depends on the NPC's main arm, so all tree, lock and visibility walks go through
     * this method.
     */
    private SkeletonDefinition parent(SkeletonDefinition node) { return node.parent(npc.m_5737_() == HumanoidArm.LEFT); }

    /**
     * Visibility is inherited like locks.
     */
    public boolean hidden(SkeletonDefinition node) { for (SkeletonDefinition p = node; p != null; p = parent(p)) if (hidden.contains(p)) return true; return false; }

    private void button(int x, int y, int w, String label, Runnable action) {
        control(x, y, w, tr(label), action);
    }
    private void literalButton(int x, int y, int w, String label, Runnable action) {
        control(x, y, w, Component.m_237113_(label), action);
    }
    /**
     * Drops any control that would cross the bottom margin, be under 16 wide, or pass the right
     * edge, so narrow windows lose buttons rather than overlap them.
     */
    private void control(int x, int y, int w, Component text, Runnable action) {
        if (y + 20 > f_96544_ - 16 || w < 16 || x + w > f_96543_ - 4) return;
        Button control = new Button(Button.m_253074_(text, b -> action.run()).m_252987_(x, y, w, 18)) {
            @Override public void m_87963_(GuiGraphics graphics, int mx, int my, float partial) {
                // Highlight is decided by comparing the label with known translations: the
                // selected bone, the current mode, free camera, the current group, or auto-key on.
                boolean chosen = selected && text.equals(tr(bone.id)) || !cameraMode && text.equals(tr(new String[]{"rotate", "scale", "offset"}[mode]))
                        || cameraMode && text.equals(tr("free_camera")) || text.equals(tr(GROUPS[behaviorGroup])) || autoKey && text.equals(tr("auto_on"));
                int fill = chosen ? 0xff395c65 : m_198029_() ? 0xff4a5b66 : 0xff374650;
                graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), fill);
                graphics.m_280509_(m_252754_(), m_252907_() + m_93694_() - 1, m_252754_() + m_5711_(), m_252907_() + m_93694_(), chosen ? CYAN : 0xff50616c);
                if (m_93696_()) graphics.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), CYAN); m_280139_(graphics, f_96547_, f_93623_ ? TEXT : 0xff84929c);
            }
            @Override public void m_280139_(GuiGraphics graphics, Font font, int color) {
                // Labels wider than the button less 8 are cut to fit and end in an ellipsis.
                Component shown = font.m_92852_(m_6035_()) <= m_5711_() - 8 ? m_6035_() : Component.m_237113_(font.m_92834_(m_6035_().getString(), m_5711_() - 14) + "\u2026");
                graphics.m_280653_(font, shown, m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, color);
            }
        };
        // Tooltip is chosen by matching the label against known button texts; other buttons show
        // their own label.
        Component help = text.equals(tr("auto_on")) || text.equals(tr("auto_off")) ? tr("timeline_selection_help") : text.equals(tr("group_general")) ? tr("manual_help")
                : text.equals(tr("backend_skeleton")) || text.equals(tr("backend_native")) ? tr("backend_help") : text.equals(tr("save")) ? tr("save_help")
                : text.equals(tr("group_standing")) ? tr("standing_help") : text.equals(tr("free_camera")) ? tr("free_camera_help") : text;
        control.m_257544_(Tooltip.m_257550_(help)); m_142416_(control);
    }

    /**
     * Snapshot restored by history; editState copies the maps and selection so later edits to the
     * live collections do not alter it.
     */
    private record EditState(Clip clip, Clip baseClip, Map<Slot, Binding> bindings, Map<SkeletonDefinition, Pose> drafts,
            SkeletonDefinition bone, Slot slot, double tick, EnumSet<SkeletonDefinition> selection, int channel, String action) { }

    private EditState editState(String action) { return new EditState(clip, baseClip, new EnumMap<>(bindings),
            new EnumMap<>(drafts), bone, editSlot, tick, EnumSet.copyOf(selection), activeChannel, action); }

    private void remember() { remember("edit_pose"); }
    /**
     * New edits clear redo, and the oldest snapshot is dropped once more than 100 are held.
     */
    private void remember(String action) { undo.push(editState(action)); if (undo.size() > 100) undo.removeLast(); redo.clear(); }
    /**
     * Every clip edit goes through here: equal clips are ignored, otherwise the old state is
     * saved, the clip replaced and copied into the current slot or baseClip.
     */
    private void change(Clip next) { if (clip.equals(next)) return; remember("edit_animation"); clip = next; syncGroup(); dirty = true; }
    /**
     * Replaces the clip as one undoable step and drops drafts and key selection that belonged to
     * the old clip; the playhead is clamped into the new duration.
     */
    void replaceClip(Clip next) { change(next); selectedKeys.clear(); drafts.clear(); poseEdited = false; scrub(Math.min(tick, next.duration())); status = "ready"; }
    /**
     * Bindings are replaced as one undoable step.
     */
    void replaceBindings(Map<Slot, Binding> next) { remember(); bindings.clear(); bindings.putAll(next); dirty = true; }
    /**
     * When the replaced binding is the open slot, its clip becomes the visible clip too.
     */
    void replaceBinding(Slot slot, Binding binding) { remember(); bindings.put(slot, binding); if (editSlot == slot) { clip = binding.clip(); pose = clip.evaluate(bone.id, tick); } dirty = true; }
    void editBehavior(Slot slot) { switchSlot(slot); }
    /**
     * Pops a snapshot from one stack and pushes the current state onto the other under the same
     * action name, so undo then redo returns to the start. Drafts, selection, slot, tick and
     * active channel are restored, and playback and live-field editing stop.
     */
    private void history(boolean forward) { ArrayDeque<EditState> from = forward ? redo : undo, to = forward ? undo : redo;
        if (from.isEmpty()) return; EditState previous = from.pop(); to.push(editState(previous.action)); clip = previous.clip; baseClip = previous.baseClip;
        bindings.clear(); bindings.putAll(previous.bindings); drafts.clear(); drafts.putAll(previous.drafts); bone = previous.bone; tick = previous.tick;
        editSlot = previous.slot; behaviorGroup = groupFor(editSlot); selection.clear(); selection.addAll(previous.selection); activeChannel = previous.channel;
        pose = drafts.getOrDefault(bone, clip.evaluate(bone.id, tick)); poseEdited = !drafts.isEmpty(); dirty = true; clock.playing = false; liveField = null; selectedKeys.clear(); m_232761_(); }

    private boolean commitField(EditBox field, int channel) {
        // Unchanged text commits nothing, unless the field is live, where the pose already changed
        // and still needs keying.
        if (field.m_94155_().equals(fieldNumber(channel)) && liveField != field) return true;
        float value;
        try { value = Float.parseFloat(field.m_94155_()); } catch (NumberFormatException ex) { status = "invalid"; return false; }
        if (!Float.isFinite(value) || Math.abs(value) > 1_000_000f || channel == 11 && (value < 0 || value > 1)
                || channel == 12 && (value < .01f || value > 1)) { status = "invalid"; return false; }
        // Locked bones reject the commit and the field text is restored from the pose.
        if (locked(bone)) { status = "locked_hint"; refreshFields(); return false; }
        if (pose.value(channel) != value) { remember(); applyPose(pose.with(channel, value), 1 << channel); }
        // With auto-key on, the committed channel is keyed at tick for every target.
        if (autoKey) storePose(1 << channel); liveField = null; activeChannel = channel; refreshFields(); status = "pose_hint"; return true;
    }

    private boolean commitFields() {
        // Commits only the focused input, checked in this order; returns false on invalid text so
        // callers stop before acting.
        if (timeInput != null && timeInput.m_93696_()) return commitTime(timeInput, false);
        if (durationInput != null && durationInput.m_93696_()) return commitTime(durationInput, true);
        if (event() != null) return commitEvent();
        for (int n = 0; n < fields.size(); n++) if (fields.get(n).m_93696_())
            return commitField(fields.get(n), fieldChannels.get(n));
        return true; }
    private boolean commitEdits() { if (!commitFields()) return false; flushDrafts(); return true; }
    /**
     * Keys each draft at tick, limited to channels that differ from what the clip already
     * evaluates there: a draft changing only rx from 10 to 30 yields a key with mask 1. All drafts
     * go into one change, so they undo together.
     */
    private void flushDrafts() { if (drafts.isEmpty()) return; Clip next = clip;
        for (Map.Entry<SkeletonDefinition, Pose> entry : drafts.entrySet()) { Pose before = clip.evaluate(entry.getKey().id, tick), value = entry.getValue();
            int channels = 0; for (int c = 0; c < 17; c++) if (before.value(c) != value.value(c)) channels |= 1 << c;
            if (channels != 0) next = recordPose(next, entry.getKey().id, value, channels); }
        // Drafts are cleared even when nothing differed, and pose falls back to the clip.
        if (!clip.equals(next)) { change(next); status = "draft_recorded"; } drafts.clear(); poseEdited = false; liveField = null;
        pose = clip.evaluate(bone.id, tick); }

    /**
     * The selected script event, or null when none is selected or it is not in this clip.
     */
    private PuppetAnimation.ScriptEvent event() {
        return clip.events().stream().filter(event -> event.id().equals(selectedEvent)).findFirst().orElse(null);
    }
    private boolean commitEvent() { PuppetAnimation.ScriptEvent event = event(); if (event == null || eventTime == null) return true; int time;
        try { time = Integer.parseInt(eventTime.m_94155_()); } catch (NumberFormatException ex) { status = "invalid"; return false; }
        // Event times are whole ticks from 0 to the clip's duration.
        if (time < 0 || time > clip.duration()) { status = "invalid"; return false; }
        change(clip.event(new PuppetAnimation.ScriptEvent(event.id(), time, event.enabled(), event.policy(),
                eventLabel.m_94155_(), event.language(), event.scripts()))); return true; }
    /**
     * Opens the script editor on the committed event; the edited event comes back through change
     * as one undoable step.
     */
    private void editScript() { if (!commitEvent()) return; f_96541_.m_91152_(new PuppetScriptScreen(this, npc, event(), edited -> change(clip.event(edited)))); }
    private void deleteEvent() { if (event() != null) { change(clip.removeEvent(selectedEvent)); selectedEvent = null; m_232761_(); } }

    /**
     * Puts the masked channels of every target back to their bind values in the drafts, then keys
     * them if auto-key is on.
     */
    private void reset(int channels) {
        if (locked(bone)) { status = "locked_hint"; return; }
        remember("reset_pose_only");
        for (SkeletonDefinition node : editTargets()) { Pose p = drafts.getOrDefault(node, clip.evaluate(node.id, tick));
            for (int n = 0; n < 17; n++) if ((channels & 1 << n) != 0) p = p.with(n, Pose.BIND.value(n)); drafts.put(node, p); }
        // pose keeps its old value when the selected bone is not among the targets.
        pose = drafts.getOrDefault(bone, pose); poseEdited = !drafts.isEmpty(); clock.playing = false; if (autoKey) storePose(channels); status = "reset_pose_help"; refreshFields(); }
    private void key() { record(1 << activeChannel); }
    /**
     * Keys the masked channels for every target after committing fields; a locked bone stops it
     * before any history is saved.
     */
    private void record(int channels) { if (!commitFields()) return; if (locked(bone)) { status = "locked_hint"; return; } remember("record_key");
        storePose(channels); status = "key_added"; }

    /**
     * For each target writes a key from its draft, or from the clip's own value if none, then
     * drops the draft once the clip reproduces it. Clearing stopped makes the preview show the
     * clip again instead of the bind pose.
     */
    private void storePose(int channels) { for (SkeletonDefinition node : editTargets()) {
            Pose value = drafts.getOrDefault(node, clip.evaluate(node.id, tick)); clip = recordPose(clip, node.id, value, channels);
            if (value.equals(clip.evaluate(node.id, tick))) drafts.remove(node); }
        dirty = true; syncGroup(); poseEdited = !drafts.isEmpty(); clock.stopped = false; }

    /**
     * Keys already at exactly tick keep their interpolation, curve and arc setting for the
     * channels they share with the mask; leftover channels get a new linear key. Recording rx and
     * rz over a key holding rx and ry rewrites rx in the old key's style and adds rz as linear.
     */
    private Clip recordPose(Clip target, String id, Pose value, int channels) {
        for (Key old : target.keys(id)) if (old.tick() == tick) { int retained = channels & old.channels();
            if (retained != 0) { target = target.key(id, new Key(tick, value, old.interpolation(),
                    retained, old.shortestRotation(), old.curve())); channels &= ~retained; } }
        return channels == 0 ? target : target.key(id, new Key(tick, value, Interpolation.LINEAR, channels, false)); }

    private void deleteKeys() { if (!commitEdits()) return;
        // Without selected keys, deletes the active channel at tick on every target; otherwise
        // each selected key's channel, skipping locked bones.
        Clip next = clip; if (selectedKeys.isEmpty()) for (SkeletonDefinition target : editTargets()) next = next.remove(target.id, tick, 1 << activeChannel);
        else for (KeyRef key : selectedKeys) if (!locked(SkeletonDefinition.byId(key.bone))) next = next.remove(key.bone, key.tick, 1 << key.channel);
        change(next); selectedKeys.clear(); scrub(tick); }

    /**
     * Keeps selected keys that start a segment, meaning a later key exists on the same channel; a
     * channel's last key has no transition to edit.
     */
    private List<KeyRef> curveTargets() { ArrayList<KeyRef> targets = new ArrayList<>(); for (KeyRef ref : selectedKeys) {
            List<Key> keys = clip.keys(ref.bone, ref.channel); for (int i = 0; i + 1 < keys.size(); i++) if (keys.get(i).tick() == ref.tick) { targets.add(ref); break; } }
        return targets; }

    private void editCurve() { if (!commitEdits()) return; if (selectedKeys.isEmpty()) { status = "curve_select_key"; return; }
        List<KeyRef> targets = curveTargets().stream().filter(ref -> !locked(SkeletonDefinition.byId(ref.bone))).toList();
        if (targets.isEmpty()) { status = "curve_no_transition"; return; }
        // The first target's key and its successor label the editor and seed it with that key's
        // curve.
        KeyRef first = targets.get(0); List<Key> keys = clip.keys(first.bone, first.channel);
        Key key = keys.stream().filter(item -> item.tick() == first.tick).findFirst().orElseThrow(),
                next = keys.stream().filter(item -> item.tick() > first.tick).findFirst().orElseThrow();
        MutableComponent context = tr("curve_segment", tr(first.bone), tr(CHANNELS[first.channel]), number(first.tick), number(next.tick()));
        // mixed is set when any target uses a different curve from the first; the scope text shows
        // it along with how many selected keys start no segment.
        boolean mixed = targets.stream().anyMatch(ref -> clip.keys(ref.bone, ref.channel).stream()
                .anyMatch(item -> item.tick() == ref.tick && !item.curve().equals(key.curve())));
        MutableComponent scope = tr(mixed ? "curve_scope_mixed" : "curve_scope", targets.size(), selectedKeys.size() - targets.size());
        clock.playing = false; f_96541_.m_91152_(new PuppetCurveScreen(this, key.curve(), key.shortestRotation(), context, scope, this::applyCurve)); }

    /**
     * Writes the edited curve to every segment-starting selected key, one channel at a time; a
     * null shortArc keeps each key's own setting.
     */
    private void applyCurve(Curve edited, Boolean shortArc) {
        Clip next = clip;
        for (KeyRef ref : curveTargets()) { if (locked(SkeletonDefinition.byId(ref.bone))) continue; for (Key key : clip.keys(ref.bone, ref.channel))
            if (key.tick() == ref.tick) next = next.key(ref.bone, new Key(key.tick(), key.pose(), key.interpolation(),
                    1 << ref.channel, shortArc == null ? key.shortestRotation() : shortArc, edited)); }
        change(next);
        focusKeySelection(); pose = clip.evaluate(bone.id, tick); status = "curve_applied"; m_232761_(); }
    /**
     * If any selected key still exists, deselects the event and opens the animation section.
     */
    private void focusKeySelection() { for (KeyRef ref : selectedKeys) for (Key key : clip.keys(ref.bone, ref.channel))
        if (key.tick() == ref.tick) { selectedEvent = null; selected = true; inspectorSection = 3; return; } }
    /**
     * Timeline rows start from six fixed bones; child rows come only through openTrackNodes.
     */
    private List<Track> tracks() { ArrayList<Track> rows = new ArrayList<>();
        for (SkeletonDefinition node : new SkeletonDefinition[]{SkeletonDefinition.TORSO, SkeletonDefinition.HEAD,
                SkeletonDefinition.RIGHT_ARM, SkeletonDefinition.LEFT_ARM, SkeletonDefinition.RIGHT_LEG, SkeletonDefinition.LEFT_LEG})
            appendTracks(rows, node); return rows; }

    private void appendTracks(List<Track> rows, SkeletonDefinition node) {
        rows.add(new Track(node, -1));
        // Expanded bones list rotation, scale, offset and bone position rows, plus only the
        // deformation channels the bone supports.
        if (expandedTracks.contains(node)) for (int c = 0; c < 17; c++) {
            int channel = c; if (c < 9 || c >= 13 && c <= 15 || Arrays.stream(deformationChannels(node)).anyMatch(value -> value == channel)) rows.add(new Track(node, c)); }
        // The six root rows are skipped as children so no bone appears twice.
        if (openTrackNodes.contains(node)) for (SkeletonDefinition child : SkeletonDefinition.values())
            if (parent(child) == node && child != SkeletonDefinition.HEAD && child != SkeletonDefinition.RIGHT_ARM
                    && child != SkeletonDefinition.LEFT_ARM && child != SkeletonDefinition.RIGHT_LEG
                    && child != SkeletonDefinition.LEFT_LEG) appendTracks(rows, child);
    }

    /**
     * Timeline mapping with a 12-unit gutter: with left 190, viewStart 0 and 10 pixels per tick,
     * tick 5 sits at x 252, and x 257 maps back to 5.5, rounded to 6 with snap or kept to three
     * decimals without.
     */
    private double timeX(double time) { return left + 12 + (time - viewStart) * pixelsPerTick; }
    private double timeAt(double x) {
        double time = viewStart + (x - left - 12) / pixelsPerTick;
        return snap ? Math.round(time) : Math.round(time * 1000) / 1000.0;
    }

    /**
     * One reference per keyed channel; a header row, channel -1, collects every channel of the
     * bone.
     */
    private List<KeyRef> rowKeys(Track row) { LinkedHashSet<KeyRef> refs = new LinkedHashSet<>();
        for (Key key : clip.keys(row.bone.id)) for (int channel = 0; channel < 17; channel++)
            if ((row.channel < 0 || row.channel == channel) && key.has(channel)) refs.add(new KeyRef(row.bone.id, key.tick(), channel));
        return List.copyOf(refs); }
    /**
     * Finds the key tick nearest x within 7 units and returns every reference at that tick, so
     * clicking a header row diamond grabs all its channels.
     */
    private List<KeyRef> hitKeys(Track row, double x) {
        List<KeyRef> refs = rowKeys(row);
        KeyRef nearest = refs.stream().min(Comparator.comparingDouble(ref -> Math.abs(timeX(ref.tick) - x))).orElse(null);
        if (nearest == null || Math.abs(timeX(nearest.tick) - x) >= 7) return List.of();
        return refs.stream().filter(ref -> ref.tick == nearest.tick).toList();
    }

    /**
     * Copies selected keys with ticks relative to the earliest one: keys at 12 and 20 are stored
     * at 0 and 8.
     */
    private void copyKeys() { if (!commitEdits()) return;
        if (selectedKeys.isEmpty()) return;
        clipboard.clear(); double start = selectedKeys.stream().mapToDouble(KeyRef::tick).min().orElse(0);
        for (KeyRef ref : selectedKeys) for (Key key : clip.keys(ref.bone, ref.channel)) if (key.tick() == ref.tick)
            clipboard.add(new CopiedKey(ref.bone, new Key(ref.tick - start, key.pose(), key.interpolation(), 1 << ref.channel, key.shortestRotation(), key.curve())));
        status = "copied"; }

    private void pasteKeys() { pasteKeys(tick); }
    /**
     * Pastes with the earliest copied key at the given tick; rejected if any key would pass 72000.
     */
    private void pasteKeys(double at) { if (clipboard.isEmpty()) return; if (!commitEdits()) return;
        double end = clipboard.stream().mapToDouble(entry -> entry.key.tick()).max().orElse(0); if (at < 0 || at + end > 72_000) { status = "invalid"; return; }
        // Keys copied from one bone go onto the current bone; from several bones they return to
        // their own bones. The pasted keys become the selection.
        Clip next = clip; selectedKeys.clear(); boolean oneBone = clipboard.stream().map(CopiedKey::bone).distinct().count() == 1;
        for (CopiedKey copied : clipboard) { Key key = copied.key; String target = oneBone ? bone.id : copied.bone; if (locked(SkeletonDefinition.byId(target))) continue;
            next = next.key(target, new Key(at + key.tick(), key.pose(), key.interpolation(),
                    key.channels(), key.shortestRotation(), key.curve()));
            for (int c = 0; c < 17; c++) if (key.has(c)) selectedKeys.add(new KeyRef(target, at + key.tick(), c)); }
        change(next); scrub(at); focusKeySelection(); m_232761_(); }
    /**
     * Moves selected keys by keyDragDelta: removals read the clip captured at press and all happen
     * before any insertion, so a key landing on a tick another selected key left is not deleted.
     */
    private void moveKeys() { if (keyDragDelta == 0) return;
        Clip next = keyDragClip; ArrayList<CopiedKey> moved = new ArrayList<>();
        for (KeyRef ref : selectedKeys) { if (locked(SkeletonDefinition.byId(ref.bone))) continue; for (Key key : keyDragClip.keys(ref.bone, ref.channel)) if (key.tick() == ref.tick) {
            moved.add(new CopiedKey(ref.bone, new Key(ref.tick + keyDragDelta, key.pose(), key.interpolation(),
                    1 << ref.channel, key.shortestRotation(), key.curve()))); next = next.remove(ref.bone, ref.tick, 1 << ref.channel); } }
        // Selection is rebuilt at the new ticks so it follows the moved keys.
        selectedKeys.clear(); for (CopiedKey item : moved) { next = next.key(item.bone, item.key);
            for (int c = 0; c < 17; c++) if (item.key.has(c)) selectedKeys.add(new KeyRef(item.bone, item.key.tick(), c)); }
        change(next); scrub(tick); }

    /**
     * Saves activate the backend by default; other operations keep the current flag.
     */
    private void send(int operation) { send(operation, operation == PuppetPackets.SAVE); }
    /**
     * Nothing but READ is sent before the first snapshot; SAVE and PLAY commit pending edits first
     * and are dropped if a field is invalid.
     */
    private void send(int operation, boolean activate) { if (operation != PuppetPackets.READ && !loaded) return; if ((operation == PuppetPackets.SAVE || operation == PuppetPackets.PLAY) && !commitEdits()) return;
        if (operation == PuppetPackets.SAVE) { enabled = activate; dirty = true; }
        // The manual clip always goes in draft.clip; an open slot's clip travels inside the
        // bindings, kept current by syncGroup.
        PuppetState draft = new PuppetState(); draft.enabled = enabled; draft.clip = editSlot == null ? clip : baseClip;
        draft.revision = revision; draft.behaviors.bindings.putAll(bindings);
        PacketDistributor.sendToServer(new PuppetPackets.Edit(npc.m_19879_(), operation, revision, PuppetNbt.write(draft)));
        status = operation == PuppetPackets.SAVE ? "saving" : "loading";
        if (operation == PuppetPackets.SAVE) m_232761_(); }

    public void receive(PuppetPackets.Snapshot packet) {
        // Errors only change the status line; local state is kept.
        if (!packet.error().isEmpty()) { status = packet.error(); return; }
        PuppetState state = ((PuppetState.Access) npc).quabetia$puppet(); revision = state.revision;
        // Local edits are replaced on first load or after a confirmed save; other snapshots only
        // update revision and status.
        if (!loaded || packet.saved()) { baseClip = state.clip; bindings.clear(); bindings.putAll(state.behaviors.bindings);
            // With a slot open, the clip comes from its binding, or from defaults built on a fresh
            // 30-tick clip.
            clip = editSlot == null ? baseClip : bindings.getOrDefault(editSlot, PuppetBehaviors.defaults(editSlot, new Clip(tr("untitled").getString(), 30, Map.of(), false, true))).clip(); enabled = state.enabled; loaded = true; dirty = false; drafts.clear(); poseEdited = false; pose = clip.evaluate(bone.id, tick); m_232761_(); }
        // Status after a save tells whether it was saved active, as manual or slot, or disabled; a
        // plain read turns loading into ready.
        status = packet.saved() ? enabled ? editSlot == null ? "saved_manual" : "saved" : "saved_disabled" : status.equals("loading") ? "ready" : status;
        // Storage problems override any other status.
        if (state.unreadable != null) status = "corrupt"; if (state.storageUnavailable) status = "storage";
    }

    @Override public void m_86600_() {
        // Rebuilds the layout when equipment changes, but not while an edit box has focus.
        if (equipment != equipmentState() && !(m_7222_() instanceof EditBox)) m_232761_();
        fields.forEach(EditBox::m_94120_); if (name != null) name.m_94120_(); if (search != null) search.m_94120_();
        if (timeInput != null) timeInput.m_94120_(); if (durationInput != null) durationInput.m_94120_();
        if (eventTime != null) { eventTime.m_94120_(); eventLabel.m_94120_(); }
        // A track press held 250 ms becomes a marquee even without mouse motion.
        if (pendingTrackPress && Util.m_137550_() - trackPressAt >= 250) { pendingTrackPress = false; selecting = true; }
        // Playback advances one step per call and copies the sampled pose into the fields.
        if (!clock.playing) return; clock.update(clock.anchor + 1, clip); tick = clock.time; pose = clock.pose(0, clip, bone.id); refreshFields();
    }
    /**
     * refreshing keeps listeners from treating these writes as user input; the time field is left
     * alone while it is focused.
     */
    private void refreshFields() { refreshing = true;
        for (int i = 0; i < fields.size(); i++) fields.get(i).m_94144_(fieldNumber(fieldChannels.get(i))); if (timeInput != null && !timeInput.m_93696_()) timeInput.m_94144_(number(tick)); refreshing = false; }
    /**
     * Drafts are keyed at the old tick before the playhead moves; the new tick is clamped to 0
     * through the duration, and stopped is cleared so the clip, not the bind pose, shows.
     */
    private void scrub(double t) { flushDrafts(); tick = Math.max(0, Math.min(clip.duration(), t)); clock.playing = false;
        clock.time = tick; clock.stopped = false; pose = clip.evaluate(bone.id, tick); poseEdited = false; refreshFields(); }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_286007_(() -> renderWorkspace(g, mx, my, partial)); }
    private void renderWorkspace(GuiGraphics g, int mx, int my, float partial) {
        // Mouse is mapped into canvas units and the pose stack scaled by uiScale, so everything
        // below draws in canvas units.
        mx = (int) (mx / uiScale); my = (int) (my / uiScale);
        g.m_280168_().m_85836_(); g.m_280168_().m_85841_(uiScale, uiScale, 1);
        g.m_280509_(0, 0, f_96543_, f_96544_, BG); g.m_280509_(0, 32, left, timeline, PANEL);
        g.m_280509_(right, 32, f_96543_, f_96544_ - 18, PANEL);
        g.m_280509_(0, timeline, right, f_96544_ - 18, 0xff263139);
        g.m_280509_(0, 0, f_96543_, 30, 0xff18232a); g.m_280614_(f_96547_, tr("hierarchy").m_6881_().m_130940_(ChatFormatting.BOLD), 8, 43, TEXT, false);
        g.m_280614_(f_96547_, tr(event() != null ? "script_track" : bone.id).m_6881_().m_130940_(ChatFormatting.BOLD), right + 8, 40, CYAN, false);
        g.m_280614_(f_96547_, tr("viewport"), left + 8, 43, TEXT, false);
        g.m_280614_(f_96547_, tr("animation_name_label"), 282, 30, 0xff9fafb9, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(tr(worldTesting ? "world_test_active" : clock.playing ? "safe_preview_active" : "preview_edit").getString(), right - left - 110), left + 82, 43, worldTesting ? AXES[0] : CYAN, false);
        if (dirty || poseEdited) g.m_280056_(f_96547_, "*", 429, 11, AMBER, false);
        renderTree(g, mx, my);
        if (event() == null) { int cell = (f_96543_ - right - 16) / 3; g.m_280614_(f_96547_, tr(nodeType(bone)), right + 8, 58, 0xff9fafb9, false);
            int[] channels = dialChannels();
            // Dials sit three per row, 70 units apart; the first three use axis colors, side bend
            // cyan and other extra dials amber.
            for (int n = 0; n < channels.length; n++) { int channel = channels[n]; int cx = right + 8 + n % 3 * cell + cell / 2, cy = 111 + n / 3 * 70, color = n < 3 ? AXES[n] : channel == 16 ? CYAN : AMBER;
                String label = n < 3 ? String.valueOf((char)('X' + n)) : tr(CHANNELS[channel]).getString(); g.m_280137_(f_96547_, f_96547_.m_92834_(label, cell - 4), cx, cy - 33, color);
                dial(g, cx, cy, 22, pose.value(channel), color, fieldNumber(channel), activeChannel == channel); }
            for (int n = 0; n < fields.size(); n++) { int channel = fieldChannels.get(n); EditBox input = fields.get(n);
                // Deformation labels depend on the bone: waist bend for torso and waist, knee bend
                // for legs and knees, elbow bend otherwise; other rows get a group title above
                // their X field, cyan for the current mode.
                if (channel >= 9 && (channel < 13 || channel > 15)) g.m_280614_(f_96547_, tr(channel == 9 ? (bone == SkeletonDefinition.TORSO
                        || bone == SkeletonDefinition.WAIST ? "waist_bend" : bone == SkeletonDefinition.RIGHT_LEG || bone == SkeletonDefinition.LEFT_LEG
                        || bone == SkeletonDefinition.RIGHT_KNEE || bone == SkeletonDefinition.LEFT_KNEE ? "knee_bend" : "elbow_bend") : CHANNELS[channel]), right + 12, input.m_252907_() + 5, TEXT, false);
                else { int axis = channel < 9 ? channel % 3 : channel - 13; if (axis == 0) g.m_280614_(f_96547_,
                        tr(channel == 0 ? "rotation_group" : channel == 3 ? "scale_multiplier" : channel == 6 ? "detach_group" : "bone_position_group"),
                        right + 12, input.m_252907_() - 11, channel / 3 == mode ? CYAN : TEXT, false);
                        g.m_280056_(f_96547_, String.valueOf((char)('X' + axis)), input.m_252754_() - 10, input.m_252907_() + 5, AXES[axis], false); }
                // Inputs are disabled while playing or when the bone is locked, matching the
                // checks in the listeners.
                input.m_94186_(!clock.playing && !locked(bone)); }
            g.m_280614_(f_96547_, tr("selection_count", selection.size()), right + 8, f_96544_ - 52, CYAN, false);
            g.m_280614_(f_96547_, tr("history_count", undo.size(), redo.size()), right + 8, f_96544_ - 38, TEXT, false);
            List<FormattedCharSequence> scopeHint = f_96547_.m_92923_(tr("parent_motion_help"), f_96543_ - right - 16);
            for (int n = 0; n < scopeHint.size(); n++) g.m_280649_(f_96547_, scopeHint.get(n), right + 8, scopeHintY + n * 9, 0xff9fafb9, false); }
        if (event() != null) { g.m_280614_(f_96547_, tr("event_time"), right + 8, 73, TEXT, false);
            g.m_280614_(f_96547_, tr("event_label"), right + 8, 97, TEXT, false); }

        // Scissors the viewport and draws a floor grid fanning from a point 42 units above the
        // floor line.
        clip(g, left + 2, 88, right - 2, timeline - 28); int floor = timeline - 70;
        for (int x = left + 8; x < right; x += 24) line(g, new float[]{(left + right) / 2f, floor - 42}, new float[]{x, floor}, 0xff303f48);
        for (int y = floor - 36; y <= floor; y += 12) g.m_280509_(left + 8, y, right - 8, y + 1, 0xff303f48);
        // Projection lists are cleared each frame; the preview draw below refills them through the
        // project methods.
        quads.clear(); quadBones.clear(); quadTextures.clear(); rings.clear(); axisHandles.clear();
        axisSteps.clear(); pivot = null; hinge = null; sideHinge = null; viewSelection = null;
        // PuppetClient statics point at this screen and pose only for this draw; the finally block
        // clears them even if drawing throws.
        if (PuppetPackets.supported(npc)) { PuppetClient.preview = npc; PuppetClient.previewPose = pose; PuppetClient.viewport = this;
            // While playing, time is sampled with the frame's partial tick; otherwise the playhead
            // is used.
            double time = clock.playing ? clock.sampleTime(partial, clip) : tick;
            // Each node shows its draft, else the bind pose after a stop with no edits, else the
            // clip at that time.
            PuppetClient.previewSkeleton = new SkeletonPose(node -> drafts.getOrDefault(node, (clock.stopped && !poseEdited)
                    ? Pose.BIND : clip.evaluate(node.id, time)), npc.m_6095_() == CustomEntities.entityNpcAlex,
                    npc.m_5737_() == HumanoidArm.LEFT); int showName = npc.display.getShowName(),
                    orientation = npc.ais.orientation; boolean updateClient = npc.updateClient; float bodyYaw = npc.f_20883_, previousBodyYaw = npc.f_20884_,
                    entityYaw = npc.m_146908_(), entityPitch = npc.m_146909_(), headYaw = npc.f_20885_, previousHeadYaw = npc.f_20886_;
            // The NPC is forced to face 180 with level pitch and its name shown for the preview;
            // every changed field was saved above and is restored in finally.
            try { npc.display.setShowName(1); npc.ais.orientation = 180; npc.f_20883_ = npc.f_20884_ = 180; npc.m_146922_(180);
                npc.m_146926_(0); npc.f_20885_ = npc.f_20886_ = 180;
                int scale = previewSize(); previewScale = scale; Quaternionf view = new Quaternionf().rotateX(SkeletonPose.rad(pitch)).rotateY(-SkeletonPose.rad(yaw));
                Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(view);
                Vector3f offset = rotation.transform(new Vector3f(viewTarget)).mul(scale);
                float previewX = (left + right) / 2f + focusX - offset.x,
                        previewY = timeline - 72 - scale * npc.m_20206_() / 2f + focusY - offset.y;
                // Inverse of the matrix the preview is drawn with, so projectRings can turn
                // projected bone origins back into model space for viewSelection.
                previewInverse = new Matrix4f(g.m_280168_().m_85850_().m_252922_()).translate(previewX, previewY, 50).scale(scale, scale, -scale).rotate(rotation).invert();
                g.m_280168_().m_85836_();
                try { g.m_280168_().m_252880_(previewX, previewY, 0); InventoryScreen.m_280432_(g, 0, 0, scale, rotation, view, npc);
                } finally { g.m_280168_().m_85849_(); }
            } finally { npc.ais.orientation = orientation; npc.f_20883_ = bodyYaw; npc.f_20884_ = previousBodyYaw;
                npc.m_146922_(entityYaw); npc.m_146926_(entityPitch); npc.f_20885_ = headYaw; npc.f_20886_ = previousHeadYaw;
                npc.display.setShowName(showName); npc.updateClient = updateClient; PuppetClient.preview = null; PuppetClient.previewPose = null; PuppetClient.previewSkeleton = null; PuppetClient.viewport = null; }
        } else g.m_280614_(f_96547_, tr("model"), left + 8, 60, AMBER, false);
        // Gizmos draw at z 300 so they stay above the model.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 300);
        // Selected bones' quads are outlined by their two diagonals.
        if (selected) for (int n = 0; n < quads.size(); n++) if (selection.contains(quadBones.get(n))) { float[][] q = quads.get(n); line(g, q[0], q[3], CYAN); line(g, q[1], q[2], CYAN); }
        int hovered = selected ? hitGizmo(mx, my) : -1;
        if (selected && !cameraMode) { for (int axis = 0; axis < rings.size(); axis++) { List<float[]> ring = rings.get(axis);
                int color = dragAxis == mode * 3 + axis || dragAxis < 0 && hovered == mode * 3 + axis ? TEXT : AXES[axis];
                // In rotate mode, segments behind the pivot are drawn thin, translucent and every
                // other one, giving a dashed back half.
                for (int i = 1; i < ring.size(); i++) { float[] a = ring.get(i - 1), b = ring.get(i); boolean front = mode != 0 || (a[2] + b[2]) / 2f <= pivot[2];
                    if (front || i % 2 == 0) line(g, a, b, front ? color : (color & 0xffffff) | 0x55000000, front ? 2 : 1); }
                float[] label = axisHandles.get(axis); g.m_280509_((int) label[0] - 7, (int) label[1] - 7, (int) label[0] + 8, (int) label[1] + 8, 0xff18232a);
                g.m_280637_((int) label[0] - 7, (int) label[1] - 7, 15, 15, color); g.m_280137_(f_96547_, String.valueOf((char)('X' + axis)), (int) label[0], (int) label[1] - 4, color);
                // Scale arrows end in a square, offset arrows in an arrowhead with 9-unit barbs at
                // plus and minus 0.5 rad.
                if (mode != 0) { float[] tip = ring.get(ring.size() - 1);
                    if (mode == 1) g.m_280637_((int) tip[0] - 4, (int) tip[1] - 4, 9, 9, color);
                    else { float[] base = ring.get(0); double angle = Math.atan2(tip[1] - base[1], tip[0] - base[0]);
                        for (int sign : new int[]{-1, 1}) line(g, tip, new float[]{tip[0] - (float) Math.cos(angle + sign * .5) * 9, tip[1] - (float) Math.sin(angle + sign * .5) * 9}, color, 2); } } }
            // Bend and side-bend dials sit at the projected joint, highlighted while dragged or
            // hovered.
            if (hinge != null) dial(g, (int) hinge[0], (int) hinge[1], 12, pose.bend(), AMBER, "", dragAxis == 9 || hovered == 9);
            if (sideHinge != null) dial(g, (int) sideHinge[0], (int) sideHinge[1], 12, pose.sideBend(), CYAN, "", dragAxis == 16 || hovered == 16); }
        g.m_280262_(); g.m_280168_().m_85849_();
        g.m_280618_(); g.m_280056_(f_96547_, f_96547_.m_92834_(tr(cameraMode ? "camera_navigation" : "viewport_navigation").getString(), right - left - 16), left + 8, timeline - 25, TEXT, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(tr("current_mode").m_7220_(tr(cameraMode ? "free_camera" : new String[]{"rotate", "scale", "offset"}[mode])).m_130946_(" \u00b7 ").m_7220_(tr(bone.id)).getString(), right - left - 16), left + 8, timeline - 13, CYAN, false);

        renderTimeline(g); g.m_280509_(left - 1, 32, left + 1, timeline, 0xff50616c);
        g.m_280509_(right - 1, 32, right + 1, f_96544_ - 18, 0xff50616c); g.m_280509_(0, timeline - 2, right, timeline, 0xff50616c);
        g.m_280509_(0, f_96544_ - 18, f_96543_, f_96544_, 0xff18232a);
        // Status is a translation key; during a gizmo drag help text replaces it.
        g.m_280056_(f_96547_, f_96547_.m_92834_(tr(dragAxis >= 0 ? "gizmo_help" : status).getString() + (dirty ? " *" : ""), f_96543_ - 16), 8, f_96544_ - 12, AMBER, false);
        super.m_88315_(g, mx, my, partial); if (treeTip != null) g.m_280557_(f_96547_, treeTip, mx, my);
        // Menus are 20-unit rows matching the row math in clickAt.
        if (eventMenu) { g.m_280509_(menuX - 2, menuY - 2, menuX + 144, menuY + 82, 0xff18232a);
            String[] actions = {"copy_event", "move_event", "toggle_event", "delete_event"};
            for (int n = 0; n < actions.length; n++) g.m_280614_(f_96547_, tr(actions[n]), menuX + 6, menuY + 5 + n * 20, TEXT, false); }
        if (keyMenu) { g.m_280509_(keyMenuX - 2, keyMenuY - 2, keyMenuX + 134, keyMenuY + 82, 0xff18232a);
            String[] actions = {"edit_transition", "key_copy", "key_paste", "delete_key"};
            // Paste is enabled by clipboard content, the other actions by a key selection.
            for (int n = 0; n < actions.length; n++) { boolean enabled = n == 2 ? !clipboard.isEmpty() : !selectedKeys.isEmpty();
                g.m_280614_(f_96547_, tr(actions[n]), keyMenuX + 6, keyMenuY + 5 + n * 20, enabled ? TEXT : 0xff77838a, false); } }
        if (historyMenu) { g.m_280509_(menuX - 2, menuY - 2, f_96543_ - 8, menuY + 182, 0xff18232a); g.m_280614_(f_96547_, tr("history_count", undo.size(), redo.size()), menuX + 6, menuY + 5, CYAN, false);
            // Undo entries first, newest at top, then redo entries, each marked by its arrow;
            // clicking one replays that many steps.
            ArrayList<EditState> entries = new ArrayList<>(undo); entries.addAll(redo);
            for (int n = historyScroll; n < Math.min(entries.size(), historyScroll + 8); n++) { EditState entry = entries.get(n);
                String label = (n < undo.size() ? "\u21b6 " : "\u21b7 ") + tr(entry.action).getString() + " \u00b7 " + tr(entry.bone.id).getString() + " @" + number(entry.tick);
                g.m_280056_(f_96547_, f_96547_.m_92834_(label, f_96543_ - menuX - 22), menuX + 6, menuY + 25 + (n - historyScroll) * 20, TEXT, false); } }
        // Hover help for the dial rows and the navigation strip below the viewport.
        if (event() == null && mx > right && (my >= 88 && my < 136 || dialChannels().length > 3 && my >= 158 && my < 206)) g.m_280557_(f_96547_, tr("dial_help"), mx, my);
        else if (mx > left && mx < right && my >= timeline - 28 && my < timeline) g.m_280557_(f_96547_, tr("navigation_help"), mx, my);
        g.m_280168_().m_85849_();
    }
    /**
     * Scissor rectangles are in real pixels, so canvas coordinates are multiplied by uiScale and
     * the far edge rounded up.
     */
    private void clip(GuiGraphics g, int x1, int y1, int x2, int y2) { g.m_280588_((int) (x1 * uiScale), (int) (y1 * uiScale), (int) Math.ceil(x2 * uiScale), (int) Math.ceil(y2 * uiScale)); }
    /**
     * Draws a filled disk from horizontal spans, a 48-segment rim, and a needle where 0 points up
     * and positive values turn clockwise on screen, so 90 points right.
     */
    private static void dial(GuiGraphics g, int x, int y, int radius, float value, int color, String label, boolean active) {
        for (int dy = -radius; dy <= radius; dy++) { int half = (int) Math.sqrt(radius * radius - dy * dy); g.m_280509_(x - half, y + dy, x + half + 1, y + dy + 1, 0xff1c2931); }
        float[] previous = null; for (int n = 0; n <= 48; n++) { double angle = Math.PI * n / 24; float[] p = {(float) (x + Math.cos(angle) * radius), (float) (y + Math.sin(angle) * radius)};
            if (previous != null) line(g, previous, p, active ? TEXT : color); previous = p; }
        double angle = Math.toRadians(value - 90); line(g, new float[]{x, y}, new float[]{x + (float) Math.cos(angle) * (radius - 3), y + (float) Math.sin(angle) * (radius - 3)}, color);
        if (!label.isEmpty()) g.m_280137_(Minecraft.m_91087_().f_91062_, label, x, y - 4, color); }
    /**
     * Child test and depth use parent, so both follow handedness.
     */
    private boolean hasChildren(SkeletonDefinition node) { for (SkeletonDefinition child : SkeletonDefinition.values()) if (parent(child) == node) return true; return false; }
    private int depth(SkeletonDefinition node) { int depth = 0; for (SkeletonDefinition p = parent(node); p != null; p = parent(p)) depth++; return depth; }
    /**
     * Eye icon at left-34 and lock at left-17; clickAt uses left-44 to left-25 for the eye and
     * beyond left-25 for the lock.
     */
    private void rowControls(GuiGraphics g, int y, SkeletonDefinition node) {
        int x = left - 34, color = hidden(node) ? 0xff75818a : CYAN;
        float[] prev = null; for (int n = 0; n <= 16; n++) { double a = Math.PI * n / 8; float[] p = {(float) (x + Math.cos(a) * 6), (float) (y + 8 + Math.sin(a) * 3)}; if (prev != null) line(g, prev, p, color); prev = p; }
        if (hidden(node)) line(g, new float[]{x - 5, y + 13}, new float[]{x + 5, y + 3}, color);
        else g.m_280509_(x - 1, y + 7, x + 2, y + 10, color);
        int lockX = left - 17; g.m_280637_(lockX - 4, y + 7, 9, 7, locked(node) ? AMBER : 0xff83949f);
        g.m_280637_(lockX - 3, y + 3, 7, 6, locked(node) ? AMBER : 0xff83949f);
    }
    /**
     * Rows are 18 units from y 92; scroll is clamped so the last page stays full.
     */
    private void renderTree(GuiGraphics g, int mx, int my) { treeTip = null; List<SkeletonDefinition> nodes = treeNodes(); int visible = Math.max(1, (timeline - 118) / 18); treeScroll = Math.max(0, Math.min(treeScroll, nodes.size() - visible));
        for (int n = treeScroll; n < nodes.size() && n < treeScroll + visible; n++) { SkeletonDefinition node = nodes.get(n); int y = 92 + (n - treeScroll) * 18, indent = 6 + depth(node) * 9;
            if (selection.contains(node) && selected) g.m_280509_(3, y, left - 3, y + 17, 0xff395c65);
            if (hasChildren(node)) g.m_280056_(f_96547_, collapsed.contains(node) ? "\u25b8" : "\u25be", indent, y + 5, TEXT, false);
            String type = nodeType(node); int color = type.equals("type_bone") ? CYAN : type.equals("type_joint") ? AMBER : type.equals("type_skin") ? 0xffb99ddf : 0xffa5b8d0;
            g.m_280056_(f_96547_, type.equals("type_bone") ? "B" : type.equals("type_joint") ? "J" : type.equals("type_skin") ? "S" : type.equals("type_item") ? "I" : "E", indent + 10, y + 5, color, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(tr(node.id).getString(), Math.max(8, left - indent - 64)), indent + 20, y + 5, hidden(node) ? 0xff83949f : TEXT, false); rowControls(g, y, node);
            // Tooltip depends on column: lock, visibility, or general help over the name area.
            if (mx < left && my >= y && my < y + 18) treeTip = tr(type).m_130946_(" \u00b7 ").m_7220_(tr(mx > left - 44 ? (mx > left - 25 ? "lock_help" : "visibility_help") : "generated_help"));
        }
    }

    private void renderTimeline(GuiGraphics g) {
        // Timeline bands: ruler labels above timeline+94, script strip from timeline+96 to +112,
        // behavior strip to +129, then 16-unit track rows from timeline+130; clickAt uses the same
        // bands.
        int ruler = timeline + 94, start = timeline + 130;
        g.m_280056_(f_96547_, f_96547_.m_92834_(tr("key_selection_count", selectedKeys.size()).getString(), left - 16), 8, timeline + 83, CYAN, false);
        clip(g, left + 1, timeline + 78, right - 5, f_96544_ - 18); int step = 1;
        while (step * pixelsPerTick < 38) step *= 2;
        // Starts at viewStart rounded down to a multiple of step.
        for (int n = Math.max(0, (int) viewStart / step * step); timeX(n) < right - 5 && n <= clip.duration(); n += step) { int x = (int) timeX(n);
            g.m_280509_(x, ruler, x + 1, f_96544_ - 18, 0xff414a4f); g.m_280056_(f_96547_, Integer.toString(n), x + 2, ruler - 10, TEXT, false); }
        g.m_280618_(); g.m_280509_(0, start - 34, right - 5, start - 18, 0xff364349); g.m_280614_(f_96547_, tr("script_track"), 6, start - 29, 0xffc897ea, false);
        clip(g, left + 1, start - 34, right - 5, start - 18);
        for (PuppetAnimation.ScriptEvent event : clip.events()) { int x = (int) timeX(event.tick()); int color = !event.enabled() ? 0xff7b8589 : event.id().equals(selectedEvent) ? TEXT : 0xffc897ea;
            g.m_280509_(x - 2, start - 32, x + 3, start - 20, color); g.m_280056_(f_96547_, event.label().isBlank() ? "S" : event.label(), x + 5, start - 29, color, false);
            // While an event drags, a ghost marks its target tick.
            if (dragEvent && event.id().equals(selectedEvent)) { g.m_280509_((int) timeX(eventOriginalTick + keyDragDelta) - 2, start - 32, (int) timeX(eventOriginalTick + keyDragDelta) + 3, start - 20, AMBER); } }
        g.m_280618_();
        g.m_280509_(0, start - 17, right - 5, start - 1, 0xff303c43); g.m_280614_(f_96547_, tr(behaviorGroup == 1 ? "projectile_events" : behaviorGroup == 2 ? "melee_events" : "behavior_events"),
                6, start - 12, behaviorGroup == 2 ? AXES[0] : 0xffeda35d, false); clip(g, left + 1, start - 17, right - 5, start - 1);
        // Group 1 shows the projectile anchor, group 2 melee markers numbered from 1.
        if (behaviorGroup == 1) { int x = (int) timeX(clip.projectileAnchor()); g.m_280509_(x - 1, start - 17, x + 2, start - 1, 0xffeda35d); g.m_280614_(f_96547_, tr("actual_projectile"), x + 5, start - 12, 0xffeda35d, false); }
        if (behaviorGroup == 2) for (PuppetBehaviors.Marker m : clip.markers()) { int x = (int) timeX(m.tick()); g.m_280509_(x - 1, start - 17, x + 2, start - 1, AXES[0]); g.m_280056_(f_96547_, "M" + (m.order() + 1), x + 4, start - 12, AXES[0], false); }
        // Track scroll is clamped against the rows that fit.
        g.m_280618_(); List<Track> rows = tracks(); int visible = Math.max(1, (f_96544_ - 18 - start) / 16); trackScroll = Math.max(0, Math.min(trackScroll, rows.size() - visible));
        for (int n = trackScroll; n < rows.size() && n < trackScroll + visible; n++) { Track row = rows.get(n); int y = start + (n - trackScroll) * 16;
            g.m_280509_(0, y, right - 5, y + 15, selection.contains(row.bone) ? 0xff37494e : n % 2 == 0 ? 0xff30373a : 0xff2b3235);
            Component label = row.channel < 0 ? tr(row.bone.id) : tr(CHANNELS[row.channel]);
            if (row.channel < 0) { if (hasChildren(row.bone)) g.m_280056_(f_96547_, openTrackNodes.contains(row.bone) ? "\u25be" : "\u25b8", 4, y + 4, TEXT, false);
                g.m_280056_(f_96547_, expandedTracks.contains(row.bone) ? "\u25b4" : "\u2261", left - 54, y + 4, CYAN, false);
                rowControls(g, y, row.bone); }
            g.m_280056_(f_96547_, f_96547_.m_92834_(label.getString(), left - 78), row.channel < 0 ? 17 : 25, y + 4,
                    row.channel == activeChannel && row.bone == bone ? AMBER : hidden(row.bone) ? 0xff83949f : TEXT, false);
            clip(g, left + 1, start, right - 5, f_96544_ - 18); LinkedHashSet<Double> drawn = new LinkedHashSet<>(); List<KeyRef> refs = rowKeys(row);
            // A selected key shows a cyan bar to the next key on its channel, marking the segment
            // a curve edit affects.
            for (KeyRef ref : refs) if (selectedKeys.contains(ref)) for (Key next : clip.keys(ref.bone, ref.channel)) if (next.tick() > ref.tick) { g.m_280509_((int) timeX(ref.tick), y + 12, (int) timeX(next.tick()), y + 14, CYAN); break; }
            // One diamond per tick even when several channels share it; cyan when any of them is
            // selected.
            for (KeyRef ref : refs) if (drawn.add(ref.tick)) { boolean chosen = refs.stream().anyMatch(r -> r.tick == ref.tick && selectedKeys.contains(r));
                int x = (int) timeX(ref.tick), color = chosen ? CYAN : AMBER; for (int d = -4; d <= 4; d++) g.m_280509_(x - 4 + Math.abs(d), y + 8 + d, x + 5 - Math.abs(d), y + 9 + d, color);
                // While dragging keys, a ghost shows each selected key's target tick.
                if (dragKeys && chosen) g.m_280509_((int) timeX(ref.tick + keyDragDelta) - 2, y + 5, (int) timeX(ref.tick + keyDragDelta) + 3, y + 12, TEXT); } g.m_280618_(); }
        clip(g, left + 1, ruler, right - 5, f_96544_ - 18); if (behaviorGroup == 1) { int anchor = (int) timeX(clip.projectileAnchor()); g.m_280509_(anchor, ruler, anchor + 1, f_96544_ - 18, 0xbbeda35d); }
        if (behaviorGroup == 2) for (PuppetBehaviors.Marker marker : clip.markers()) { int markerX = (int) timeX(marker.tick()); g.m_280509_(markerX, ruler, markerX + 1, f_96544_ - 18, 0xaae57575); }
        int x = (int) timeX(tick); g.m_280509_(x, ruler, x + 1, f_96544_ - 18, CYAN);
        // Marquee is drawn from whichever corners are smaller, so it works dragged in any
        // direction.
        if (selecting) { int x1 = (int) Math.min(selectionX, selectionEndX), x2 = (int) Math.max(selectionX, selectionEndX), y1 = (int) Math.min(selectionY, selectionEndY), y2 = (int) Math.max(selectionY, selectionEndY); g.m_280509_(x1, y1, x2, y2, 0x3368bfc2); g.m_280637_(x1, y1, Math.max(1, x2 - x1), Math.max(1, y2 - y1), CYAN); }
        g.m_280618_();
    }

    // Maps a point through the current render matrices to UI coordinates plus depth and texture coordinates.
    public float[] project(Vector3f p) { return project(p, 0, 0); }

    /**
     * Returns x and y in canvas units, depth as z over w where smaller counts as nearer in this
     * screen's tests, then the given texture coordinates; NDC x 0 maps to half the window width
     * divided by uiScale.
     */
    public float[] project(Vector3f p, float u, float textureV) {
        Vector4f v = new Vector4f(p, 1);
        RenderSystem.getModelViewMatrix().transform(v); RenderSystem.getProjectionMatrix().transform(v);
        return new float[]{(v.x / v.w + 1) * f_96541_.m_91268_().m_85445_() / uiScale / 2,
                (1 - v.y / v.w) * f_96541_.m_91268_().m_85446_() / uiScale / 2, v.z / v.w, u, textureV};
    }
    /**
     * Quads use the armor texture while PuppetClient.armorTexture is set, else the NPC's skin, so
     * picking tests the matching alpha mask.
     */
    public void projectQuad(SkeletonDefinition node, float[][] quad) { quads.add(quad); quadBones.add(node);
        quadTextures.add(PuppetClient.armorTexture != null ? PuppetClient.armorTexture : npc.textureLocation); }
    /**
     * Passes every vertex through while recording its projection; texture coordinates are written
     * into the current vertex, so each vertex must set its position before its uv. Every fourth
     * finished vertex emits a quad copy and restarts.
     */
    public VertexConsumer projectBuffer(SkeletonDefinition node, VertexConsumer out) {
        return new VertexConsumerWrapper(out) { private final float[][] quad = new float[4][]; private int index;
            @Override public VertexConsumer m_5483_(double x, double y, double z) {
                quad[index] = project(new Vector3f((float) x, (float) y, (float) z)); return super.m_5483_(x, y, z); }
            @Override public VertexConsumer m_7421_(float u, float v) { quad[index][3] = u; quad[index][4] = v; return super.m_7421_(u, v); }
            @Override public void m_5752_() { super.m_5752_(); if (++index == 4) { projectQuad(node, quad.clone()); index = 0; } } };
    }
    /**
     * Only the selected bone gets controls; rings are cleared first so these replace any skeleton
     * rings, and projectSkeleton then skips this frame.
     */
    public void projectAttachmentControls(SkeletonDefinition node, Matrix4f matrix) { if (bone != node) return;
        pivot = project(matrix.transformPosition(new Vector3f())); rings.clear(); axisHandles.clear(); axisSteps.clear();
        projectRings(matrix, new Vector3f()); }

    /**
     * Returns when rings already exist, so only the first call per frame builds them;
     * rig.matrix(bone) is applied between a 1/16 and a 16 scale on top of the base pose matrix.
     */
    public void projectSkeleton(PoseStack.Pose base, SkeletonPose rig) { if (!rings.isEmpty()) return;
        Matrix4f matrix = new Matrix4f(base.m_252922_()).scale(1 / 16f).mul(rig.matrix(bone)).scale(16);
        pivot = project(matrix.transformPosition(new Vector3f()));
        projectRings(matrix, new Vector3f());
        // Deformation dials attach to the bendable owner: the bone itself, the torso for
        // WAIST_SIDE, else the parent; the hinge sits at minY plus 12 times bendPosition along the
        // owner.
        if (mode == 0 && deformationChannels(bone).length > 0) { SkeletonDefinition owner = bone.bendable ? bone
                : bone == SkeletonDefinition.WAIST_SIDE ? SkeletonDefinition.TORSO : parent(bone);
            Matrix4f jointMatrix = new Matrix4f(base.m_252922_()).scale(1 / 16f).mul(rig.matrix(owner));
            Vector3f point = new Vector3f(0, owner.minY() + 12 * rig.get(owner).bendPosition(), 0);
            float[] joint = project(jointMatrix.transformPosition(point));
            for (int channel : deformationChannels(bone)) { if (channel == 9) hinge = joint.clone();
                // The torso has both bend and side bend, so its side dial is shifted 32 units
                // right rather than drawn on the same spot.
                if (channel == 16) sideHinge = new float[]{joint[0] + (bone == SkeletonDefinition.TORSO ? 32 : 0), joint[1]}; } }
    }

    private void projectRings(Matrix4f matrix, Vector3f center) { if (!rings.isEmpty()) return;
        Vector3f origin = matrix.transformPosition(new Vector3f(center)); viewSelection = previewInverse.transformPosition(new Vector3f(origin)); Matrix4f frame = new Matrix4f(matrix);
        // Offset mode undoes the bone's own scale and rotation so the arrows ignore them; a zero
        // scale is treated as 1 to avoid dividing by zero.
        if (mode == 2) frame.scale(pose.sx() == 0 ? 1 : 1 / pose.sx(), pose.sy() == 0 ? 1 : 1 / pose.sy(), pose.sz() == 0 ? 1 : 1 / pose.sz())
                .rotateX(-SkeletonPose.rad(pose.x())).rotateY(-SkeletonPose.rad(pose.y())).rotateZ(-SkeletonPose.rad(pose.z()));
        // axisSteps keeps the screen displacement of a 1/16 step along each axis; offset drags
        // measure motion against it.
        for (int axis = 0; axis < 3; axis++) { float[] end = project(frame.transformDirection(new Vector3f(axis == 0 ? 1 / 16f : 0,
                axis == 1 ? 1 / 16f : 0, axis == 2 ? 1 / 16f : 0)).add(origin)); axisSteps.add(new float[]{end[0] - pivot[0], end[1] - pivot[1]}); }
        frame.normalize3x3();
        float longest = 0; for (int axis = 0; axis < 3; axis++) { float[] end = project(frame.transformDirection(new Vector3f(axis == 0 ? 1 : 0,
                axis == 1 ? 1 : 0, axis == 2 ? 1 : 0)).add(origin)); longest = Math.max(longest, (float) Math.hypot(end[0] - pivot[0], end[1] - pivot[1])); }
        // Radius makes the longest projected unit axis 44 units on screen: an axis projecting 88
        // units gives radius 0.5.
        float radius = 44 / Math.max(.001f, longest);
        for (int axis = 0; axis < 3; axis++) { List<float[]> ring = new ArrayList<>();
            // Scale and offset modes get a straight arrow from the pivot; its end doubles as the
            // handle.
            if (mode != 0) { ring.add(pivot.clone()); ring.add(project(frame.transformDirection(new Vector3f(axis == 0 ? radius : 0,
                axis == 1 ? radius : 0, axis == 2 ? radius : 0)).add(origin))); rings.add(ring); axisHandles.add(ring.get(1)); continue; }
            Matrix4f rotationFrame = new Matrix4f(frame);
            // The Y ring is tilted by X rotation and the Z ring by X then Y, so rings follow the
            // pose's rotation order.
            if (axis >= 1) rotationFrame.rotateX(-SkeletonPose.rad(pose.x()));
            if (axis == 2) rotationFrame.rotateY(-SkeletonPose.rad(pose.y()));
            for (int i = 0; i <= 48; i++) { float a = (float) (i * Math.PI * 2 / 48); float u = (float) Math.cos(a) * radius, v = (float) Math.sin(a) * radius;
                Vector3f point = new Vector3f(axis == 0 ? 0 : u, axis == 1 ? 0 : axis == 0 ? u : v, axis == 2 ? 0 : v);
                ring.add(project(rotationFrame.transformDirection(point).add(origin))); }
            // Labels sit at points 0, 24 or 6 of 48; a label behind the pivot moves half a turn to
            // the front side.
            rings.add(ring); int label = axis == 0 ? 0 : axis == 1 ? 24 : 6; if (ring.get(label)[2] > pivot[2]) label = (label + 24) % 48;
            axisHandles.add(ring.get(label)); }
    }
    /**
     * Tested in priority: axis handles, side-bend dial, bend dial, then the nearest ring segment
     * within 10 units. Returns a channel or -1; nothing is hit while playing, locked, with an
     * event selected or outside the viewport.
     */
    private int hitGizmo(double x, double y) { if (cameraMode || !selected || clock.playing || locked(bone) || event() != null || x <= left || x >= right || y <= 88 || y >= timeline - 28) return -1;
        int handle = hitAxisHandle(x, y); if (handle >= 0) return handle;
        // Hinge dials are hit on a ring 6 to 16 units from their center.
        if (sideHinge != null) { double r = Math.hypot(x - sideHinge[0], y - sideHinge[1]); if (r >= 6 && r <= 16) return 16; }
        if (hinge != null) { double r = Math.hypot(x - hinge[0], y - hinge[1]); if (r >= 6 && r <= 16) return 9; }
        double best = 10; int channel = -1;
        for (int axis = 0; axis < rings.size(); axis++) for (int n = 1; n < rings.get(axis).size(); n++) {
            // Back halves of rotation rings cannot be grabbed.
            float[] a = rings.get(axis).get(n - 1), b = rings.get(axis).get(n); if (mode == 0 && (a[2] + b[2]) / 2f > pivot[2]) continue;
            double dx = b[0] - a[0], dy = b[1] - a[1], length = dx * dx + dy * dy;
            // Scale and offset arrows shorter than 10 units are skipped, so a foreshortened axis
            // does not catch clicks.
            if (length < .001 || mode != 0 && length < 100) continue;
            // Distance to a segment by clamped projection: t is the nearest point's fraction along
            // it.
            double t = Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / length));
            double distance = Math.hypot(x - a[0] - t * dx, y - a[1] - t * dy);
            if (distance < best) { best = distance; channel = mode * 3 + axis; } }
        return channel;
    }
    /**
     * Each handle is a 17 by 17 box around its label.
     */
    private int hitAxisHandle(double x, double y) { for (int axis = 0; axis < axisHandles.size(); axis++) { float[] handle = axisHandles.get(axis);
        if (Math.abs(x - handle[0]) <= 8 && Math.abs(y - handle[1]) <= 8) return mode * 3 + axis; } return -1; }
    /**
     * Writes the cursor offset as coordinates in the dragU, dragV basis by inverting the 2 by 2
     * matrix, then takes its angle, so circling an elliptical projected ring turns at the ring's
     * own rate.
     */
    private float dragAngleAt(double x, double y) { double dx = x - dragCenter[0], dy = y - dragCenter[1],
            det = dragU[0] * dragV[1] - dragU[1] * dragV[0];
        return (float) Math.atan2((dragU[0] * dy - dragU[1] * dx) / det, (dx * dragV[1] - dy * dragV[0]) / det); }
    /**
     * Dials, with center given, use plain screen axes; rotation rings use the ring's projected
     * basis; scale and offset drag linearly along the projected axis.
     */
    private void beginTransform(int channel, double x, double y, float[] center) {
        activeChannel = channel; dragAxis = channel; dragPose = pose; dragDelta = 0; dragChanged = false; dragSign = 1; dragV = null; clickBone = null; transformX = x; transformY = y; dragCenter = center == null ? null : center.clone();
        if (center != null) { dragU = new float[]{1, 0}; dragV = new float[]{0, 1}; }
        else { List<float[]> ring = rings.get(channel % 3);
            // Y rotation runs the other way on screen, so its sign is flipped.
            if (mode == 0) { dragCenter = pivot.clone(); dragSign = channel == 1 ? -1 : 1;
                // Points 0 and 12 of the 48-point ring are a quarter turn apart and span the
                // projected ellipse.
                float[] u = ring.get(0), v = ring.get(12);
                dragU = new float[]{u[0] - pivot[0], u[1] - pivot[1]};
                dragV = new float[]{v[0] - pivot[0], v[1] - pivot[1]};
                double det = dragU[0] * dragV[1] - dragU[1] * dragV[0];
                // A nearly edge-on ring, where the basis vectors are within about 7 degrees of
                // parallel, falls back to dragging along the tangent of the nearest front segment.
                if (Math.abs(det) <= .12 * Math.hypot(dragU[0], dragU[1]) * Math.hypot(dragV[0], dragV[1])) { double best = Double.POSITIVE_INFINITY;
                    float[] tangent = null; for (int n = 1; n < ring.size(); n++) { float[] a = ring.get(n - 1), b = ring.get(n); if ((a[2] + b[2]) / 2f > pivot[2]) continue;
                        double dx = b[0] - a[0], dy = b[1] - a[1], length = dx * dx + dy * dy; if (length < .001) continue;
                        double t = Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / length));
                        double distance = Math.hypot(x - a[0] - t * dx, y - a[1] - t * dy);
                        // A segment spans pi/24 radians, so scaling it by 24/pi makes sliding one
                        // segment length turn 7.5 degrees.
                        if (distance < best) { best = distance; tangent = new float[]{(float) (dx * 24 / Math.PI), (float) (dy * 24 / Math.PI)}; } }
                    dragU = tangent; dragV = null; } }
            else if (mode == 1) { float[] a = ring.get(0), b = ring.get(ring.size() - 1); dragU = new float[]{b[0] - a[0], b[1] - a[1]}; dragSign = pose.value(channel) == 0 ? 1 : pose.value(channel); }
            else dragU = axisSteps.get(channel % 3).clone(); }
        // Rotary drags remember the starting angle; later moves add only the change.
        if (dragV != null) dragAngle = dragAngleAt(x, y);
    }
    /**
     * Clears every drag flag so the next press starts from a clean state.
     */
    private void finishDrag() { scrubbing = panning = orbiting = false; dragAxis = dragButton = -1; divider = 0;
        selecting = dragKeys = dragEvent = timePanning = pendingTrackPress = false; dragU = dragV = dragCenter = null; dragChanged = false; clickBone = null; }

    private static void line(GuiGraphics g, float[] a, float[] b, int color) { line(g, a, b, color, 1); }
    private static void line(GuiGraphics g, float[] a, float[] b, int color, int thickness) {
        float dx = b[0] - a[0], dy = b[1] - a[1], length = (float) Math.hypot(dx, dy); if (length < .001f) return;
        float nx = -dy / length * thickness / 2, ny = dx / length * thickness / 2;
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_(); VertexConsumer out = g.m_280091_().m_6299_(RenderType.m_285907_());
        int red = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255, alpha = color >>> 24;
        out.m_252986_(matrix, a[0] + nx, a[1] + ny, 0).m_6122_(red, green, blue, alpha).m_5752_();
        out.m_252986_(matrix, b[0] + nx, b[1] + ny, 0).m_6122_(red, green, blue, alpha).m_5752_();
        out.m_252986_(matrix, b[0] - nx, b[1] - ny, 0).m_6122_(red, green, blue, alpha).m_5752_();
        out.m_252986_(matrix, a[0] - nx, a[1] - ny, 0).m_6122_(red, green, blue, alpha).m_5752_();
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        // Window coordinates are divided into canvas units before any test.
        x /= uiScale; y /= uiScale;
        // During a drag a second button is ignored, except the right button during a gizmo drag,
        // which cancels and undoes any change; pressing the owning button again ends the drag
        // first.
        if (dragButton >= 0) { if (button != dragButton) { if (button == 1 && dragAxis >= 0) { if (dragChanged) history(false);
                finishDrag(); } return true; } endDrag(); }
        boolean handled = clickAt(x, y, button);
        // A press that started any drag records its button, so drags and releases of other buttons
        // are ignored.
        if (handled && (divider != 0 || timePanning || dragEvent || selecting || pendingTrackPress || dragKeys
                || scrubbing || panning || orbiting || dragAxis >= 0)) dragButton = button;
        return handled; }

    private boolean clickAt(double x, double y, int button) {
        // Clicking outside a focused edit box commits it first; invalid text swallows the click
        // and keeps focus.
        if (m_7222_() instanceof EditBox field && field.m_93696_() && !field.m_5953_(x, y)) { if (!commitFields()) return true; m_7522_(null); }
        // An open menu consumes the next click, running the chosen row if the click lands on one.
        if (keyMenu) { keyMenu = false;
            int row = (int) (y - keyMenuY) / 20;
            if (button == 0 && x >= keyMenuX && x < keyMenuX + 132 && y >= keyMenuY && row < 4) switch (row) {
                case 0 -> editCurve(); case 1 -> { copiedEvent = null; copyKeys(); }
                case 2 -> pasteKeys(contextTick); case 3 -> { if (!selectedKeys.isEmpty()) deleteKeys(); }
                default -> { } }
            return true; }
        // Rows list undo entries then redo: with 3 undo entries, row 4 redoes 2 steps and row 1
        // undoes 2.
        if (historyMenu) { historyMenu = false; int row = historyScroll + (int) (y - menuY - 20) / 20;
            if (x < menuX || x >= f_96543_ - 8 || y < menuY + 20 || y >= menuY + 180 || row >= undo.size() + redo.size()) return true;
            boolean forward = row >= undo.size(); int count = forward ? row - undo.size() + 1 : row + 1;
            for (int n = 0; n < count; n++) history(forward); return true; }
        if (eventMenu) { eventMenu = false; if (x >= menuX && x <= menuX + 144 && y >= menuY && y < menuY + 80) {
            int action = (int) (y - menuY) / 20; PuppetAnimation.ScriptEvent event = event();
            if (event != null) switch (action) {
                case 0 -> copiedEvent = event;
                // Move focuses the time field for typing a new tick.
                case 1 -> { m_232761_(); m_7522_(eventTime); eventTime.m_93692_(true); }
                case 2 -> { change(clip.event(new PuppetAnimation.ScriptEvent(event.id(), event.tick(), !event.enabled(),
                        event.policy(), event.label(), event.language(), event.scripts()))); m_232761_(); }
                case 3 -> deleteEvent();
                default -> { }
            } return true; } }
        // Splitters grab within 3 units of each panel edge.
        if (button == 0 && y > 30 && y < timeline && Math.abs(x - left) < 3) { divider = 1; return true; }
        if (button == 0 && y > 30 && y < f_96544_ - 18 && Math.abs(x - right) < 3) { divider = 2; return true; }
        if (button == 0 && x < right && Math.abs(y - timeline) < 3) { divider = 3; return true; }
        if (super.m_6375_(x, y, button)) { if (!m_6702_().contains(m_7222_())) m_7522_(null); return true; }
        m_7522_(null);
        // Tree row columns from the right: lock, eye, the expander arrow near the indent, then the
        // name, which selects, adding to the selection when m_96637_() or m_96638_() is true.
        if (button == 0 && x < left && y >= 92 && y < timeline - 28) { int row = treeScroll + (int) (y - 92) / 18; List<SkeletonDefinition> nodes = treeNodes(); if (row >= nodes.size()) return true; SkeletonDefinition node = nodes.get(row);
            if (x > left - 25) { if (!locked.remove(node)) locked.add(node); return true; }
            if (x > left - 44) { if (!hidden.remove(node)) hidden.add(node); return true; }
            if (x < 19 + depth(node) * 9 && hasChildren(node)) { if (!collapsed.remove(node)) collapsed.add(node); return true; }
            if (commitFields()) choose(node, m_96637_() || m_96638_()); return true; }
        // Dial presses within 30 units start a drag; a second press on the same dial within 250 ms
        // resets that channel instead.
        if (button == 0 && !clock.playing && !locked(bone) && event() == null && x > right) { int cell = (f_96543_ - right - 16) / 3; int[] channels = dialChannels();
            for (int n = 0; n < channels.length; n++) { float cx = right + 8 + n % 3 * cell + cell / 2f, cy = 111 + n / 3 * 70; double radius = Math.hypot(x - cx, y - cy);
                if (radius > 30) continue; int channel = channels[n]; long now = Util.m_137550_();
                if (lastDial == channel && now - dialClick < 250) { reset(1 << channel); lastDial = -1; return true; }
                lastDial = channel; dialClick = now; beginTransform(channel, x, y, new float[]{cx, cy}); return true; } }
        if (x < right && y > timeline + 78 && y < f_96544_ - 18) {
            // Middle button pans the timeline anywhere in it.
            if (button == 2) { timePanning = true; return true; }
            // Right-click on the script strip opens the event menu for an event within 9 units.
            if (y >= timeline + 96 && y < timeline + 112 && button == 1) { PuppetAnimation.ScriptEvent hit = clip.events().stream().filter(event -> Math.abs(timeX(event.tick()) - x) < 9).findFirst().orElse(null);
                if (hit != null) { selectedEvent = hit.id(); selected = false; eventMenu = true;
                    menuX = Math.min(right - 150, (int)x); menuY = Math.min(f_96544_ - 106, (int)y); m_232761_(); }
                return true; }
            // Right-click on a track keeps the selection when every key hit is already selected,
            // otherwise replaces it, then opens the key menu; a miss clears the selection and
            // pastes will land at the clicked tick.
            if (button == 1 && x > left && y >= timeline + 130) { if (!commitEdits()) return true;
                int index = trackScroll + (int) (y - timeline - 130) / 16; List<Track> rows = tracks(); if (index < 0 || index >= rows.size()) return true; Track row = rows.get(index);
                List<KeyRef> hits = hitKeys(row, x);
                if (hits.isEmpty()) selectedKeys.clear(); else if (!hits.stream().allMatch(selectedKeys::contains)) { selectedKeys.clear(); selectedKeys.addAll(hits); }
                choose(row.bone, false); if (row.channel >= 0) activeChannel = row.channel; focusKeySelection();
                inspectorSection = 3; m_232761_(); contextTick = hits.isEmpty() ? Math.max(0, Math.min(72_000, timeAt(x))) : hits.get(0).tick;
                // Menu position is clamped so it stays inside the timeline and screen.
                keyMenuX = Math.max(left + 4, Math.min(right - 136, (int)x)); keyMenuY = Math.min(f_96544_ - 102, (int)y); keyMenu = true; return true; }
            if (button != 0) return false;
            // Left press on the ruler band scrubs and keeps scrubbing while dragged.
            if (y < timeline + 96 && x > left) { scrubbing = true; scrubAt(x); return true; }
            if (y < timeline + 112) { PuppetAnimation.ScriptEvent hit = clip.events().stream().filter(event -> Math.abs(timeX(event.tick()) - x) < 7).findFirst().orElse(null);
                // A second click on the same event within 250 ms opens its script; otherwise it
                // selects the event and starts a move drag.
                if (hit != null) { boolean twice = hit.id().equals(selectedEvent) && Util.m_137550_() - eventClick < 250; selectedEvent = hit.id(); selectedKeys.clear();
                    selected = false; eventClick = Util.m_137550_(); eventOriginalTick = hit.tick(); keyDragTick = timeAt(x); keyDragDelta = 0; dragEvent = true; m_232761_();
                    if (twice) { dragEvent = false; editScript(); } }
                return true; }
            // The behavior strip opens behavior settings in the projectile and melee groups.
            if (y < timeline + 130) { if ((behaviorGroup == 1 || behaviorGroup == 2) && commitEdits()) f_96541_.m_91152_(new PuppetBehaviorScreen(this, clip, bindings, editSlot)); return true; }
            int index = trackScroll + (int) (y - timeline - 130) / 16; List<Track> rows = tracks(); if (index < 0 || index >= rows.size()) return true; Track row = rows.get(index);
            // Header columns of a bone row: lock, eye, channel expansion, and the child arrow at
            // the far left; elsewhere the label selects the bone and, for a channel row, its
            // channel.
            if (x < left) { if (row.channel < 0) { if (x > left - 25) { if (!locked.remove(row.bone)) locked.add(row.bone); return true; }
                    if (x > left - 44) { if (!hidden.remove(row.bone)) hidden.add(row.bone); return true; }
                    if (x > left - 64) { if (!expandedTracks.remove(row.bone)) expandedTracks.add(row.bone); return true; }
                    if (x < 16 && hasChildren(row.bone)) { if (!openTrackNodes.remove(row.bone)) openTrackNodes.add(row.bone); return true; } }
                choose(row.bone, m_96637_() || m_96638_()); if (row.channel >= 0) activeChannel = row.channel; return true; }
            List<KeyRef> hits = hitKeys(row, x);
            // A double click on the same key within 300 ms without modifiers selects just that key
            // group and opens the curve editor.
            if (!hits.isEmpty()) { long now = Util.m_137550_(); boolean twice = hits.get(0).equals(lastKeyClick) && now - keyClickAt < 300
                        && !m_96637_() && !m_96638_(); lastKeyClick = hits.get(0); keyClickAt = now;
                    boolean already = hits.stream().allMatch(selectedKeys::contains);
                    // A plain click on unselected keys replaces the selection; m_96637_() on
                    // selected keys removes them; otherwise hits are added. The playhead then
                    // jumps to the key.
                    if (twice || !m_96637_() && !m_96638_() && !already) selectedKeys.clear();
                    if (m_96637_() && already) selectedKeys.removeAll(hits); else selectedKeys.addAll(hits); select(row.bone); if (row.channel >= 0) activeChannel = row.channel; scrub(hits.get(0).tick); focusKeySelection(); inspectorSection = 3; m_232761_();
                    if (twice) { lastKeyClick = null; editCurve(); return true; }
                    // A key drag only starts with a selection on an unlocked row; keyDragClip
                    // fixes the ticks moveKeys will read.
                    keyDragTick = timeAt(x); keyDragDelta = 0; keyDragClip = clip; dragKeys = !selectedKeys.isEmpty() && !locked(row.bone); }
            else { lastKeyClick = null; if (!m_96638_() && !m_96637_()) selectedKeys.clear(); if (m_96638_() || m_96637_()) { selecting = true; selectionEndX = selectionX = x; selectionEndY = selectionY = y; }
                else { pendingTrackPress = true; trackPressAt = Util.m_137550_(); pendingTrackX = x; pendingTrackY = y; selectionEndX = selectionX = x; selectionEndY = selectionY = y; } }
            return true; }
        if (x > left && x < right && y > 88 && y < timeline - 28) {
            // Right button, or middle with m_96638_(), pans; middle, or left in camera mode or
            // with m_96639_(), orbits around the selection.
            if (button == 1 || button == 2 && m_96638_()) { panning = true; return true; }
            if (button == 2 || button == 0 && (cameraMode || m_96639_())) {
                if (selected && viewSelection != null) setViewTarget(viewSelection); orbiting = true; return true; }
            // Left on a gizmo starts a transform but remembers the bone under the cursor, so a
            // click without motion still selects it; left on empty space orbits.
            if (button == 0) { int channel = hitGizmo(x, y);
                if (channel >= 0) { beginTransform(channel, x, y, channel == 9 ? hinge : channel == 16 ? sideHinge : null);
                    clickBone = hitAxisHandle(x, y) < 0 ? pickBone(x, y) : null; return true; }
                SkeletonDefinition hit = pickBone(x, y); if (hit != null) choose(hit, m_96637_() || m_96638_());
                else { if (selected && viewSelection != null) setViewTarget(viewSelection); orbiting = true; } return true; } }
        return false;
    }
    /**
     * Each quad is tested as two triangles and the nearest opaque hit wins; null when nothing is
     * under the point.
     */
    private SkeletonDefinition pickBone(double x, double y) {
        float nearest = Float.POSITIVE_INFINITY; SkeletonDefinition hit = null;
        for (int n = 0; n < quads.size(); n++) { float[][] q = quads.get(n); ResourceLocation texture = quadTextures.get(n);
            float depth = Math.min(hitDepth(x, y, q[0], q[1], q[2], texture),
                    hitDepth(x, y, q[0], q[2], q[3], texture));
            if (depth < nearest) { nearest = depth; hit = quadBones.get(n); } }
        return hit;
    }
    private float hitDepth(double x, double y, float[] a, float[] b, float[] c, ResourceLocation texture) {
        // Twice the signed triangle area; degenerate triangles are skipped.
        double area = (b[1] - c[1]) * (a[0] - c[0]) + (c[0] - b[0]) * (a[1] - c[1]);
        if (Math.abs(area) < .001) return Float.POSITIVE_INFINITY;
        // Barycentric weights of the point; any negative weight means outside.
        double wa = ((b[1] - c[1]) * (x - c[0]) + (c[0] - b[0]) * (y - c[1])) / area,
                wb = ((c[1] - a[1]) * (x - c[0]) + (a[0] - c[0]) * (y - c[1])) / area,
                wc = 1 - wa - wb;
        if (wa < 0 || wb < 0 || wc < 0) return Float.POSITIVE_INFINITY;
        // Opacity masks are built once per texture with a texel counted solid at alpha 26 or
        // above, so clicks pass through transparent parts of the skin.
        if (texture != null) { boolean[][] mask = alphaMasks.computeIfAbsent(texture, key -> {
                Optional<Resource> resource = f_96541_.m_91098_().m_213713_(key);
                if (resource.isEmpty()) return new boolean[0][];
                try (InputStream stream = resource.get().m_215507_(); NativeImage image = NativeImage.m_85058_(stream)) {
                    boolean[][] pixels = new boolean[image.m_85084_()][image.m_84982_()];
                    for (int py = 0; py < pixels.length; py++) for (int px = 0; px < pixels[py].length; px++)
                        pixels[py][px] = (image.m_84985_(px, py) >>> 24) >= 26;
                    return pixels;
                } catch (IOException error) { return new boolean[0][]; }
            });
            // Texture coordinates are interpolated like depth and clamped into the mask; u 0.5 on
            // a 64-wide mask reads column 32.
            if (mask.length > 0) { int tx = Mth.m_14045_((int) ((wa * a[3] + wb * b[3] + wc * c[3]) * mask[0].length), 0, mask[0].length - 1),
                        ty = Mth.m_14045_((int) ((wa * a[4] + wb * b[4] + wc * c[4]) * mask.length), 0, mask.length - 1);
                if (!mask[ty][tx]) return Float.POSITIVE_INFINITY; } }
        // Depth interpolated at the point; pickBone keeps the smallest.
        return (float) (wa * a[2] + wb * b[2] + wc * c[2]);
    }
    private void scrubAt(double x) { scrub(timeAt(x)); }

    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Drag deltas are scaled into canvas units as well.
        x /= uiScale; y /= uiScale; dx /= uiScale; dy /= uiScale;
        if (dragButton >= 0 && button != dragButton) return false;
        // A pending press becomes a marquee once held 250 ms, or a scrub once moved more than 4
        // units.
        if (pendingTrackPress) { if (Util.m_137550_() - trackPressAt >= 250) {
                pendingTrackPress = false; selecting = true; selectionEndX = x; selectionEndY = y; }
            else if (Math.hypot(x - pendingTrackX, y - pendingTrackY) > 4) { pendingTrackPress = false;
                scrubbing = true; scrubAt(x); return true; } }
        // Splitters store ratios, clamped: left 0.14 to 0.33 and right 0.23 to 0.33 of the width,
        // timeline 0.25 to 0.7 of the height.
        if (divider != 0) { if (divider == 1) leftRatio = (float) Math.max(.14, Math.min(.33, x / f_96543_));
            else if (divider == 2) rightRatio = (float) Math.max(.23, Math.min(.33, 1 - x / f_96543_));
            else timelineRatio = (float) Math.max(.25, Math.min(.7, 1 - y / f_96544_));
            m_232761_(); return true; }
        // Time panning cannot scroll before tick 0.
        if (timePanning) { viewStart = Math.max(0, viewStart - dx / pixelsPerTick); return true; }
        // Event drags move in whole ticks and stay within 0 and the duration.
        if (dragEvent) { keyDragDelta = Math.max(-eventOriginalTick, Math.min(clip.duration() - eventOriginalTick,
                    Math.round(timeAt(x) - keyDragTick))); return true; }
        if (selecting) { selectionEndX = x; selectionEndY = y; return true; }
        // Key drags are clamped so the earliest key stays at or after 0 and the latest at or
        // before the duration; keys at 5 and 25 in a 30-tick clip can move from -5 to +5.
        if (dragKeys) { double min = selectedKeys.stream().mapToDouble(KeyRef::tick).min().orElse(0),
                max = selectedKeys.stream().mapToDouble(KeyRef::tick).max().orElse(0); keyDragDelta = Math.max(-min, Math.min(clip.duration() - max, timeAt(x) - keyDragTick));
            // Moving cancels the pending double click.
            if (keyDragDelta != 0) lastKeyClick = null; return true; }
        if (scrubbing) { scrubAt(x); return true; }
        if (panning) { focusX += dx; focusY += dy; return true; }
        // Orbit turns 0.35 degrees per unit, with yaw wrapped and pitch kept within plus or minus
        // 89.
        if (orbiting) { yaw = Mth.m_14177_(yaw + (float) dx * .35f); pitch = Mth.m_14036_(pitch + (float) dy * .35f, -89, 89); return true; }
        // Motion under 3 units from the press still counts as a click on clickBone.
        if (dragAxis >= 0) { if (clickBone != null) { if (Math.hypot(x - transformX, y - transformY) < 3) return true; clickBone = null; }
            float delta;
            if (dragV != null) { float angle = dragAngleAt(x, y), step = angle - dragAngle;
                // Step is wrapped into plus or minus pi so crossing the atan2 seam does not jump a
                // full turn: 179 to -179 degrees is +2, not -358.
                if (step > Math.PI) step -= (float) (Math.PI * 2); if (step < -Math.PI) step += (float) (Math.PI * 2);
                dragAngle = angle; delta = (float) Math.toDegrees(step) * dragSign;
                // Rotary drags on scale move 0.01 per degree and on offset 0.05 per degree.
                float factor = dragAxis >= 3 && dragAxis <= 5 ? .01f : dragAxis >= 6 && dragAxis <= 8 ? .05f : 1;
                delta *= factor; }
            else { delta = (float) ((dx * dragU[0] + dy * dragU[1]) / (dragU[0] * dragU[0] + dragU[1] * dragU[1])) * dragSign;
                if (dragAxis < 3) delta = (float) Math.toDegrees(delta); }
            if (delta == 0) return true;
            // m_96638_() makes the drag ten times finer.
            dragDelta += delta * (m_96638_() ? .1f : 1);
            // With m_96637_(), the total change snaps to 0.1 for scale, 0.5 for offset and 5
            // otherwise: a 12.3-degree drag gives 10.
            float snapStep = dragAxis >= 3 && dragAxis <= 5 ? .1f : dragAxis >= 6 && dragAxis <= 8 ? .5f : 5,
                    value = dragPose.value(dragAxis) + (m_96637_() ? Math.round(dragDelta / snapStep) * snapStep : dragDelta);
            if (value == pose.value(dragAxis)) return true;
            // Only the first change of a drag saves history, so the whole drag undoes at once.
            if (!dragChanged) { remember(); dragChanged = true; lastDial = -1; }
            applyPose(pose.with(dragAxis, value), 1 << dragAxis); activeChannel = dragAxis; poseEdited = true;
            clock.playing = false; status = "pose_hint"; refreshFields(); return true; }
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override public boolean m_6348_(double x, double y, int button) {
        x /= uiScale; y /= uiScale;
        if (dragButton >= 0 && button != dragButton) return false;
        // Releases of the drag button count as handled even when no widget takes them.
        boolean handled = dragButton >= 0;
        endDrag();
        return super.m_6348_(x, y, button) || handled;
    }

    private void endDrag() {
        // A changed gizmo drag is keyed on release when auto-key is on.
        if (dragAxis >= 0 && dragChanged && autoKey) storePose(1 << activeChannel);
        // A click through a gizmo on another bone selects it; with modifiers it toggles it, even
        // on the current bone.
        if (clickBone != null && (clickBone != bone || m_96637_() || m_96638_()))
            choose(clickBone, m_96637_() || m_96638_());
        if (dragKeys) moveKeys();
        // Event drags are applied once, at release.
        if (dragEvent && keyDragDelta != 0) { change(clip.event(event().at((int)(eventOriginalTick + keyDragDelta))));
            m_232761_(); }
        // A press released without motion scrubs to it, unless held 250 ms, which makes it an
        // empty marquee.
        if (pendingTrackPress && Util.m_137550_() - trackPressAt >= 250) { pendingTrackPress = false; selecting = true; }
        if (pendingTrackPress) scrubAt(pendingTrackX);
        // Marquee adds keys from rows whose center line lies inside it and whose tick x falls
        // between its sides.
        if (selecting) { List<Track> rows = tracks(); int start = timeline + 130;
            for (int n = trackScroll; n < rows.size(); n++) { int rowY = start + (n - trackScroll) * 16 + 8; if (rowY >= f_96544_ - 18) break;
                if (rowY < Math.min(selectionY, selectionEndY) || rowY > Math.max(selectionY, selectionEndY)) continue;
                for (KeyRef ref : rowKeys(rows.get(n))) if (timeX(ref.tick) >= Math.min(selectionX, selectionEndX)
                            && timeX(ref.tick) <= Math.max(selectionX, selectionEndX)) selectedKeys.add(ref); }
            focusKeySelection(); if (!selectedKeys.isEmpty()) inspectorSection = 3; m_232761_(); }
        finishDrag(); }

    /**
     * Runs endDrag, so a gizmo edit in progress is keyed with auto-key and the drag flags reset.
     */
    @Override public void m_7861_() { endDrag(); }
    @Override public boolean m_6050_(double x, double y, double amount) {
        x /= uiScale; y /= uiScale;
        // During a drag the wheel does nothing; the history menu scrolls one row per notch within
        // its entries.
        if (dragButton >= 0) return true; if (historyMenu) { historyScroll = Math.max(0, Math.min(Math.max(0, undo.size() + redo.size() - 8), historyScroll - (int) Math.signum(amount))); return true; }
        // A focused invalid field blocks wheel actions.
        if (!commitFields()) return true;
        // On the timeline, m_96637_() zooms around the cursor keeping its tick in place: 100 units
        // past the gutter at 10 per tick is 10 ticks in, one notch gives 12 per tick and viewStart
        // moves forward by 10 - 100/12, about 1.67. m_96638_() pans 30 units per notch; a plain
        // wheel scrolls two track rows.
        if (x < right && y > timeline) { if (x > left && m_96637_()) {
                double time = viewStart + (x - left - 12) / pixelsPerTick; pixelsPerTick = Math.max(.25, Math.min(80, pixelsPerTick * Math.pow(1.2, amount)));
                viewStart = Math.max(0, time - (x - left - 12) / pixelsPerTick); }
            else if (x > left && m_96638_()) viewStart = Math.max(0, viewStart - amount * 30 / pixelsPerTick);
            else trackScroll = Math.max(0, trackScroll - (int) Math.signum(amount) * 2); return true; }
        // Wheel over a channel field nudges it by 0.01 for scale, position and distribution and
        // 0.5 otherwise, a tenth as much with m_96638_(); each notch is its own undo step.
        for (int n = 0; n < fields.size(); n++) if (fields.get(n).m_5953_(x, y)) { int channel = fieldChannels.get(n);
            if (locked(bone) || clock.playing) return true; remember();
            float step = channel >= 3 && channel <= 5 || channel == 11 || channel == 12 ? .01f : .5f;
            float value = pose.value(channel) + (float) amount * step * (m_96638_() ? .1f : 1);
            // Position and distribution are clamped to their valid ranges.
            if (channel == 11) value = Math.max(0, Math.min(1, value)); if (channel == 12) value = Math.max(.01f, Math.min(1, value));
            applyPose(pose.with(channel, value), 1 << channel); activeChannel = channel; if (autoKey) storePose(1 << channel);
            refreshFields(); return true; }
        // Tree scrolls one row per notch.
        if (x < left && y < timeline) { treeScroll = Math.max(0, Math.min(SkeletonDefinition.values().length - 2, treeScroll - (int) Math.signum(amount)));
            m_232761_(); return true; }
        if (x >= right) return true;
        // Viewport zoom is 1.12 per notch between 0.15 and 8, and the pan is rescaled so the point
        // under the cursor stays put.
        if (x > left && x < right && y > 88 && y < timeline - 28) {
            int before = previewSize();
            zoom = Mth.m_14036_(zoom * (float) Math.pow(1.12, amount), .15f, 8);
            float ratio = previewSize() / (float) before; float cx = (left + right) / 2f, cy = timeline - 72;
            focusX = (float) (x - cx - (x - cx - focusX) * ratio); focusY = (float) (y - cy - (y - cy - focusY) * ratio); return true; }
        return super.m_6050_(x, y, amount);
    }
    /**
     * Hover also works in canvas units.
     */
    @Override public void m_94757_(double x, double y) { super.m_94757_(x / uiScale, y / uiScale); }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape during a drag cancels it, undoing a changed gizmo drag; other keys are ignored
        // until the drag ends.
        if (key == GLFW.GLFW_KEY_ESCAPE && dragButton >= 0) {
            if (dragAxis >= 0 && dragChanged) history(false);
            finishDrag(); return true; }
        if (dragButton >= 0) return true;
        if (key == GLFW.GLFW_KEY_ESCAPE && (historyMenu || eventMenu || keyMenu)) { keyMenu = eventMenu = historyMenu = false; return true; }
        // A focused edit box gets every key, so shortcuts do not fire while typing.
        if (m_7222_() instanceof EditBox field && field.m_93696_()) return field.m_7933_(key, scan, modifiers);
        // Shortcuts use the command key on macOS and control elsewhere.
        int command = Util.m_137581_() == Util.OS.OSX ? GLFW.GLFW_MOD_SUPER : GLFW.GLFW_MOD_CONTROL;
        if ((modifiers & command) != 0) { if (key == GLFW.GLFW_KEY_Z) { history((modifiers & GLFW.GLFW_MOD_SHIFT) != 0); return true; }
            if (key == GLFW.GLFW_KEY_Y) { history(true); return true; }
            // Copy takes the selected event when there is one, else the selected keys; copying
            // keys clears the copied event so paste chooses keys.
            if (key == GLFW.GLFW_KEY_C) { if (event() != null) copiedEvent = event(); else { copiedEvent = null; copyKeys(); } return true; }
            if (key == GLFW.GLFW_KEY_V) { if (copiedEvent != null) { PuppetAnimation.ScriptEvent e = copiedEvent;
                    // Pasted events get a new id and land at the rounded current tick.
                    PuppetAnimation.ScriptEvent copy = new PuppetAnimation.ScriptEvent(UUID.randomUUID(), (int) Math.round(tick), e.enabled(), e.policy(), e.label(), e.language(), e.scripts());
                    change(clip.event(copy)); selectedEvent = copy.id(); m_232761_(); } else pasteKeys(); return true; }
            // Selects every key in the current track rows, including expanded channel rows.
            if (key == GLFW.GLFW_KEY_A) { selectedKeys.clear(); for (Track row : tracks()) selectedKeys.addAll(rowKeys(row)); focusKeySelection(); m_232761_(); return true; }
            if (key == GLFW.GLFW_KEY_S) { send(PuppetPackets.SAVE); return true; } }
        if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) { if (event() != null) deleteEvent(); else deleteKeys(); return true; }
        // Arrow keys step one tick, clamped by scrub.
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) { scrub(tick + (key == GLFW.GLFW_KEY_LEFT ? -1 : 1)); return true; }
        if (key == GLFW.GLFW_KEY_SPACE) { if (clock.playing) clock.playing = false; else preview(); return true; }
        if (key == GLFW.GLFW_KEY_F) { focusSelection(); return true; }
        if (key == GLFW.GLFW_KEY_HOME) { fitView(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_7379_() {
        // Leaving with unsaved work, drafts or pending input asks for confirmation; declining
        // returns here.
        if (dirty || poseEdited || status.equals("input_pending") || status.equals("curve_invalid"))
            f_96541_.m_91152_(new ConfirmScreen(discard -> f_96541_.m_91152_(discard ? returnTo : this),
                    tr("discard"), tr("discard_detail")));
        else f_96541_.m_91152_(returnTo);
    }

    /**
     * One channel of a key: bone id, tick and channel; record equality lets selections compare and
     * dedupe them.
     */
    private record KeyRef(String bone, double tick, int channel) { }
    /**
     * Timeline row; channel -1 is a bone header showing all channels.
     */
    private record Track(SkeletonDefinition bone, int channel) { }
    /**
     * Copied or moved key with its bone id; ticks are relative when copied and absolute when
     * moved.
     */
    private record CopiedKey(String bone, Key key) { }
}
