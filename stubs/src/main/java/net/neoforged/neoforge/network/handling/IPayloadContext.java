package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext: only what quabetia calls. */
public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);
}
