/*
 * Edits one animation clip's name, duration and speed, imports and exports it as a JSON or SNBT
 * file under the game directory's quabetia/animations folder, copies the source skeleton's track
 * under another skeleton id, and can swap in an example clip. Every change builds a new Clip and
 * passes it to parent.replaceClip, so the workbench always holds the current clip. The layout
 * works in virtual coordinates divided by uiScale; rendering scales the pose back up and every
 * mouse handler divides incoming coordinates, so hit tests line up. status holds a translation key
 * suffix shown at the bottom unless detail carries an exception message.
 */
package top.quabetia.puppet.client;

import com.google.gson.JsonParseException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;

import noppes.npcs.CustomEntities;

import top.quabetia.puppet.PuppetAnimation;
import top.quabetia.puppet.PuppetBehaviors;
import top.quabetia.puppet.PuppetNbt;
import top.quabetia.puppet.PuppetState;
import top.quabetia.puppet.SkeletonDefinition;

public final class PuppetResourceScreen extends Screen {
    private final PuppetWorkbench parent;
    private PuppetAnimation.Clip clip;
    private final SkeletonDefinition source;
    private SkeletonDefinition target;
    private EditBox name;
    private EditBox duration;
    private EditBox speed;
    private EditBox file;
    private String status = "resource_hint";
    private String detail = "";
    private int x;
    private int y;
    private float uiScale = 1;

    public PuppetResourceScreen(PuppetWorkbench parent, PuppetAnimation.Clip clip, SkeletonDefinition source) {
        super(tr("resources")); this.parent = parent; this.clip = clip; this.source = source; target = source;
    }
    private static Component tr(String key) { return Component.m_237115_("quabetia.puppet." + key); }

    @Override
    protected void m_7856_() {
        // Shrink the layout so the whole panel fits into small windows
        int actualWidth = f_96541_.m_91268_().m_85445_();
        int actualHeight = f_96541_.m_91268_().m_85446_();
        // Scale only shrinks, never enlarges: a 680x510 window gives min(1, 2, 1.5) = 1, while
        // 255x340 gives 0.75.
        uiScale = Math.min(1, Math.min(actualWidth / 340f, actualHeight / 340f));
        // Virtual size is the real size divided by the scale, rounded up; at 0.75, 255x340 becomes
        // 340x454, so the 300-wide panel still fits.
        f_96543_ = (int)Math.ceil(actualWidth / uiScale); f_96544_ = (int)Math.ceil(actualHeight / uiScale);
        // Centres the 300-wide panel, and keeps its top at least 26 from the edge on short
        // screens.
        x = f_96543_ / 2 - 150; y = Math.max(26, f_96544_ / 2 - 146);
        // Name, duration and speed are refilled from the current clip each time the widgets are
        // built, so a rebuild after import or the example shows the new values.
        name = input(y + 24, clip.name(), 80, "name");
        duration = input(y + 51, Integer.toString(clip.duration()), 5, "duration");
        speed = input(y + 78, Float.toString(clip.speed()), 6, "speed");
        button(x, y + 108, 145, "apply_settings", this::apply);
        button(x + 155, y + 108, 145, "duplicate_clip", () -> {
            // Cutting the name to 74 characters keeps it plus " copy" at 79, inside the name box's
            // 80-character limit, before apply validates and stores it.
            name.m_94144_((clip.name().length() > 74 ? clip.name().substring(0, 74) : clip.name()) + " copy"); apply();
        });
        // The file name is carried over from the previous box, so a rebuild keeps what the user
        // typed.
        file = input(y + 143, file == null ? "animation.json" : file.m_94155_(), 100, "file_name");
        button(x, y + 171, 145, "import_clip", () -> transfer(true));
        button(x + 155, y + 171, 145, "export_clip", () -> transfer(false));
        button(x, y + 198, 300, "open_folder", () -> {
            try { Files.createDirectories(folder()); Util.m_137581_().m_137644_(folder().toFile()); }
            catch (IOException ex) { status = "resource_error"; detail = Objects.requireNonNullElse(ex.getMessage(), ""); }
        });
        m_142416_(Button.m_253074_(tr(target.id), button -> {
            // Steps through the skeleton definitions in declaration order and wraps from the last
            // back to the first.
            target = SkeletonDefinition.values()[(target.ordinal() + 1) % SkeletonDefinition.values().length];
            button.m_93666_(tr(target.id));
        }).m_252987_(x, y + 225, 145, 20).m_253136_());
        button(x + 155, y + 225, 145, "copy_track", () -> {
            // Copies the track map so the existing clip's map is left unchanged; put replaces any
            // track already stored under the target id with the source skeleton's keys.
            LinkedHashMap<String, List<PuppetAnimation.Key>> tracks = new LinkedHashMap<>(clip.tracks()); tracks.put(target.id, clip.keys(source.id));
            clip = new PuppetAnimation.Clip(clip.name(), clip.duration(), tracks, clip.loop(), clip.hold(), clip.speed(), clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap()); parent.replaceClip(clip); status = "track_copied";
        });
        button(x, y + 252, 145, "example", () -> { clip = PuppetAnimation.example(); parent.replaceClip(clip); m_232761_(); } );
        button(x + 155, y + 252, 145, "back", this::m_7379_);
    }
    private EditBox input(int top, String value, int length, String key) {
        var box = new EditBox(f_96547_, x + 117, top, 183, 20, tr(key)); box.m_94199_(length); box.m_94144_(value); m_142416_(box); return box;
    }
    private void button(int left, int top, int width, String key, Runnable action) { m_142416_(Button.m_253074_(tr(key), button -> action.run()).m_252987_(left, top, width, 20).m_253136_()); }
    private Path folder() { return f_96541_.f_91069_.toPath().resolve("quabetia/animations"); }
    private void apply() {
        int ticks; float rate;
        try { ticks = Integer.parseInt(duration.m_94155_()); rate = Float.parseFloat(speed.m_94155_()); }
        catch (NumberFormatException ex) { status = "invalid"; return; }
        // Finds the latest tick used by any key (rounded up), event, marker or the projectile
        // anchor; a key at 39.2 gives 40, so a duration of 35 is rejected.
        int last = (int)Math.ceil(clip.tracks().values().stream().flatMap(Collection::stream).mapToDouble(PuppetAnimation.Key::tick).max().orElse(0));
        last = Math.max(last, clip.events().stream().mapToInt(PuppetAnimation.ScriptEvent::tick).max().orElse(0));
        last = Math.max(last, Math.max(clip.projectileAnchor(), clip.markers().stream().mapToInt(PuppetBehaviors.Marker::tick).max().orElse(0)));
        // With no content, last is 0 and the duration must still be at least 1; the speed must be
        // finite and within 0.05 to 20.
        if (name.m_94155_().isBlank() || ticks < Math.max(1, last) || ticks > 72_000 || !Float.isFinite(rate) || rate < .05f || rate > 20) { status = "invalid"; return; }
        clip = new PuppetAnimation.Clip(name.m_94155_(), ticks, clip.tracks(), clip.loop(), clip.hold(), rate, clip.events(), clip.markers(), clip.projectileAnchor(), clip.minAttackGap(), clip.maxAttackGap());
        parent.replaceClip(clip); status = "settings_applied";
    }
    private void transfer(boolean importing) {
        String filename = file.m_94155_();
        // Allows only letters, digits, underscore, dot, space and hyphen, with a .json or .snbt
        // ending; without path separators the name resolves directly inside the folder.
        if (!filename.matches("[\\p{L}\\p{N}_. -]+\\.(json|snbt)")) { status = "invalid"; return; }
        Path path = folder().resolve(filename);
        // Alex-model NPCs are read and written with the "alex" model string, all others with
        // "standard".
        String model = parent.npc.m_6095_() == CustomEntities.entityNpcAlex ? "alex" : "standard";
        // Cleared up front so a previous error message no longer hides the new status.
        detail = "";
        try {
            Files.createDirectories(folder());
            if (importing) {
                // The size is checked before reading; a missing file throws here and is reported
                // as resource_error with its message.
                if (Files.size(path) > 2_097_152L) { status = "invalid"; return; }
                clip = filename.endsWith(".json") ? PuppetNbt.readResource(Files.readString(path), model) : PuppetNbt.read(TagParser.m_129359_(Files.readString(path))).clip; parent.replaceClip(clip); m_232761_(); status = "imported";
            } else {
                // SNBT export goes through a fresh PuppetState holding only this clip, since
                // PuppetNbt.write takes a state.
                var resource = new PuppetState(); resource.clip = clip;
                // CREATE_NEW refuses to overwrite an existing file.
                Files.writeString(path, filename.endsWith(".json") ? PuppetNbt.writeResource(clip, model) : PuppetNbt.write(resource).toString(), StandardOpenOption.CREATE_NEW); status = "exported";
            }
        } catch (FileAlreadyExistsException ex) { status = "file_exists"; }
        catch (IOException | CommandSyntaxException | IllegalArgumentException | JsonParseException ex) { status = "resource_error"; detail = Objects.requireNonNullElse(ex.getMessage(), ""); }
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The mouse position is converted to virtual coordinates before the widgets draw, so hover
        // highlighting matches the scaled layout.
        mx = (int)(mx / uiScale);
        my = (int)(my / uiScale);
        // The scale is pushed here and popped after the widgets draw, so it applies to everything
        // drawn by this screen.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(uiScale, uiScale, 1);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF303638);
        g.m_280614_(f_96547_, f_96539_, x, y, 0xFFF0F0E4, false);
        String[] labels = { "name", "duration", "speed", "file_name" }; int[] tops = { 24, 51, 78, 143 };
        for (int n = 0; n < labels.length; ++n) g.m_280614_(f_96547_, tr(labels[n]), x, y + tops[n] + 6, 0xFFF0F0E4, false);
        // The status line sits below the last row but is clamped above the bottom edge, wrapping
        // at 460 or the remaining width, whichever is smaller.
        g.m_280554_(f_96547_, detail.isEmpty() ? tr(status) : Component.m_237113_(detail), x, Math.min(f_96544_ - 28, y + 279), Math.min(f_96543_ - x - 8, 460), 0xFFE6B65C);
        super.m_88315_(g, mx, my, partial);
        g.m_280168_().m_85849_();
    }
    /**
     * Each mouse handler divides by uiScale, as render does, so clicks, releases, drags and
     * scrolls reach widgets in virtual coordinates.
     */
    @Override public boolean m_6375_(double mx, double my, int button) { return super.m_6375_(mx / uiScale, my / uiScale, button); }
    @Override public boolean m_6348_(double mx, double my, int button) { return super.m_6348_(mx / uiScale, my / uiScale, button); }
    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return super.m_7979_(mx / uiScale, my / uiScale, button, dx / uiScale, dy / uiScale); }
    @Override public boolean m_6050_(double mx, double my, double amount) { return super.m_6050_(mx / uiScale, my / uiScale, amount); }
    /**
     * Closing returns to the workbench instead of leaving the GUI.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
