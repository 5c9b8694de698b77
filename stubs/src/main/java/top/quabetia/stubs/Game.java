// Stand-in for the game itself: the world folder, the integrated server, the client and the loop that runs them.
package top.quabetia.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;

public final class Game {
    public static final String PLAYER_NAME = "Dev";
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME)
            .getBytes(StandardCharsets.UTF_8));
    private static final double WALK_SPEED = 0.25D;
    private static final double GRAVITY = 0.08D;
    private static final double JUMP_SPEED = 0.42D;

    private static Game current;

    public final File gameDir;
    public final File worldDir;
    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer player;
    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    public final LocalPlayer localPlayer;
    public int mouseX;
    public int mouseY;

    private final Map<Entity, Entity> clientCopies = new IdentityHashMap<>();
    private final Map<Integer, Move> moves = new HashMap<>();

    private Game(File gameDir, File worldDir) {
        this.gameDir = gameDir;
        this.worldDir = worldDir;
        server = new MinecraftServer();
        serverLevel = server.overworld();
        player = new ServerPlayer(serverLevel, PLAYER_UUID, PLAYER_NAME);
        minecraft = Minecraft.getInstance();
        clientLevel = new ClientLevel();
        localPlayer = new LocalPlayer(clientLevel, PLAYER_UUID, PLAYER_NAME);
        localPlayer.setId(player.getId());
    }

    /** The running game, or null before {@link #start}. */
    public static Game get() {
        return current;
    }

    /** Loads the mods, CustomNPCs' data and the world, and joins the player on both sides. */
    public static Game start(File gameDir, File worldDir) throws IOException {
        worldDir.mkdirs();
        new File(gameDir, "config").mkdirs();
        Loader.load(gameDir);
        CustomNpcs.load(worldDir);
        Game game = new Game(gameDir, worldDir);
        current = game;
        game.serverLevel.addFreshEntity(game.player);
        game.clientLevel.addEntity(game.localPlayer);
        game.minecraft.level = game.clientLevel;
        game.minecraft.player = game.localPlayer;
        game.loadWorld();
        game.sync();
        return game;
    }

    /** One game tick: server, server work, client, client work, then a frame. */
    public void tick() {
        for (Move move : new ArrayList<>(moves.values())) move.step();
        server.tickServer(() -> true);
        Loader.runServerWork();
        sync();
        minecraft.tick();
        Loader.runClientWork();
        frame();
    }

    /** Draws one frame at the last mouse position. */
    public void frame() {
        minecraft.renderFrame(mouseX, mouseY);
    }

    /** Saves CustomNPCs' data and the world's entities. */
    public void save() throws IOException {
        CustomNpcs.save();
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", serverLevel.getGameTime());
        root.put("Player", player.saveWithoutId(new CompoundTag()));
        ListTag list = new ListTag();
        for (Entity entity : serverLevel.getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (entity != player && !entity.isRemoved() && entity.save(tag)) list.add(tag);
        }
        root.put("Entities", list);
        Files.writeString(entitiesFile().toPath(), root.toString() + "\n", StandardCharsets.UTF_8);
    }

    private void loadWorld() throws IOException {
        File file = entitiesFile();
        if (!file.isFile()) return;
        CompoundTag root;
        try {
            root = TagParser.parseTag(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("cannot read " + file + ": " + e.getMessage(), e);
        }
        serverLevel.setGameTime(root.getLong("GameTime"));
        clientLevel.setGameTime(root.getLong("GameTime"));
        if (root.contains("Player")) {
            player.load(root.getCompound("Player"));
            localPlayer.load(root.getCompound("Player"));
        }
        ListTag list = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Entity entity = EntityType.create(tag, serverLevel).orElse(null);
            if (entity == null) System.err.println("[game] unknown entity dropped: " + tag.getString("id"));
            else serverLevel.addFreshEntity(entity);
        }
    }

    private File entitiesFile() {
        return new File(worldDir, "entities.snbt");
    }

    /** The server's entity with that id, or null. */
    public Entity serverEntity(int id) {
        return serverLevel.getEntity(id);
    }

    /** The client's copy of the entity with that id, or null. */
    public Entity clientEntity(int id) {
        return clientLevel.getEntity(id);
    }

    /** Replaces a server entity by a fresh one loaded from its saved data, as a reload of its chunk does. */
    public Entity reload(Entity entity) {
        CompoundTag tag = new CompoundTag();
        if (!entity.save(tag)) throw new IllegalStateException("entity " + entity.getId() + " cannot be saved");
        int id = entity.getId();
        Entity fresh = EntityType.create(tag, serverLevel).orElseThrow(
                () -> new IllegalStateException("cannot load " + tag.getString("id")));
        entity.discard();
        fresh.setId(id);
        serverLevel.addFreshEntity(fresh);
        sync();
        return fresh;
    }

    /** Sends the server entity's data to its client copy again, as CustomNPCs' update to the client does. */
    public void refresh(Entity entity) {
        Entity copy = clientCopies.get(entity);
        if (copy == null) {
            sync();
            return;
        }
        copyPosition(entity, copy);
        if (entity instanceof EntityNPCInterface npc && copy instanceof EntityNPCInterface client)
            client.readSpawnData(npc.writeSpawnData());
    }

    /** Starts moving an entity by that offset over the next ticks: it walks, and jumps or falls for the height. */
    public void move(Entity entity, double dx, double dy, double dz) {
        moves.put(entity.getId(), new Move(entity, entity.getX() + dx, entity.getY() + dy, entity.getZ() + dz));
    }

    /** Makes client copies of new server entities, drops those of removed ones and copies positions. */
    public void sync() {
        clientCopies.entrySet().removeIf(e -> {
            if (!e.getKey().isRemoved()) return false;
            e.getValue().discard();
            return true;
        });
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity == player || entity.isRemoved()) continue;
            Entity copy = clientCopies.get(entity);
            if (copy == null) {
                copy = copyToClient(entity);
                if (copy == null) continue;
                clientCopies.put(entity, copy);
            }
            copyPosition(entity, copy);
        }
        copyPosition(player, localPlayer);
    }

    private Entity copyToClient(Entity entity) {
        Entity old = clientLevel.getEntity(entity.getId());
        if (old != null) old.discard();
        Entity copy = entity.getType().create(clientLevel);
        if (copy == null) return null;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copyPosition(entity, copy);
        if (entity instanceof EntityNPCInterface npc && copy instanceof EntityNPCInterface client)
            client.readSpawnData(npc.writeSpawnData());
        clientLevel.addEntity(copy);
        return copy;
    }

    private static void copyPosition(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setOnGround(from.onGround());
        to.setDeltaMovement(from.getDeltaMovement());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.yHeadRot = a.yHeadRot;
            b.yBodyRot = a.yBodyRot;
        }
    }

    /** A walk toward a point, with a jump (target above) or a fall (target below) on the way. */
    private final class Move {
        private final Entity entity;
        private final double x;
        private final double y;
        private final double z;
        private boolean started;

        private Move(Entity entity, double x, double y, double z) {
            this.entity = entity;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private void step() {
            if (entity.isRemoved()) {
                moves.remove(entity.getId());
                return;
            }
            double vy = entity.getDeltaMovement().y;
            boolean grounded = entity.onGround();
            if (!started) {
                started = true;
                if (y > entity.getY()) {
                    vy = Math.max(JUMP_SPEED, Math.sqrt(2 * GRAVITY * (y - entity.getY())) + GRAVITY);
                    grounded = false;
                } else if (y < entity.getY()) {
                    vy = 0;
                    grounded = false;
                }
            }
            double dx = x - entity.getX();
            double dz = z - entity.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            double step = Math.min(WALK_SPEED, distance);
            double mx = distance > 0 ? dx / distance * step : 0;
            double mz = distance > 0 ? dz / distance * step : 0;
            double ny = entity.getY();
            if (!grounded) {
                ny += vy;
                vy = (vy - GRAVITY) * 0.98D;
                if (vy < 0 && ny <= y) {
                    ny = y;
                    vy = 0;
                    grounded = true;
                }
            }
            if (distance > 0) entity.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
            entity.setPos(entity.getX() + mx, ny, entity.getZ() + mz);
            entity.setDeltaMovement(new Vec3(mx, grounded ? 0 : vy, mz));
            entity.setOnGround(grounded);
            if (grounded && step < 1.0E-6) {
                entity.setDeltaMovement(Vec3.ZERO);
                moves.remove(entity.getId());
            }
        }
    }
}
