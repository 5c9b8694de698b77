/*
 * Subclasses of the CNPC dialog and quest edit screens that edit the dialog or quest held inside a
 * `StoryDraft`. They report each edit to the owning `StoryWorkbench`. After a native button,
 * selection or sub-screen close, each runs the native handler and then calls `owner.changed()`
 * followed by `owner.refreshProperties()`. Closing routes through `save` to
 * `owner.nativeClosed()`.
 */
package top.quabetia.story.client;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.global.GuiDialogEdit;
import noppes.npcs.client.gui.global.GuiQuestEdit;
import noppes.npcs.client.gui.global.SubGuiNpcDialogOption;
import noppes.npcs.client.gui.select.GuiQuestSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import top.quabetia.story.StoryDraft;
import top.quabetia.story.StoryGraph;
import top.quabetia.story.StoryReference;

/** Composed native CNPC editors sharing the same StoryDraft object. */
final class NativeStoryEditors {
	static final class DialogEditor extends GuiDialogEdit {
		final StoryDraft draft;
		final StoryWorkbench owner;
		DialogEditor(StoryDraft draft, StoryWorkbench owner) {
			super(draft.dialog); this.draft = draft; this.owner = owner; drawDefaultBackground = false;
		}
		/**
		 * `save` overrides the superclass without calling it, so all it does is drop text-field
		 * focus.
		 */
		public void save() { GuiTextFieldNop.unfocus(); }
		public void close() { save(); owner.nativeClosed(); }
		public void onClose() { close(); }
		@Override public void buttonEvent(GuiButtonNop button) {
			GuiTextFieldNop.unfocus();
			// Button 8 drops the recorded HOOK reference (slot -1) before the native handler runs.
			if (button.id == 8) owner.forgetReference(new StoryReference(StoryGraph.Relation.HOOK, -1, true));
			super.buttonEvent(button); owner.changed(); owner.refreshProperties();
		}
		@Override public void setSubGui(Screen screen) {
			// Any sub-screen that is a `GuiNPCInterface` receives the owner's npc before it opens.
			if (screen instanceof GuiNPCInterface gui) gui.npc = owner.npc;
			super.setSubGui(screen);
		}
		void option(int slot) {
			// The option is created empty when its slot has none, and its slot field is set to
			// match the map key. The workbench selects that slot before the option editor opens.
			DialogOption option = draft.dialog.options.computeIfAbsent(slot, k -> new DialogOption()); option.slot = slot;
			owner.selectSlot(slot); setSubGui(new SubGuiNpcDialogOption(option));
		}
		@Override public void subGuiClosed(Screen subgui) {
			// The HOOK reference is dropped only when a quest was actually chosen in the selection
			// screen.
			if (subgui instanceof GuiQuestSelection selected && selected.selectedQuest != null) owner.forgetReference(new StoryReference(StoryGraph.Relation.HOOK, -1, true));
			super.subGuiClosed(subgui); owner.changed(); owner.refreshProperties();
		}
	}
	static final class QuestEditor extends GuiQuestEdit {
		final StoryDraft draft;
		final StoryWorkbench owner;
		QuestEditor(StoryDraft draft, StoryWorkbench owner) {
			super(draft.quest); this.draft = draft; this.owner = owner; npc = owner.npc; drawDefaultBackground = false;
		}
		public void save() { GuiTextFieldNop.unfocus(); }
		public void close() { save(); owner.nativeClosed(); }
		public void onClose() { close(); }
		@Override public void buttonEvent(GuiButtonNop button) {
			GuiTextFieldNop.unfocus();
			if (button.id == 6) draft.rememberType(); // Restored after the native handler runs.
			if (button.id == 12) owner.forgetReference(new StoryReference(StoryGraph.Relation.NEXT, -1, true));
			// Buttons 5 and 7 have the owner prepare its container before the native handler runs.
			if (button.id == 5 || button.id == 7) owner.prepareContainer();
			super.buttonEvent(button); if (button.id == 6) draft.restoreType(); owner.changed(); owner.refreshProperties();
		}
		@Override public void selected(int id, String name) {
			// The NEXT reference is forgotten before the native selection stores the new one.
			owner.forgetReference(new StoryReference(StoryGraph.Relation.NEXT, -1, true)); super.selected(id, name);
			owner.changed(); owner.refreshProperties();
		}
		@Override public void subGuiClosed(Screen subgui) { super.subGuiClosed(subgui); owner.changed(); owner.refreshProperties(); }
	}
	/** Dispatch a native button by id. */
	static void action(GuiBasic gui, int id) { gui.buttonEvent(gui.getButton(id)); }
	private NativeStoryEditors() {}
}
