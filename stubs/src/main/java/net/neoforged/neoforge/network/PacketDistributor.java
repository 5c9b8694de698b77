package net.neoforged.neoforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import top.quabetia.stubs.Network;

/** Stand-in for net.neoforged.neoforge.network.PacketDistributor: only what quabetia calls. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(payload);
        for (CustomPacketPayload more : payloads) {
            Network.toServer(more);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        Network.toClient(player, payload);
        for (CustomPacketPayload more : payloads) {
            Network.toClient(player, more);
        }
    }

    /** The players who see the entity, not the entity itself: here the one player, unless it is the entity. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : Network.players()) {
            if (player != entity) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : Network.players()) {
            sendToPlayer(player, payload, payloads);
        }
    }
}
