/*
 * Carries the faction screen traffic between client and server. The client sends Request to open
 * the view and Save to store edits; the server answers both with a Snapshot built by reply, and on
 * the client that data goes to the NetworkHandler.factionSnapshot hook. Server work runs inside
 * enqueueWork. Editing needs the wand in the main hand plus the global faction permission, and a
 * save is applied only after validate has passed the whole payload.
 */
package top.quabetia.faction;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerFactionData;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketSyncUpdate;

import top.quabetia.network.NetworkHandler;

public final class FactionPackets {
    public static void register(PayloadRegistrar registrar) {
        // Request and Save travel from client to server, and Snapshot travels from server to
        // client.
        registrar.playToServer(Request.TYPE, Request.STREAM_CODEC, Request::handle);
        registrar.playToServer(Save.TYPE, Save.STREAM_CODEC, Save::handle);
        registrar.playToClient(Snapshot.TYPE, Snapshot.STREAM_CODEC, Snapshot::handle);
    }

    public record Request(boolean edit) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "quabetia", "faction_request"));
        public static final StreamCodec<FriendlyByteBuf, Request> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeBoolean(packet.edit), buf -> new Request(buf.readBoolean()));

        @Override
        public Type<Request> type() {
            return TYPE;
        }

        public static void handle(Request request, IPayloadContext context) {
            // enqueueWork runs the body on the main game thread, where faction and player data are
            // read.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // Edit mode needs both the client's request and canEdit, so a player without
                    // the wand who asks for edit gets the normal view, with no error and saved
                    // false.
                    reply(player, request.edit && canEdit(player), "", false);
                }
            });
        }
    }

    public record Save(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Save> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia",
                "faction_save"));
        public static final StreamCodec<FriendlyByteBuf, Save> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeNbt(packet.data), buf -> new Save(buf.readNbt()));

        @Override
        public Type<Save> type() {
            return TYPE;
        }

        public static void handle(Save save, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // Permission is checked first, so validate runs only for editors; an empty
                    // string means no error.
                    String error = canEdit(player) ? validate(save.data) : "quabetia.faction.denied";
                    if (error.isEmpty()) {
                        // Every entry has already passed validate, so a save applies either all
                        // entries or none of them.
                        ListTag factions = save.data.getList("Factions", Tag.TAG_COMPOUND);
                        for (int i = 0; i < factions.size(); i++) {
                            CompoundTag tag = factions.getCompound(i);
                            var faction = FactionController.instance.getFaction(tag.getInt("Slot"));
                            faction.name = tag.getString("Name");
                            ((FactionVisual) faction).quabetia$visual(tag.getCompound(FactionVisual.KEY));
                        }
                        // Factions are written to disk once, after all edits; then each edited
                        // faction's new NBT is sent to every player.
                        FactionController.instance.saveFactions();
                        for (int i = 0; i < factions.size(); i++) {
                            var faction = FactionController.instance.getFaction(factions.getCompound(i).getInt("Slot"));
                            Packets.sendAll(new PacketSyncUpdate(faction.id, 1, faction.writeNBT(new CompoundTag())));
                        }
                    }
                    // A reply goes out on success and on failure, carrying the error key and fresh
                    // data; edit is checked again, so a player who no longer holds the wand leaves
                    // edit mode.
                    reply(player, canEdit(player), error, error.isEmpty());
                }
            });
        }
    }

    public record Snapshot(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "quabetia", "faction_snapshot"));
        public static final StreamCodec<FriendlyByteBuf, Snapshot> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeNbt(packet.data), buf -> new Snapshot(buf.readNbt()));

        @Override
        public Type<Snapshot> type() {
            return TYPE;
        }

        public static void handle(Snapshot snapshot, IPayloadContext context) {
            // NetworkHandler.factionSnapshot must already be set on the client before any snapshot
            // arrives.
            context.enqueueWork(() -> NetworkHandler.factionSnapshot.accept(snapshot.data));
        }
    }

    private static boolean canEdit(ServerPlayer player) {
        return player.getMainHandItem().getItem() == CustomItems.wand
                && CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.GLOBAL_FACTION);
    }

    private static String validate(CompoundTag data) {
        // A null payload is rejected before any list is read.
        if (data == null) return "quabetia.faction.invalid";
        ListTag factions = data.getList("Factions", Tag.TAG_COMPOUND);
        // A missing Factions key gives an empty list here and is rejected, as is a list longer
        // than the number of existing factions.
        if (factions.isEmpty() || factions.size() > FactionController.instance.factions.size()) {
            return "quabetia.faction.invalid";
        }
        Set<Integer> slots = new HashSet<>();
        Set<String> names = new HashSet<>();
        // Any visual key outside this set rejects the whole save.
        Set<String> visualKeys = Set.of("Title", "Description", "Friendly", "Neutral", "Hostile",
                "ListIcon", "Flag", "Order", "BarColor", "TitleSpans", "DescriptionSpans", "FriendlySpans",
                "NeutralSpans", "HostileSpans", "NameSpans", "ListIconSpans", "NameSize", "TitleSize",
                "DescriptionSize", "FriendlySize", "NeutralSize", "HostileSize", "ListIconSize", "PointsSize");
        for (int i = 0; i < factions.size(); i++) {
            CompoundTag tag = factions.getCompound(i);
            String name = tag.getString("Name");
            // slots.add runs first, so a second entry with a repeated Slot fails here. Names must
            // be non-blank, at most 20 characters, on one line and unique within the payload.
            if (!slots.add(tag.getInt("Slot"))
                    || FactionController.instance.getFaction(tag.getInt("Slot")) == null || name.isBlank()
                    || name.length() > 20 || name.contains("\n") || name.contains("\r")
                    || !names.add(name)) return "quabetia.faction.invalid_name";
            CompoundTag visual = tag.getCompound(FactionVisual.KEY);
            for (String key : visual.getAllKeys()) {
                if (!visualKeys.contains(key)) {
                    return "quabetia.faction.invalid";
                }
                // Every key ending in Size must be an int tag from 6 to 24; a NameSize of 5, or a
                // string "12", is rejected.
                if (key.endsWith("Size") && (!visual.contains(key, Tag.TAG_INT)
                        || visual.getInt(key) < 6 || visual.getInt(key) > 24)) {
                    return "quabetia.faction.invalid";
                }
                // String keys are length-limited: keys ending in Spans allow 32768 characters, the
                // others 8192. Order, BarColor and the Size keys skip this check.
                if (!key.equals("Order") && !key.equals("BarColor") && !key.endsWith("Size")
                        && visual.getString(key).length() > (key.endsWith("Spans") ? 32768 : 8192)) {
                    return "quabetia.faction.invalid";
                }
            }
            // An empty or missing Flag is allowed; any other value must be at most 320 characters
            // and parse as a resource location.
            String flag = visual.getString("Flag");
            if (flag.length() > 320 || (!flag.isEmpty() && ResourceLocation.tryParse(flag) == null)) {
                return "quabetia.faction.invalid";
            }
        }
        // A name may not equal that of a faction left out of the payload. Giving faction A the
        // name of faction B passes only if B is also in the payload.
        for (var faction : FactionController.instance.factions.values()) {
            if (!slots.contains(faction.id) && names.contains(faction.name)) {
                return "quabetia.faction.invalid_name";
            }
        }
        return "";
    }

    private static void reply(ServerPlayer player, boolean edit, String error, boolean saved) {
        CompoundTag data = new CompoundTag();
        data.putBoolean("Edit", edit);
        data.putBoolean("Saved", saved);
        data.putString("Error", error);
        ListTag factions = new ListTag();
        PlayerFactionData playerData = PlayerData.get(player).factionData;
        for (var faction : FactionController.instance.factions.values()) {
            // && binds tighter than ||, so editors see every faction, while other players see only
            // factions that are not hidden and for which they have a points entry.
            if (edit || !faction.hideFaction && playerData.factionData.containsKey(faction.id)) {
                CompoundTag tag = faction.writeNBT(new CompoundTag());
                // The faction's default points stand in when the player has no entry, which can
                // only happen in edit mode.
                tag.putInt("PlayerPoints", playerData.factionData.getOrDefault(faction.id, faction.defaultPoints));
                factions.add(tag);
            }
        }
        data.put("Factions", factions);
        PacketDistributor.sendToPlayer(player, new Snapshot(data));
    }
}
