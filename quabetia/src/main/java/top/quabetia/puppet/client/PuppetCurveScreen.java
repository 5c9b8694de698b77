/*
 * Edits an animation Curve in one of three modes and hands the result, with an optional rotation
 * choice, to the apply callback. The modes are a preset list, a typed equation, or two control
 * points that can be dragged. m_7856_ builds the mode tabs and the widgets for curve.mode().
 * Picking a mode, a preset or a reset calls m_232761_, so the layout is built again from the
 * updated fields. Typed input goes through updateDraft, which reparses it and sets validInput.
 * Drags and arrow keys go through moveHandle, which writes the point boxes back under the
 * refreshing flag. Everything is laid out in a fixed virtual area that draw scales down to fit the
 * window.
 */
package top.quabetia.puppet.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

import top.quabetia.puppet.PuppetAnimation.Curve;
import top.quabetia.puppet.PuppetAnimation.CurveMode;
import top.quabetia.puppet.PuppetAnimation.Interpolation;

public final class PuppetCurveScreen extends Screen {
    /**
     * SIZE is the side of the square plot in virtual pixels; draw and the mouse handlers both use
     * it to map between pixels and the unit range 0..1.
     */
    private static final int TEXT = 0xFFE5EBEF, CYAN = 0xFF73CBD1, AMBER = 0xFFE5B766, SIZE = 280;
    private final Screen parent;
    private final BiConsumer<Curve, Boolean> apply;
    private final Component context, scope;
    /**
     * visualDraft keeps the last visual curve, so leaving the visual tab and coming back restores
     * its points.
     */
    private Curve curve, visualDraft;
    private Interpolation preset;
    /**
     * Holds the typed equation across rebuilds, because the EditBox is recreated each time m_7856_
     * runs.
     */
    private String equationDraft;
    private EditBox equationField;
    /**
     * Filled in the order X1, Y1, X2, Y2; updateDraft and moveHandle index the boxes by that
     * order.
     */
    private final List<EditBox> pointFields = new ArrayList<>();
    private int x, y, handle;
    /**
     * refreshing makes updateDraft return at once while moveHandle writes the boxes; validInput
     * gates finish.
     */
    private boolean dragging, refreshing, validInput = true, shortestRotation;
    /**
     * Stays null until the rotation button is pressed, so apply receives null if the user never
     * toggled it.
     */
    private Boolean rotationOverride;
    private float uiScale = 1.0F;

    public PuppetCurveScreen(Screen parent, Curve initial, boolean shortArc, Component context, Component scope,
            BiConsumer<Curve, Boolean> apply) {
        super(tr("curve_editor"));
        this.parent = parent;
        this.curve = initial;
        this.apply = apply;
        this.context = context;
        this.scope = scope;
        this.shortestRotation = shortArc;
        this.preset = initial.preset();
        this.equationDraft = initial.equation();
        // A curve that starts outside visual mode gets default points (0.42, 0, 0.58, 1), so the
        // visual tab always has something to show.
        this.visualDraft = initial.mode() == CurveMode.VISUAL ? initial : Curve.visual(0.42F, 0.0F, 0.58F, 1.0F);
    }
    private static Component tr(String key) { return Component.m_237115_("quabetia.puppet." + key); }

    @Override protected void m_7856_() {
        int actualWidth = this.f_96541_.m_91268_().m_85445_();
        int actualHeight = this.f_96541_.m_91268_().m_85446_();
        // Shrink so the fixed 760x540 layout fits; mouse input is divided by the same factor in the handlers below.
        this.uiScale = Math.min(1.0F, Math.min(actualWidth / 760.0F, actualHeight / 540.0F));
        // Example: in a 380x270 window, uiScale = min(1, 0.5, 0.5) = 0.5, giving a 760x540 virtual
        // area and x = (760 - 720) / 2 = 20.
        this.f_96543_ = (int) Math.ceil(actualWidth / this.uiScale);
        this.f_96544_ = (int) Math.ceil(actualHeight / this.uiScale);
        this.x = (this.f_96543_ - 720) / 2;
        this.y = (this.f_96544_ - 500) / 2;
        this.dragging = false;
        this.equationField = null;
        // Boxes are only re-added in the visual branch, so clearing keeps updateDraft and the tick
        // method from touching boxes from an earlier build.
        this.pointFields.clear();
        for (CurveMode mode : CurveMode.values()) {
            Button tab = m_142416_(Button.m_253074_(tr("curve_mode_" + mode.name().toLowerCase(Locale.ROOT)),
                            b -> switchMode(mode)).m_252987_(x + 20 + mode.ordinal() * 228, y + 88, 220, 20).m_253136_());
            tab.m_257544_(Tooltip.m_257550_(tr("curve_mode_help")));
        }
        int left = x + 380;
        switch (curve.mode()) {
            case PRESET -> {
                for (Interpolation value : Interpolation.values()) {
                    Component label = Component.m_237113_(value == preset ? "\u25cf " : "")
                            .m_7220_(tr("interpolation_" + value.name().toLowerCase(Locale.ROOT)));
                    m_142416_(Button.m_253074_(label, b -> {
                        preset = value;
                        curve = Curve.preset(value);
                        // Rebuilds so the dot marker moves to the chosen preset.
                        m_232761_();
                    }).m_252987_(left, y + 128 + value.ordinal() * 26, 300, 20).m_253136_());
                }
                validInput = true;
            }
            case EQUATION -> {
                equationField = new EditBox(this.f_96547_, left, y + 152, 300, 20, tr("curve_equation"));
                equationField.m_94199_(128);
                equationField.m_94144_(equationDraft);
                equationField.m_257544_(Tooltip.m_257550_(tr("curve_equation_help")));
                equationField.m_94151_(value -> { equationDraft = value; updateDraft(); });
                m_142416_(equationField);
                // Parses the restored draft right away, so validInput and the preview match the
                // text shown in the box.
                updateDraft();
            }
            case VISUAL -> {
                button(left, y + 128, 146, "curve_handle_1", () -> { handle = 0; m_7522_(null); });
                button(left + 154, y + 128, 146, "curve_handle_2", () -> { handle = 1; m_7522_(null); });
                float[] values = {visualDraft.x1(), visualDraft.y1(), visualDraft.x2(), visualDraft.y2()};
                for (int n = 0; n < 4; n++) {
                    EditBox field = new EditBox(this.f_96547_, left + 24 + (n % 2) * 154, y + 166 + (n / 2) * 32, 122, 20,
                            Component.m_237113_(new String[]{"X1", "Y1", "X2", "Y2"}[n]));
                    field.m_94199_(12);
                    // Float.toString output reads back through Float.parseFloat in updateDraft.
                    field.m_94144_(Float.toString(values[n]));
                    pointFields.add(field); m_142416_(field);
                    field.m_94151_(value -> updateDraft());
                }
                button(left, y + 300, 300, "curve_reset", () -> {
                    // The rebuild refills the four boxes from the reset visualDraft.
                    curve = visualDraft = Curve.visual(0.42F, 0.0F, 0.58F, 1.0F); m_232761_();
                });
                validInput = true;
            }
        }
        Button rotation = m_142416_(Button.m_253074_(
                tr(shortestRotation ? "short_arc" : "long_arc"), b -> {
                    shortestRotation = !shortestRotation;
                    // Records an explicit choice that finish passes on.
                    rotationOverride = shortestRotation;
                    b.m_93666_(tr(shortestRotation ? "short_arc" : "long_arc"));
                }).m_252987_(left, y + 334, 300, 20).m_253136_());
        rotation.m_257544_(Tooltip.m_257550_(tr("curve_rotation_help")));
        button(left, y + 462, 146, "curve_apply", this::finish);
        button(left + 154, y + 462, 146, "curve_cancel", this::m_7379_);
    }

    private void switchMode(CurveMode mode) {
        if (mode == curve.mode()) return;
        curve = switch (mode) {
            case PRESET -> Curve.preset(preset);
            // "t" only selects the mode here: the rebuild's updateDraft call then replaces this
            // curve with the parsed equationDraft.
            case EQUATION -> Curve.equation("t");
            case VISUAL -> visualDraft;
        };
        m_232761_();
    }

    private void updateDraft() {
        // Skips reparsing while moveHandle writes the boxes itself.
        if (refreshing) return;
        try {
            curve = switch (curve.mode()) {
                case PRESET -> curve;
                case EQUATION -> Curve.equation(equationDraft);
                // Reads the four boxes in X1, Y1, X2, Y2 order.
                case VISUAL -> Curve.visual(Float.parseFloat(pointFields.get(0).m_94155_()), Float.parseFloat(pointFields.get(1).m_94155_()),
                        Float.parseFloat(pointFields.get(2).m_94155_()), Float.parseFloat(pointFields.get(3).m_94155_()));
            };
            if (curve.mode() == CurveMode.VISUAL) visualDraft = curve;
            validInput = true;
        } catch (IllegalArgumentException error) {
            validInput = false;
        }
    }

    private void finish() {
        // Both the apply button and Enter come here, so neither does anything while the input is
        // invalid.
        if (!validInput) return;
        this.f_96541_.m_91152_(parent); apply.accept(curve, rotationOverride);
    }

    private void button(int left, int top, int width, String key, Runnable action) {
        m_142416_(Button.m_253074_(tr(key), b -> action.run()).m_252987_(left, top, width, 20).m_253136_());
    }

    @Override public void m_86600_() {
        if (equationField != null) equationField.m_94120_();
        pointFields.forEach(EditBox::m_94120_);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Converts to virtual coordinates to match the scaled pose used in draw.
        int virtualMouseX = (int) (mouseX / uiScale), virtualMouseY = (int) (mouseY / uiScale);
        graphics.m_286007_(() -> draw(graphics, virtualMouseX, virtualMouseY, partialTick));
    }

    private void draw(GuiGraphics g, int mx, int my, float partial) {
        // The push here and the pop at the end must stay paired around everything drawn, including
        // the widgets drawn by super.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(uiScale, uiScale, 1.0F);
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF222C33);
        g.m_280509_(x, y, x + 720, y + 500, 0xFF303D46);
        g.m_280614_(this.f_96547_, this.f_96539_, x + 20, y + 16, TEXT, false);
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(context.getString(), 680), x + 20, y + 38, CYAN, false);
        g.m_280554_(this.f_96547_, scope, x + 20, y + 56, 680, AMBER);
        // The plot origin (t = 0, value = 0) is the bottom-left corner, at (x + 40, y + 408).
        int left = x + 40, top = y + 128, bottom = top + SIZE;
        g.m_280509_(left, top, left + SIZE + 1, bottom + 1, 0xFF18232A);
        for (int n = 0; n <= 4; n++) {
            // Grid lines every 70 virtual pixels, at quarters of the unit range.
            int offset = n * SIZE / 4;
            g.m_280509_(left + offset, top, left + offset + 1, bottom + 1, 0xFF3B4B56);
            g.m_280509_(left, top + offset, left + SIZE + 1, top + offset + 1, 0xFF3B4B56);
        }
        // Diagonal for a linear curve, as a reference.
        line(g, left, bottom, left + SIZE, top, 0xFF50616C);
        if (curve.mode() == CurveMode.VISUAL) {
            // Example: x1 = 0.42 maps to left + round(117.6) = left + 118; y is flipped because
            // screen y grows downward.
            int ax = left + Math.round(curve.x1() * SIZE), ay = bottom - Math.round(curve.y1() * SIZE);
            int bx = left + Math.round(curve.x2() * SIZE), by = bottom - Math.round(curve.y2() * SIZE);
            line(g, left, bottom, ax, ay, AMBER); line(g, left + SIZE, top, bx, by, CYAN);
            g.m_280509_(ax - 5, ay - 5, ax + 6, ay + 6, AMBER); g.m_280509_(bx - 5, by - 5, bx + 6, by + 6, CYAN);
            // Outlines whichever point the arrow keys and a drag will move.
            int hx = handle == 0 ? ax : bx, hy = handle == 0 ? ay : by;
            g.m_280637_(hx - 8, hy - 8, 17, 17, TEXT);
            g.m_280056_(f_96547_, "1", ax + 10, ay - 4, AMBER, false); g.m_280056_(f_96547_, "2", bx + 10, by - 4, CYAN, false);
            String[] labels = {"X1", "Y1", "X2", "Y2"};
            for (int n = 0; n < 4; n++) g.m_280056_(f_96547_, labels[n], x + 380 + (n % 2) * 154, y + 172 + (n / 2) * 32,
                    n < 2 ? AMBER : CYAN, false);
            g.m_280554_(f_96547_, tr("curve_keyboard_help"), x + 380, y + 236, 300, TEXT);
        } else if (curve.mode() == CurveMode.EQUATION) {
            g.m_280614_(f_96547_, tr("curve_equation"), x + 380, y + 132, CYAN, false);
            g.m_280554_(f_96547_, tr("curve_equation_help"), x + 380, y + 188, 300, TEXT);
        }
        // The polyline starts at (0, 0) rather than at curve.apply(0).
        int previousX = left, previousY = bottom;
        for (int n = 1; n <= SIZE; n++) {
            int nextX = left + n;
            // One sample per pixel column (n = 140 samples t = 0.5); the last column is forced to
            // 1 and all values are clamped, so the trace stays inside the box.
            int nextY = bottom - Math.round(Mth.m_14036_(n == SIZE ? 1.0F : curve.apply((float) n / SIZE), 0.0F, 1.0F) * SIZE);
            line(g, previousX, previousY, nextX, nextY, TEXT);
            previousX = nextX; previousY = nextY;
        }
        g.m_280056_(f_96547_, "0", left - 12, bottom - 4, TEXT, false);
        g.m_280056_(f_96547_, "1", left - 12, top - 4, TEXT, false);
        g.m_280056_(f_96547_, "0", left - 2, bottom + 8, TEXT, false);
        g.m_280056_(f_96547_, "1", left + SIZE - 3, bottom + 8, TEXT, false);
        g.m_280653_(f_96547_, tr("curve_time"), left + 140, bottom + 24, CYAN);
        g.m_280614_(f_96547_, tr("curve_value"), left, top - 14, CYAN, false);
        g.m_280554_(f_96547_, tr("curve_outgoing_help"), x + 20, y + 462, 328, 0xFF9FAFB9);
        g.m_280554_(f_96547_, tr(validInput ? "curve_local_draft"
                : curve.mode() == CurveMode.EQUATION ? "curve_invalid" : "curve_points_invalid"), x + 380, y + 376,
                300, validInput ? 0xFF9FAFB9 : AMBER);
        g.m_280509_(x + 20 + curve.mode().ordinal() * 228, y + 109, x + 240 + curve.mode().ordinal() * 228, y + 111, CYAN);
        // Widgets are drawn inside the scaled pose, so they line up with the virtual mouse
        // coordinates.
        super.m_88315_(g, mx, my, partial);
        g.m_280168_().m_85849_();
    }

    private static void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis so no pixel gaps appear; (0,0) to (3,1) gives 4 pixels, and
        // equal endpoints give one pixel.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int n = 0; n <= steps; n++) {
            float t = steps == 0 ? 0.0F : (float) n / steps;
            int px = Math.round(x1 + (x2 - x1) * t), py = Math.round(y1 + (y2 - y1) * t);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private void moveHandle(float px, float py) {
        // Clamping here also pins a drag that leaves the plot to its edge.
        px = Mth.m_14036_(px, 0.0F, 1.0F); py = Mth.m_14036_(py, 0.0F, 1.0F);
        // Handle 1's x is capped at x2 and handle 2's x is floored at x1, so x1 never exceeds x2.
        curve = visualDraft = handle == 0 ? Curve.visual(Math.min(px, curve.x2()), py, curve.x2(), curve.y2())
                : Curve.visual(curve.x1(), curve.y1(), Math.max(px, curve.x1()), py);
        validInput = true;
        // Any listener fired by the writes below hits the refreshing check in updateDraft instead
        // of reparsing the rounded text.
        refreshing = true;
        float[] values = {curve.x1(), curve.y1(), curve.x2(), curve.y2()};
        // Locale.ROOT gives a '.' decimal point, which Float.parseFloat expects.
        for (int n = 0; n < pointFields.size(); n++) pointFields.get(n).m_94144_(String.format(Locale.ROOT, "%.4f", values[n]));
        refreshing = false;
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        mx /= uiScale; my /= uiScale;
        if (button == 0 && curve.mode() == CurveMode.VISUAL) {
            // Converts to unit plot coordinates, with py flipped so up is larger.
            double px = (mx - x - 40.0D) / SIZE, py = 1.0D - (my - y - 128.0D) / SIZE;
            double a = Math.hypot(px - curve.x1(), py - curve.y1()), b = Math.hypot(px - curve.x2(), py - curve.y2());
            // A press within 16 virtual pixels of a point grabs the nearer one; on an exact tie
            // the current handle stays selected.
            if (Math.min(a, b) * SIZE <= 16.0D) {
                if (a != b) handle = a < b ? 0 : 1;
                dragging = true;
                m_7522_(null);
                return true;
            }
            // A press elsewhere inside the plot moves the selected handle there and starts a drag.
            if (px >= 0.0D && px <= 1.0D && py >= 0.0D && py <= 1.0D) {
                dragging = true;
                m_7522_(null);
                moveHandle((float) px, (float) py); return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            // Coordinates are not clamped here; moveHandle does that.
            moveHandle((float) ((mx / uiScale - x - 40.0D) / SIZE),
                    (float) (1.0D - (my / uiScale - y - 128.0D) / SIZE));
            return true;
        }
        return super.m_7979_(mx / uiScale, my / uiScale, button, dx / uiScale, dy / uiScale);
    }

    @Override public boolean m_6348_(double mx, double my, int button) {
        // Releasing ends the drag and is consumed, so widgets do not get this release.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.m_6348_(mx / uiScale, my / uiScale, button);
    }

    @Override public void m_94757_(double mx, double my) { super.m_94757_(mx / uiScale, my / uiScale); }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) { m_7379_(); return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { finish(); return true; }
        // A focused box takes every key except Tab; Escape and Enter are handled above it.
        if (m_7222_() instanceof EditBox field && (field.m_93696_() && key != GLFW.GLFW_KEY_TAB))
            return field.m_7933_(key, scan, modifiers);
        // GLFW numbers the arrows consecutively from RIGHT to UP, so this range covers exactly the
        // four arrow keys.
        if (curve.mode() == CurveMode.VISUAL && key >= GLFW.GLFW_KEY_RIGHT && key <= GLFW.GLFW_KEY_UP) {
            // Shift moves by 0.001 instead of 0.01.
            float step = ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0) ? 0.001F : 0.01F;
            float px = handle == 0 ? curve.x1() : curve.x2(), py = handle == 0 ? curve.y1() : curve.y2();
            moveHandle(px + (key == GLFW.GLFW_KEY_RIGHT ? step : key == GLFW.GLFW_KEY_LEFT ? -step : 0),
                    py + (key == GLFW.GLFW_KEY_UP ? step : key == GLFW.GLFW_KEY_DOWN ? -step : 0));
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Closing returns to the parent without calling apply, discarding edits.
     */
    @Override public void m_7379_() { this.f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
