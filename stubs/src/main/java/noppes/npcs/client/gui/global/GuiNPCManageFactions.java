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
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketFactionsGet;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The faction list (buttons 100+, at the right), add (0) and remove (1), and the chosen faction's name (field 0),
// colour (1), default/friendly/neutral points (2, 3, 4), hidden (button 2) and attacked by mobs (button 3).
/** Stand-in for noppes.npcs.client.gui.global.GuiNPCManageFactions: only what quabetia calls. */
public class GuiNPCManageFactions extends GuiNPCInterface {
    private static final String[] NO_YES = {"gui.no", "gui.yes"};

    private Faction faction = new Faction();
    private Map<String, Integer> data = new LinkedHashMap<>();
    private final List<Integer> listed = new ArrayList<>();

    public GuiNPCManageFactions(EntityNPCInterface npc) {
        super(npc);
        imageWidth = 420;
        imageHeight = 200;
    }

    /** Mixin target. */
    @Override
    public void init() {
        super.init();
        if (data.isEmpty()) Packets.sendServer(new SPacketFactionsGet());
        addButton(new GuiButtonNop(this, 0, guiLeft + 368, guiTop + 8, 45, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 368, guiTop + 32, 45, 20, "gui.remove"));
        getButton(1).active = faction.id >= 0;
        listed.clear();
        data.forEach((name, id) -> {
            if (listed.size() >= 9) return;
            GuiButtonNop entry = new GuiButtonNop(this, 100 + listed.size(), guiLeft + 220, guiTop + 4 + listed.size() * 22, 143, 20, name);
            entry.active = id != faction.id;
            addButton(entry);
            listed.add(id);
        });
        if (faction.id >= 0) {
            addLabel("gui.name", guiLeft + 8, guiTop + 9);
            addTextField(new GuiTextFieldNop(0, this, guiLeft + 40, guiTop + 4, 136, 20, faction.name));
            getTextField(0).setMaxLength(20);
            addLabel("ID " + faction.id, guiLeft + 180, guiTop + 9);
            addLabel("gui.color", guiLeft + 8, guiTop + 31);
            addTextField(new GuiTextFieldNop(1, this, guiLeft + 40, guiTop + 26, 60, 20, String.format("%06X", faction.color)));
            addLabel("faction.hidden", guiLeft + 8, guiTop + 53);
            addButton(new GuiButtonNop(this, 2, guiLeft + 110, guiTop + 48, 50, 20, NO_YES, faction.hideFaction ? 1 : 0));
            addLabel("faction.attacked", guiLeft + 8, guiTop + 75);
            addButton(new GuiButtonNop(this, 3, guiLeft + 110, guiTop + 70, 50, 20, NO_YES, faction.getsAttacked ? 1 : 0));
            addLabel("faction.defaultpoints", guiLeft + 8, guiTop + 99);
            addTextField(new GuiTextFieldNop(2, this, guiLeft + 110, guiTop + 94, 50, 20, Integer.toString(faction.defaultPoints)));
            addLabel("faction.friendlypoints", guiLeft + 8, guiTop + 123);
            addTextField(new GuiTextFieldNop(3, this, guiLeft + 110, guiTop + 118, 50, 20, Integer.toString(faction.friendlyPoints)));
            addLabel("faction.neutralpoints", guiLeft + 8, guiTop + 147);
            addTextField(new GuiTextFieldNop(4, this, guiLeft + 110, guiTop + 142, 50, 20, Integer.toString(faction.neutralPoints)));
        }
    }

    /** The factions' names and ids (the server's answer to SPacketFactionsGet). */
    public void setData(Map<String, Integer> data) {
        this.data = new LinkedHashMap<>(data);
        if (minecraft != null) init();
    }

    /** The chosen faction's data (the server's answer when one is picked in the list). */
    public void setGuiData(CompoundTag compound) {
        faction = new Faction();
        faction.readNBT(compound);
        if (minecraft != null) init();
    }

    /** Mixin target. */
    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            save();
            Faction added = new Faction();
            added.name = "New";
            while (data.containsKey(added.name)) added.name += "_";
            FactionController.instance.saveFaction(added);
            Packets.sendServer(new SPacketFactionsGet());
            setGuiData(added.writeNBT(new CompoundTag()));
        } else if (button.id == 1 && faction.id >= 0) {
            FactionController.instance.removeFaction(faction.id);
            faction = new Faction();
            Packets.sendServer(new SPacketFactionsGet());
            init();
        } else if (button.id == 2) {
            faction.hideFaction = button.getValue() == 1;
        } else if (button.id == 3) {
            faction.getsAttacked = button.getValue() == 1;
        } else if (button.id >= 100) {
            save();
            Faction chosen = button.id - 100 < listed.size() ? FactionController.instance.getFaction(listed.get(button.id - 100)) : null;
            if (chosen != null) setGuiData(chosen.writeNBT(new CompoundTag()));
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 0 && !field.getValue().isBlank()) {
            Integer other = data.get(field.getValue());
            if (other == null || other == faction.id) faction.name = field.getValue();
            else field.setValue(faction.name);
        } else if (field.id == 1) {
            try {
                faction.color = Integer.parseInt(field.getValue().trim(), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                field.setValue(String.format("%06X", faction.color));
            }
        } else if (field.id == 2) {
            faction.defaultPoints = field.getInteger();
        } else if (field.id == 3) {
            faction.friendlyPoints = field.getInteger();
        } else if (field.id == 4) {
            faction.neutralPoints = field.getInteger();
        }
    }

    /** Mixin target: the chosen faction goes to the server, which keeps and writes it. */
    @Override
    public void save() {
        if (faction.id < 0) return;
        Faction saved = new Faction();
        saved.readNBT(faction.writeNBT(new CompoundTag()));
        FactionController.instance.saveFaction(saved);
        Map<String, Integer> renamed = new LinkedHashMap<>();
        data.forEach((name, id) -> renamed.put(id == faction.id ? faction.name : name, id));
        data = renamed;
    }
}
