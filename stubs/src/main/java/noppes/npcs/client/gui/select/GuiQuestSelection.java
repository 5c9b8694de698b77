package noppes.npcs.client.gui.select;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

// The quests (category / title) as buttons 100+, eight a page (the wheel pages); a click chooses one and closes,
// Cancel (66) closes choosing none.
/** Stand-in for noppes.npcs.client.gui.select.GuiQuestSelection: only what quabetia calls. */
public class GuiQuestSelection extends GuiNPCInterface {
    private static final int PAGE = 8;

    public Quest selectedQuest;
    private final int current;
    private final List<Quest> quests = new ArrayList<>();
    private int scroll;

    /** The selection, marking the quest with this id (-1: none) as the current one. */
    public GuiQuestSelection(int questId) {
        current = questId;
        imageWidth = 220;
        imageHeight = 226;
    }

    @Override
    public void init() {
        super.init();
        quests.clear();
        quests.addAll(QuestController.instance.quests.values());
        quests.sort(Comparator.comparing((Quest q) -> q.category.title).thenComparingInt(q -> q.id));
        scroll = Math.max(0, Math.min(scroll, quests.size() - PAGE));
        addLabel("quest.quests", guiLeft + 8, guiTop + 6);
        for (int i = scroll; i < quests.size() && i < scroll + PAGE; i++) {
            Quest quest = quests.get(i);
            GuiButtonNop entry = new GuiButtonNop(this, 100 + i, guiLeft + 8, guiTop + 18 + (i - scroll) * 22, 204, 20,
                    (quest.id == current ? "> " : "") + quest.category.title + " / " + quest.title);
            addButton(entry);
        }
        addButton(new GuiButtonNop(this, 66, guiLeft + 8, guiTop + imageHeight - 26, 204, 20, "gui.cancel"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id >= 100 && button.id - 100 < quests.size()) selectedQuest = quests.get(button.id - 100);
        close();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll -= (int) Math.signum(scrollY) * PAGE;
        init();
        return true;
    }
}
