package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext: only what quabetia calls. */
public interface IPayloadContext {
    /** The receiving side's player: the ServerPlayer on the server, the LocalPlayer on the client. */
    Player player();

    /** Runs the task on the receiving side's next tick. */
    void enqueueWork(Runnable task);
}
