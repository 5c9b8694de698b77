package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Stand-in for net.minecraft.server.level.ServerPlayer: only what quabetia calls. */
public class ServerPlayer extends Player {
    // the real one takes the server, a GameProfile and client information
    public ServerPlayer(ServerLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
