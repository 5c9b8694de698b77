/*
 * init builds one button per entry in data, disabling the open faction's button, and shows the
 * edit fields only when faction.id is at least 0; choosing a faction saves the open one, then
 * loads the chosen one through setGuiData. save stores a copy in FactionController and clears
 * data, so the next init reloads every name from the controller.
 */
package noppes.npcs.client.gui.global;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The faction list (buttons 100+), the chosen faction's name (field 0), default/friendly/neutral points (2, 3, 4).
/** Stand-in for noppes.npcs.client.gui.global.GuiNPCManageFactions: only what quabetia calls. */
public class GuiNPCManageFactions extends GuiNPCInterface {
    private Faction faction = new Faction();
    private Map<String, Integer> data = new LinkedHashMap<>();
    private final List<Integer> listed = new ArrayList<>();

    public GuiNPCManageFactions(EntityNPCInterface npc) {
        super(npc);
        imageWidth = 420;
        imageHeight = 200;
    }

    @Override
    public void init() {
        super.init();
        if (data.isEmpty()) FactionController.instance.factions.values().forEach(f -> data.put(f.name, f.id));
        listed.clear();
        data.forEach((name, id) -> {
            addButton(new GuiButtonNop(this, 100 + listed.size(), guiLeft + 220, guiTop + 4 + listed.size() * 22, 143, 20, name));
            getButton(100 + listed.size()).active = id != faction.id;
            listed.add(id);
        });
        if (faction.id >= 0) {
            addLabel("gui.name", guiLeft + 8, guiTop + 9);
            addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 4, 136, 20, faction.name));
            addLabel("ID " + faction.id, guiLeft + 180, guiTop + 9);
            String[] labels = {"faction.defaultpoints", "faction.friendlypoints", "faction.neutralpoints"};
            int[] values = {faction.defaultPoints, faction.friendlyPoints, faction.neutralPoints};
            for (int i = 0; i < 3; i++) {
                addLabel(labels[i], guiLeft + 8, guiTop + 99 + i * 24);
                addTextField(new GuiTextFieldNop(2 + i, this, guiLeft + 110, guiTop + 94 + i * 24, 50, 20, "" + values[i]));
            }
        }
    }

    // the server's answer to SPacketFactionsGet: the factions' names and ids
    public void setData(Map<String, Integer> data) {
        this.data = new LinkedHashMap<>(data);
        init();
    }

    public void setGuiData(CompoundTag compound) {
        GuiTextFieldNop.unfocus();
        faction = new Faction();
        faction.readNBT(compound);
        if (minecraft != null) init();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id >= 100) {
            save();
            setGuiData(FactionController.instance.getFaction(listed.get(button.id - 100)).writeNBT(new CompoundTag()));
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 0 && !field.getValue().isBlank()) faction.name = field.getValue();
        else if (field.id == 2) faction.defaultPoints = field.getInteger();
        else if (field.id == 3) faction.friendlyPoints = field.getInteger();
        else if (field.id == 4) faction.neutralPoints = field.getInteger();
    }

    // the faction goes to the server, which keeps and writes it
    @Override
    public void save() {
        if (faction.id < 0) return;
        Faction saved = new Faction();
        saved.readNBT(faction.writeNBT(new CompoundTag()));
        FactionController.instance.factions.put(saved.id, saved);
        FactionController.instance.saveFactions();
        data.clear();
    }
}
