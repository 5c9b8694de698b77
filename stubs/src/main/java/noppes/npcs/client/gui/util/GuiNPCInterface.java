package noppes.npcs.client.gui.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

/** Stand-in for noppes.npcs.client.gui.util.GuiNPCInterface: only what quabetia calls. */
public class GuiNPCInterface extends GuiBasic {
    public EntityNPCInterface npc;
    public Player player = Minecraft.getInstance().player;

    public GuiNPCInterface() {
    }

    public GuiNPCInterface(EntityNPCInterface npc) {
        this.npc = npc;
    }
}
