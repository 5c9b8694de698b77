/*
 * Handles the network round trip for editing an NPC's puppet. A client sends an Edit with an
 * entity id, an operation code and the revision it last saw. The server checks the request,
 * applies the operation to the NPC's PuppetState, and answers with a Snapshot. After a successful
 * non-READ operation, the same snapshot also goes to every player tracking the NPC. On the client,
 * Snapshot handling is passed to PuppetClient. Both payloads work only after register has bound
 * them to a registrar.
 */
package top.quabetia.puppet;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import noppes.npcs.CustomEntities;
import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import top.quabetia.puppet.client.PuppetClient;

public final class PuppetPackets {
    /**
     * Operation codes are sent as one byte and decoded unsigned. A code that passes every check
     * but is none of these five gets the "invalid" error.
     */
    public static final int READ = 0;
    public static final int SAVE = 1;
    public static final int PLAY = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
    public record Edit(int entity, int operation, int revision, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Edit> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia", "puppet_edit"));
        public static final StreamCodec<FriendlyByteBuf, Edit> STREAM_CODEC = StreamCodec.ofMember(Edit::encode, Edit::decode);
        @Override public Type<Edit> type() { return TYPE; }
        /**
         * The write order (int, byte, int, tag) must match the read order in decode. writeByte
         * keeps only the low 8 bits of operation.
         */
        public static void encode(Edit p, FriendlyByteBuf b) { b.writeInt(p.entity); b.writeByte(p.operation); b.writeInt(p.revision); b.m_130079_(p.data); }
        public static Edit decode(FriendlyByteBuf b) { return new Edit(b.readInt(), b.readUnsignedByte(), b.readInt(), b.m_130260_()); }
        public static void handle(Edit p, IPayloadContext context) {
            // If the sender is not a ServerPlayer, or the id does not resolve to an
            // EntityCustomNpc in the sender's level, the packet is dropped with no reply.
            ServerPlayer player = context.player() instanceof ServerPlayer sender ? sender : null;
            if (player != null && player.m_9236_().m_6815_(p.entity) instanceof EntityCustomNpc npc) {
                PuppetState state = ((PuppetState.Access) npc).quabetia$puppet();
                // An empty string means success. The checks form an else-if chain, so only the
                // first failure is reported. The squared-distance limit is 4096 = 64 × 64.
                String error = "";
                // Editing requires holding the wand, being within 64 blocks and having advanced NPC permission
                if (player.m_21205_().m_41720_() != CustomItems.wand || player.m_20280_(npc) > 4096D || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_ADVANCED)) error = "denied";
                else if (!supported(npc)) error = "model";
                else if (p.operation != READ && state.storageUnavailable) error = "storage";
                else if (p.operation != READ && p.revision != state.revision) error = "conflict";
                else if (p.operation == SAVE) try {
                    // Saves use optimistic locking: a write needs the client's revision to equal
                    // the current one, and the new state gets current + 1. Example: the state is
                    // at 3 and a client sends 3, so the save stores 4; a second client still
                    // sending 3 then gets "conflict". If PuppetNbt.read throws
                    // IllegalArgumentException, the reply is "invalid" and the old state stays.
                    PuppetState next = PuppetNbt.read(p.data); next.revision = state.revision + 1;
                    // Changing events in the main clip or in any bound clip also needs scripter
                    // permission. Bindings whose clip has no events are left out of the
                    // comparison, so adding or removing them does not count as a script change.
                    boolean scriptsChanged = !next.clip.events().equals(state.clip.events()) || !scriptBindings(next).equals(scriptBindings(state));
                    // On denial the parsed state is thrown away, so the old state and its revision
                    // are kept.
                    if (scriptsChanged && !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.TOOL_SCRIPTER)) error = "denied";
                    else { ((PuppetState.Access) npc).quabetia$puppet(next); state = next; }
                } catch (IllegalArgumentException ex) { error = "invalid"; }
                else if (p.operation == PLAY) {
                    if (!state.enabled) error = "disabled";
                    else {
                        // Playback is timed against the NPC level's game time, which tick also
                        // receives.
                        long now = npc.m_9236_().m_46467_();
                        PuppetBehaviors b = state.behaviors;
                        // Resume a paused behavior if one is pending, otherwise switch to manual playback
                        if (b.suspended && (!b.base.stopped || b.overlay != null)) { if (!b.base.stopped) b.base.play(now); } else { b.manual = true; b.overlay = null; }
                        b.suspended = false;
                        // If time has reached the end of the active clip, it is rewound to 0.
                        // Otherwise PLAY would finish at once.
                        if (state.player.time >= b.active(state).duration()) state.player.time = 0D;
                        state.player.play(now);
                    }
                } else if (p.operation == PAUSE) {
                    // The runtime is ticked up to now first, so events crossed since the last tick
                    // fire before freezing. Setting suspended then stops tick from observing
                    // movement.
                    PuppetRuntime.tick(npc, state, npc.m_9236_().m_46467_());
                    state.player.playing = false; state.behaviors.base.playing = false; state.behaviors.suspended = true;
                } else if (p.operation == STOP) {
                    // suspended stays true after STOP, so movement-driven behaviors don't restart
                    // until a PLAY.
                    state.player.stop(); state.behaviors.base.stop(); state.behaviors.suspended = true; state.behaviors.overlay = null; state.behaviors.manual = false;
                } else if (p.operation != READ) error = "invalid";
                CompoundTag snapshot = new CompoundTag();
                // A denied reply carries an empty tag, so the sender gets none of the state.
                if (!error.equals("denied")) PuppetNbt.writeSpawn(state, snapshot);
                // saved is true only for a successful SAVE. The copy sent to tracking players
                // always has saved false and an empty error.
                Snapshot reply = new Snapshot(npc.m_19879_(), snapshot, error, p.operation == SAVE && error.isEmpty());
                PacketDistributor.sendToPlayer(player, reply);
                if (error.isEmpty() && p.operation != READ) PacketDistributor.sendToPlayersTrackingEntity(npc, new Snapshot(npc.m_19879_(), snapshot, "", false));
            }
        }
    }
    public record Snapshot(int entity, CompoundTag data, String error, boolean saved) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia", "puppet_snapshot"));
        public static final StreamCodec<FriendlyByteBuf, Snapshot> STREAM_CODEC = StreamCodec.ofMember(Snapshot::encode, Snapshot::decode);
        @Override public Type<Snapshot> type() { return TYPE; }
        public static void encode(Snapshot p, FriendlyByteBuf b) { b.writeInt(p.entity); b.m_130079_(p.data); b.m_130070_(p.error); b.writeBoolean(p.saved); }
        /**
         * Decoding caps the error string at 80 characters.
         */
        public static Snapshot decode(FriendlyByteBuf b) { return new Snapshot(b.readInt(), b.m_130260_(), b.m_130136_(80), b.readBoolean()); }
        /**
         * enqueueWork runs PuppetClient.receive on the client's main thread rather than the
         * network thread.
         */
        public static void handle(Snapshot p, IPayloadContext context) { context.enqueueWork(() -> PuppetClient.receive(p)); }
    }
    /**
     * Only the two default humanoid NPC types qualify, and only when their model is not replaced
     * by another entity.
     */
    public static boolean supported(EntityCustomNpc npc) { return (npc.m_6095_() == CustomEntities.entityCustomNpc || npc.m_6095_() == CustomEntities.entityNpcAlex) && !npc.modelData.hasEntity(); }
    private static Map<PuppetBehaviors.Slot, List<PuppetAnimation.ScriptEvent>> scriptBindings(PuppetState state) { EnumMap<PuppetBehaviors.Slot, List<PuppetAnimation.ScriptEvent>> events = new EnumMap<>(PuppetBehaviors.Slot.class); state.behaviors.bindings.forEach((slot, binding) -> { if (!binding.clip().events().isEmpty()) events.put(slot, binding.clip().events()); }); return events; }
    /**
     * Used by PuppetRuntime when an overlay ends or the base slot changes. It sends the state
     * without changing the revision.
     */
    public static void broadcast(EntityNPCInterface npc, PuppetState state) { CompoundTag snapshot = new CompoundTag(); PuppetNbt.writeSpawn(state, snapshot); PacketDistributor.sendToPlayersTrackingEntity(npc, new Snapshot(npc.m_19879_(), snapshot, "", false)); }
    /**
     * Edit is registered as server-bound and Snapshot as client-bound.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(Edit.TYPE, Edit.STREAM_CODEC, Edit::handle);
        registrar.playToClient(Snapshot.TYPE, Snapshot.STREAM_CODEC, Snapshot::handle);
    }
    private PuppetPackets() {}
}
