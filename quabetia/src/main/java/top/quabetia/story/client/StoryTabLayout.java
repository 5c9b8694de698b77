/*
 * Computes a tab strip's scroll offset, always clamped to 0..(total width − available). `reveal`
 * moves the offset as little as needed to show one tab fully. For example, widths 50, 60, 70 in a
 * space of 100 with index 2 give an offset of 80.
 */
package top.quabetia.story.client;

import java.util.List;

/** Scroll offset geometry for the tab strip. */
final class StoryTabLayout {
	static int total(List<Integer> widths) { return widths.stream().mapToInt(Integer::intValue).sum(); }
	static int clamp(List<Integer> widths, int available, int offset) { return Math.max(0, Math.min(offset, Math.max(0, total(widths) - available))); }
	static int reveal(List<Integer> widths, int available, int offset, int index) {
		offset = clamp(widths, available, offset); if (index < 0 || index >= widths.size()) return offset;
		int start = 0; for (int i = 0; i < index; i++) start += widths.get(i); int end = start + widths.get(index);
		if (start < offset) offset = start; else if (end > offset + available) offset = end - available;
		return clamp(widths, available, offset);
	}
	private StoryTabLayout() {}
}
