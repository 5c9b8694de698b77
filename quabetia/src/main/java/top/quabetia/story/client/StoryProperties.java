/*
 * Lays out and draws a scrolling side panel of wrapped text lines and buttons for the selected
 * graph edge or node, inside a fixed screen rectangle. `rebuild` discards the old buttons and lays
 * everything out again from a running `y` cursor shifted up by `scroll`. `render` draws only what
 * overlaps the rectangle. `click` and `focusableWidgets` likewise ignore the hidden parts.
 * `scroll` changes the offset and rebuilds.
 */
package top.quabetia.story.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import top.quabetia.story.StoryDraft;
import top.quabetia.story.StoryGraph;
import top.quabetia.story.StoryReference;

/** Context-aware actions for the selected node or relation. */
final class StoryProperties {
	/**
	 * The panel spans x 720..884 and y 170..460, a visible height of 290.
	 */
	private static final int X = 720, Y = 170, W = 164, BOTTOM = 460;
	private final StoryWorkbench owner;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private final List<Line> lines = new ArrayList<>();
	/**
	 * `total` is the full content height and `y` is the layout cursor used only during `rebuild`.
	 */
	private int scroll, total, y;
	private record Line(int y, String text, int color) {}

	StoryProperties(StoryWorkbench owner) { this.owner = owner; }
	private String tr(String key, Object... args) { return StoryWorkbench.tr("quabetia.story." + key, args); }

	void rebuild() {
		// Old buttons are removed from the owner before new ones are added. Starting at Y - scroll
		// moves all content up by the scroll offset.
		widgets.forEach(owner::removePropertyWidget); widgets.clear(); lines.clear(); y = Y - scroll;
		StoryDraft draft = owner.currentDraft();
		if (draft == null) { note(tr("pick_node")); total = 0; return; }
		StoryGraph.Edge edge = owner.currentEdge();
		// A selected edge takes precedence over the node view.
		if (edge != null) {
			heading(StoryWorkbench.tr(edge.relation().key())); note(owner.resourceTitle(edge.from())); note("→ " + owner.resourceTitle(edge.to()));
			StoryReference ref = new StoryReference(edge.relation(), edge.slot(), edge.to().quest());
			action(tr("open_target"), () -> owner.jumpTo(edge.to()), false);
			action(tr("replace_target"), () -> owner.chooseReference(ref), true);
			action(tr(edge.relation() == StoryGraph.Relation.JUMP ? "remove_jump" : "remove_link"), () -> owner.clearReference(ref), true);
		} else {
			action(tr(owner.resourceView() ? "locate_in_graph" : "view.edit"), owner.resourceView() ? owner::showRelatedGraph : () -> owner.jumpTo(owner.activeKey()), false);
			action(tr("connect"), owner::connect, true);
			heading(tr("outgoing") + " (" + owner.outgoing().size() + ")"); links(owner.outgoing(), true);
			heading(tr("incoming") + " (" + owner.incoming().size() + ")"); links(owner.incoming(), false);
		}
		// `total` is measured from the unscrolled top, so content ending at y 600 with scroll 0
		// gives 430, which allows a maximum scroll of 140. If the content shrank below the current
		// scroll, the scroll is clamped and the panel rebuilt once more. `total` does not depend
		// on scroll, so that second pass does not clamp again.
		total = Math.max(0, y + scroll - Y); int maximum = Math.max(0, total - (BOTTOM - Y));
		if (scroll > maximum) { scroll = maximum; rebuild(); }
	}
	private void links(List<StoryGraph.Edge> edges, boolean outgoing) {
		if (edges.isEmpty()) note(tr("no_links"));
		for (StoryGraph.Edge edge : edges) {
			// Slots are shown one-based, and a negative slot shows no bracket.
			String slot = edge.slot() < 0 ? "" : " [" + (edge.slot() + 1) + "]";
			note(StoryWorkbench.tr(edge.relation().key()) + slot);
			StoryGraph.Key key = outgoing ? edge.to() : edge.from(); action(owner.resourceTitle(key), () -> owner.jumpTo(key), false);
		}
	}
	private void heading(String text) { y += 8; lines.add(new Line(y, text, 0xFF303638)); y += 18; }
	private void note(String text) {
		// Text wraps to the panel width at 12 units per line, with a 4-unit gap after the note.
		for (FormattedText part : owner.uiFont().getSplitter().splitLines(text, W, Style.EMPTY)) { lines.add(new Line(y, part.getString(), 0xFF555555)); y += 12; }
		y += 4;
	}
	private void action(String label, Runnable run, boolean mutation) {
		// Mutating actions are disabled while editing is locked. Each button takes 20 units plus a
		// 6-unit gap.
		Button button = owner.propertyButton(X, y, W, 20, label, run); button.active = !mutation || !owner.editLocked(); widgets.add(button); y += 26;
	}
	void render(GuiGraphics g, int mx, int my, float partial) {
		owner.clipUi(g, X - 2, Y, X + W + 2, BOTTOM);
		// Lines draw only when their top is inside the panel. Widgets draw when any part overlaps
		// it, and the scissor clips the rest.
		for (Line line : lines) if (line.y >= Y && line.y < BOTTOM) g.drawString(owner.uiFont(), line.text, X, line.y, line.color, false);
		for (AbstractWidget widget : widgets) if (widget.getY() + widget.getHeight() > Y && widget.getY() < BOTTOM) widget.render(g, mx, my, partial);
		g.disableScissor(); int track = BOTTOM - Y;
		// The thumb length scales with the visible share, so a total of 580 gives 290×290/580 =
		// 145, never below 16. Its position maps scroll 0..total-track onto the free track, with
		// `Math.max(1, …)` guarding the division.
		if (total > track) { int thumb = Math.max(16, track * track / total), pos = Y + (track - thumb) * scroll / Math.max(1, total - track);
			g.fill(X + W + 2, Y, X + W + 4, BOTTOM, 0xFF8A8A8A); g.fill(X + W + 2, pos, X + W + 4, pos + thumb, 0xFF404040); }
	}
	boolean click(double mx, double my, int button) {
		if (mx < X || mx >= X + W || my < Y || my >= BOTTOM) return false;
		// A click counts only on the visible part of an active widget.
		for (AbstractWidget widget : widgets) if (widget.active && my >= Math.max(Y, widget.getY()) && my < Math.min(BOTTOM, widget.getY() + widget.getHeight())
				&& widget.mouseClicked(mx, my, button)) { owner.focusPropertyWidget(widget); return true; }
		return false;
	}
	/**
	 * Each wheel unit moves 30 units, with positive amounts scrolling up. The result is clamped to
	 * 0..total-track.
	 */
	void scroll(double amount) { scroll = Math.max(0, Math.min(Math.max(0, total - (BOTTOM - Y)), scroll - (int) (amount * 30))); rebuild(); }
	/**
	 * No rebuild happens here, so the new offset applies at the next `rebuild`.
	 */
	void resetScroll() { scroll = 0; }
	List<AbstractWidget> focusableWidgets() { return widgets.stream().filter(w -> w.active && w.visible && w.getY() >= Y && w.getY() + w.getHeight() <= BOTTOM).toList(); }
}
