package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in for net.minecraft.client.player.LocalPlayer: only what quabetia calls. */
public class LocalPlayer extends Player {
    // the real one takes the Minecraft instance and the connection
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
