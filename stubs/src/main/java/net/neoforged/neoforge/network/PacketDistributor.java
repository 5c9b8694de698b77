package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import top.quabetia.stubs.Game;
import top.quabetia.stubs.Network;

/** Stand-in for net.neoforged.neoforge.network.PacketDistributor: the one player sees every entity. */
public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(payload);
        for (CustomPacketPayload more : payloads) Network.toServer(more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toClient(player, payload);
        for (CustomPacketPayload more : payloads) Network.toClient(player, more);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        // Unlike NeoForge, which sends to every player tracking the entity, this stub sends only
        // to the single game player, and skips it when that player is the entity itself.
        if (entity != Game.get().player) sendToPlayer(Game.get().player, payload, payloads);
    }
}
