/*
 * Only the first eight quests, sorted by category title and then id, get buttons, so any later
 * quest cannot be picked here, unlike CustomNPCs, which lists categories and their quests in
 * scroll lists.
 */
package noppes.npcs.client.gui.select;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The quests as buttons 100+ ("> " marks the current one); a click chooses one and closes; Cancel (66) chooses none.
/** Stand-in for noppes.npcs.client.gui.select.GuiQuestSelection: only what quabetia calls. */
public class GuiQuestSelection extends GuiNPCInterface {
    public Quest selectedQuest;
    private final int current;
    private final List<Quest> quests = new ArrayList<>();

    public GuiQuestSelection(int questId) {
        current = questId;
    }

    @Override
    public void init() {
        super.init();
        quests.clear();
        quests.addAll(QuestController.instance.quests.values());
        quests.sort(Comparator.comparing((Quest q) -> q.category.title).thenComparingInt(q -> q.id));
        for (int i = 0; i < quests.size() && i < 8; i++) {
            Quest q = quests.get(i);
            addButton(new GuiButtonNop(this, 100 + i, guiLeft + 4, guiTop + 4 + i * 22, 192, 20,
                    (q.id == current ? "> " : "") + q.category.title + " / " + q.title));
        }
        addButton(new GuiButtonNop(this, 66, guiLeft + 4, guiTop + 198, 192, 20, "gui.cancel"));
    }

    // drawn clipped to its window, as CustomNPCs' scroll list clips its rows
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.enableScissor(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight);
        super.render(g, mouseX, mouseY, partial);
        g.disableScissor();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id >= 100) selectedQuest = quests.get(button.id - 100);
        onClose();
    }
}
