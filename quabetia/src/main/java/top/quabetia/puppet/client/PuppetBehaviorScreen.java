/*
 * Edits how one behavior slot of a puppet plays its clip. Slot buttons on the left switch the
 * slot; text boxes hold priority, transition, speed, projectile anchor, attack gaps, bone list and
 * attack markers; five buttons cycle mask, interruptible, repeat, end mode and next slot. The
 * cycle values live in fields set by load(), while the boxes are filled when the layout is built.
 * apply() parses everything, checks it by writing and reading a draft state through PuppetNbt, and
 * only then stores the binding locally and in the parent workbench. The layout uses a virtual size
 * scaled down for small windows, and mouse input is divided by the same factor.
 */
package top.quabetia.puppet.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import top.quabetia.puppet.PuppetAnimation;
import top.quabetia.puppet.PuppetBehaviors;
import top.quabetia.puppet.PuppetNbt;
import top.quabetia.puppet.PuppetState;

public final class PuppetBehaviorScreen extends Screen {
	private final PuppetWorkbench parent;
	private PuppetAnimation.Clip clip;
	/**
	 * Local copy of the bindings per slot; changes reach the parent through replaceBinding or
	 * replaceBindings.
	 */
	private final EnumMap<PuppetBehaviors.Slot, PuppetBehaviors.Binding> bindings = new EnumMap<>(PuppetBehaviors.Slot.class);
	private PuppetBehaviors.Slot slot = PuppetBehaviors.Slot.PROJECTILE;
	/**
	 * Pending values of the cycle buttons for the current slot; set by load() and changed by the
	 * buttons until apply() stores them.
	 */
	private PuppetBehaviors.Mask mask;
	private PuppetBehaviors.End end;
	private PuppetBehaviors.Slot next = PuppetBehaviors.Slot.IDLE;
	private boolean interruptible;
	private boolean repeat;
	private EditBox priority;
	private EditBox transition;
	private EditBox rate;
	private EditBox bones;
	private EditBox anchor;
	private EditBox minGap;
	private EditBox maxGap;
	private EditBox markers;
	/**
	 * status is a translation key suffix shown below the form; detail, when not empty, is shown as
	 * plain text instead.
	 */
	private String status = "behavior_hint";
	private String detail = "";
	private int x;
	private int y;
	/**
	 * Factor between window pixels and layout units, never above 1.
	 */
	private float uiScale = 1;

	public PuppetBehaviorScreen(
		PuppetWorkbench parent,
		PuppetAnimation.Clip clip,
		Map<PuppetBehaviors.Slot, PuppetBehaviors.Binding> bindings
	) {
		this(parent, clip, bindings, null);
	}

	public PuppetBehaviorScreen(
		PuppetWorkbench parent,
		PuppetAnimation.Clip clip,
		Map<PuppetBehaviors.Slot, PuppetBehaviors.Binding> bindings,
		PuppetBehaviors.Slot selected
	) {
		super(tr("behaviors"));
		this.parent = parent;
		this.clip = clip;
		this.bindings.putAll(bindings);
		if (selected != null) slot = selected;
		load();
	}

	private static Component tr(String key) {
		return Component.m_237115_("quabetia.puppet." + key);
	}

	private void load() {
		// A slot with no binding falls back to PuppetBehaviors.defaults for the current clip.
		var b = bindings.getOrDefault(slot, PuppetBehaviors.defaults(slot, clip));
		mask = b.mask();
		end = b.end();
		next = b.next();
		interruptible = b.interruptible();
		repeat = b.repeat();
	}

	@Override protected void m_7856_() {
		int actualWidth = f_96541_.m_91268_().m_85445_();
		int actualHeight = f_96541_.m_91268_().m_85446_();
		// The form is laid out for 640 by 380 units and shrinks only below that: a 480 by 380
		// window gives a scale of 0.75, a layout width of ceil(480 / 0.75) = 640 and x = max(6,
		// (640 - 620) / 2) = 10, while larger windows keep a scale of 1.
		uiScale = Math.min(1f, Math.min(actualWidth / 640f, actualHeight / 380f));
		f_96543_ = (int) Math.ceil(actualWidth / uiScale);
		f_96544_ = (int) Math.ceil(actualHeight / uiScale);
		x = Math.max(6, (f_96543_ - 620) / 2);
		y = Math.max(8, (f_96544_ - 358) / 2);
		int row = 0;
		for (var target : PuppetBehaviors.Slot.values()) {
			// Sprint slots are hidden when sprint is unavailable, and row advances only for shown
			// slots, so the list has no gaps.
			if (target.sprint() && !PuppetBehaviors.sprintAvailable()) continue;
			button(x, y + 28 + row++ * 22, 130, "slot_" + target.name().toLowerCase(Locale.ROOT), () -> {
				slot = target;
				// An unbound slot gets defaults built on a new untitled clip rather than on the
				// clip shown before.
				clip = bindings.getOrDefault(slot, PuppetBehaviors.defaults(slot, new PuppetAnimation.Clip(
					tr("untitled").getString(), 30, Map.of(), false, true
				))).clip();
				load();
				m_232761_();
			});
		}
		var b = bindings.getOrDefault(slot, PuppetBehaviors.defaults(slot, clip));
		priority = input(x + 260, y + 55, 62, Integer.toString(b.priority()), "priority");
		transition = input(x + 260, y + 81, 62, Integer.toString(b.transition()), "transition");
		rate = input(x + 260, y + 107, 62, Float.toString(b.rate()), "speed");
		anchor = input(x + 260, y + 133, 62, Integer.toString(clip.projectileAnchor()), "anchor");
		// Gaps are stored in ticks and shown in seconds at 20 ticks per second, so 30 ticks shows
		// as 1.5.
		minGap = input(x + 260, y + 159, 62, Float.toString(clip.minAttackGap() / 20f), "min_gap");
		maxGap = input(x + 260, y + 185, 62, Float.toString(clip.maxAttackGap() / 20f), "max_gap");
		button(x + 338, y + 55, 270, "mask_" + mask.name().toLowerCase(Locale.ROOT), () -> {
			// Steps to the next mask and wraps to the first after the last one.
			mask = PuppetBehaviors.Mask.values()[(mask.ordinal() + 1) % PuppetBehaviors.Mask.values().length];
			relabel();
		});
		button(x + 338, y + 81, 270, interruptible ? "interrupt_yes" : "interrupt_no", () -> {
			interruptible = !interruptible;
			relabel();
		});
		button(x + 338, y + 107, 270, repeat ? "repeat_yes" : "repeat_no", () -> {
			repeat = !repeat;
			relabel();
		});
		button(x + 338, y + 133, 270, "end_" + end.name().toLowerCase(Locale.ROOT), () -> {
			end = PuppetBehaviors.End.values()[(end.ordinal() + 1) % PuppetBehaviors.End.values().length];
			relabel();
		});
		button(x + 338, y + 159, 270, "slot_" + next.name().toLowerCase(Locale.ROOT), () -> {
			// The do-while always moves at least one step and keeps stepping past sprint slots
			// when sprint is unavailable.
			do next = PuppetBehaviors.Slot.values()[(next.ordinal() + 1) % PuppetBehaviors.Slot.values().length]; while (
				next.sprint() && !PuppetBehaviors.sprintAvailable()
			);
			relabel();
		});
		bones = input(x + 338, y + 208, 270, "", "custom_bones");
		// input() sets a 12-character limit, so the limit is raised to 512 before the comma-joined
		// list is written.
		bones.m_94199_(512);
		bones.m_94144_(String.join(",", b.bones()));
		markers = input(x + 150, y + 254, 458, "", "attack_markers");
		markers.m_94199_(512);
		// Markers are written as ticks, with ! after those that are not interruptible, for example
		// 10,25!, the same form apply() parses.
		markers.m_94144_(clip.markers().stream()
			.map(m -> m.tick() + (m.interruptible() ? "" : "!"))
			.collect(Collectors.joining(",")));
		button(x + 150, y + 282, 148, "bind_current", this::apply);
		// Opens the workbench on this slot's behavior and switches back to it.
		button(x + 304, y + 282, 148, "edit_bound", () -> {
			parent.editBehavior(slot);
			f_96541_.m_91152_(parent);
		});
		// Removes only this slot's binding and sends the whole remaining map to the parent.
		button(x + 458, y + 282, 150, "unbind", () -> {
			bindings.remove(slot);
			parent.replaceBindings(bindings);
			status = "settings_applied";
			detail = "";
		});
		button(x, y + 282, 130, "back", this::m_7379_);
	}

	private void relabel() {
		// Picks the buttons in the x + 338 column in widget order; these are the five cycle
		// buttons in creation order, which must match the order of labels below, and the bones box
		// in the same column is dropped because it is not a Button.
		var controls = m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
			.filter(w -> w.m_252754_() == x + 338).toList();
		String[] labels = {
			"mask_" + mask.name().toLowerCase(Locale.ROOT),
			interruptible ? "interrupt_yes" : "interrupt_no",
			repeat ? "repeat_yes" : "repeat_no",
			"end_" + end.name().toLowerCase(Locale.ROOT),
			"slot_" + next.name().toLowerCase(Locale.ROOT)
		};
		for (int n = 0; n < controls.size(); n++) controls.get(n).m_93666_(tr(labels[n]));
	}

	private EditBox input(int x, int y, int width, String value, String key) {
		var box = new EditBox(f_96547_, x, y, width, 19, tr(key));
		box.m_94199_(12);
		box.m_94144_(value);
		m_142416_(box);
		return box;
	}

	private void button(int x, int y, int width, String key, Runnable action) {
		m_142416_(Button.m_253074_(tr(key), b -> action.run()).m_252987_(x, y, width, 19).m_253136_());
	}

	private void apply() {
		try {
			var list = new ArrayList<PuppetBehaviors.Marker>();
			String text = markers.m_94155_().trim();
			if (!text.isEmpty()) {
				for (String value : text.split(",")) {
					// An entry without ! is interruptible: 10 gives tick 10 with cancel true, and
					// 25! gives tick 25 with cancel false. A non-number, such as the empty entry
					// in 10,,20, throws NumberFormatException, a subclass of
					// IllegalArgumentException, and lands in the catch below.
					boolean cancel = !value.trim().endsWith("!");
					int tick = Integer.parseInt(value.trim().replace("!", ""));
					int order = list.size();
					// A marker keeps the id of the clip's marker at the same position; entries
					// past the old count get a random UUID.
					UUID id = order < clip.markers().size() ? clip.markers().get(order).id() : UUID.randomUUID();
					list.add(new PuppetBehaviors.Marker(id, tick, order, cancel));
				}
			}
			// Seconds are converted back to ticks and rounded, so 1.5 becomes 30.
			var resource = clip.behavior(
				list,
				Integer.parseInt(anchor.m_94155_()),
				Math.round(Float.parseFloat(minGap.m_94155_()) * 20),
				Math.round(Float.parseFloat(maxGap.m_94155_()) * 20)
			);
			// A blank box means no custom bones; otherwise names are trimmed and Set.copyOf
			// collapses duplicates, so "a, b,a" gives a and b.
			var selected = bones.m_94155_().isBlank()
				? Set.<String>of()
				: Set.copyOf(Arrays.stream(bones.m_94155_().split(",")).map(String::trim).toList());
			var binding = new PuppetBehaviors.Binding(
				resource, Integer.parseInt(priority.m_94155_()), interruptible, repeat,
				Integer.parseInt(transition.m_94155_()), mask, selected, Float.parseFloat(rate.m_94155_()),
				end, next
			);
			// Round-trip through NBT so invalid settings are rejected before binding.
			var draft = new PuppetState();
			draft.clip = resource;
			draft.behaviors.bindings.put(slot, binding);
			PuppetNbt.read(PuppetNbt.write(draft));
			// Reached only if the round trip did not throw, so a rejected draft leaves clip,
			// bindings and the parent unchanged.
			clip = resource;
			bindings.put(slot, binding);
			parent.replaceBinding(slot, binding);
			status = "settings_applied";
			detail = "";
		} catch (IllegalArgumentException ex) {
			// Shows the exception message as detail when it has one, and the invalid key
			// otherwise.
			status = "invalid";
			detail = Objects.requireNonNullElse(ex.getMessage(), "");
		}
	}

	@Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
		// Mouse position is converted to layout units before the widgets see it.
		mouseX = (int) (mouseX / uiScale);
		mouseY = (int) (mouseY / uiScale);
		g.m_280168_().m_85836_();
		g.m_280168_().m_85841_(uiScale, uiScale, 1);
		g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF303638);
		g.m_280509_(x + 140, y + 26, x + 615, y + 278, 0xFF42494D);
		g.m_280614_(f_96547_, f_96539_, x, y, 0xFFF0F0E4, false);
		g.m_280614_(f_96547_, Component.m_237115_("quabetia.puppet.slot_" + slot.name().toLowerCase(Locale.ROOT))
			.m_130946_(" · " + clip.name()), x + 150, y + 32, 0xFF68BFC2, false);
		String[] labels = {"priority", "transition", "speed", "anchor", "min_gap", "max_gap"};
		// Labels sit 26 units apart, the same spacing as the six input boxes that start at y + 55.
		for (int n = 0; n < labels.length; n++) g.m_280614_(f_96547_, tr(labels[n]), x + 150, y + 60 + n * 26, 0xFFF0F0E4, false);
		g.m_280614_(f_96547_, tr("custom_bones"), x + 338, y + 194, 0xFFF0F0E4, false);
		g.m_280614_(f_96547_, tr("attack_markers"), x + 150, y + 238, 0xFFF0F0E4, false);
		g.m_280554_(f_96547_, detail.isEmpty() ? tr(status) : Component.m_237113_(detail), x, y + 310, 610, 0xFFE6B65C);
		super.m_88315_(g, mouseX, mouseY, partial);
		g.m_280168_().m_85849_();
	}

	@Override public boolean m_6375_(double x, double y, int button) {
		// Each pointer event is divided by uiScale so hits line up with the scaled drawing; drag
		// deltas are scaled the same way.
		return super.m_6375_(x / uiScale, y / uiScale, button);
	}

	@Override public boolean m_6348_(double x, double y, int button) {
		return super.m_6348_(x / uiScale, y / uiScale, button);
	}

	@Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
		return super.m_7979_(x / uiScale, y / uiScale, button, dx / uiScale, dy / uiScale);
	}

	@Override public boolean m_6050_(double x, double y, double amount) {
		return super.m_6050_(x / uiScale, y / uiScale, amount);
	}

	@Override public void m_86600_() {
		for (var field : new EditBox[] {priority, transition, rate, bones, anchor, minGap, maxGap, markers}) field.m_94120_();
	}

	@Override public void m_7379_() {
		// Returns to the workbench; the back button calls this too.
		f_96541_.m_91152_(parent);
	}

	@Override public boolean m_7043_() {
		return false;
	}
}
