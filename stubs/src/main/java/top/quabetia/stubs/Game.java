// Stand-in for the game itself: the world folder, the integrated server, the client and the loop that runs them.
package top.quabetia.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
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
import noppes.npcs.NBTTags;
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
        NBTTags.server = server;
        player = new ServerPlayer(serverLevel, PLAYER_UUID, PLAYER_NAME);
        minecraft = new Minecraft(gameDir);
        clientLevel = new ClientLevel();
        localPlayer = new LocalPlayer(clientLevel, PLAYER_UUID, PLAYER_NAME);
        localPlayer.setId(player.getId());
    }

    public static Game get() {
        return current;
    }

    public static Game start(File gameDir, File worldDir) throws Exception {
        worldDir.mkdirs();
        new File(gameDir, "config").mkdirs();
        Loader.load(gameDir);
        CustomNpcs.load(worldDir);
        Game game = new Game(gameDir, worldDir);
        current = game;
        game.serverLevel.addFreshEntity(game.player);
        game.clientLevel.addEntity(game.localPlayer);
        game.minecraft.setLevel(game.clientLevel);
        game.minecraft.player = game.localPlayer;
        game.loadWorld();
        game.sync();
        return game;
    }

    /**
     * The server and client tick one after the other on the calling thread, where Minecraft runs
     * the integrated server on a thread of its own.
     */
    public void tick() {
        for (Move move : new ArrayList<>(moves.values())) move.step();
        server.tickServer(() -> true);
        Loader.runServerWork();
        sync();
        minecraft.tick();
        Loader.runClientWork();
        frame();
    }

    public void frame() {
        minecraft.renderFrame(mouseX, mouseY);
    }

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
        // One text file holds the game time, the player and the entities, where Minecraft keeps
        // level.dat, player files and entity chunk files.
        Files.writeString(entitiesFile().toPath(), root.toString() + "\n", StandardCharsets.UTF_8);
    }

    private void loadWorld() throws Exception {
        File file = entitiesFile();
        if (!file.isFile()) return;
        CompoundTag root = TagParser.parseTag(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        serverLevel.setGameTime(root.getLong("GameTime"));
        clientLevel.setGameTime(root.getLong("GameTime"));
        if (root.contains("Player")) {
            player.load(root.getCompound("Player"));
            localPlayer.load(root.getCompound("Player"));
        }
        ListTag list = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) EntityType.create(list.getCompound(i), serverLevel)
                .ifPresent(serverLevel::addFreshEntity);
    }

    private File entitiesFile() {
        return new File(worldDir, "entities.snbt");
    }

    // as a reload of its chunk does: a fresh entity from the saved data, same id
    public Entity reload(Entity entity) {
        CompoundTag tag = new CompoundTag();
        entity.save(tag);
        Entity fresh = EntityType.create(tag, serverLevel).orElseThrow();
        entity.discard();
        // Minecraft gives a reloaded entity a new id from its counter, while here the old id is
        // kept.
        fresh.setId(entity.getId());
        serverLevel.addFreshEntity(fresh);
        sync();
        return fresh;
    }

    public void refresh(Entity entity) {
        if (entity instanceof EntityNPCInterface npc && clientCopies.get(entity) instanceof EntityNPCInterface copy)
            copy.readSpawnData(npc.writeSpawnData());
        sync();
    }

    // walks by the offset over the next ticks, jumping (up) or falling (down) to the new height
    public void move(Entity entity, double dx, double dy, double dz) {
        moves.put(entity.getId(), new Move(entity, entity.getX() + dx, entity.getY() + dy, entity.getZ() + dz));
    }

    // client copies of new server entities, dropped with them; positions copied each time
    public void sync() {
        // Client copies are made and updated in the same process, where Minecraft sends entity
        // data to the client as packets.
        clientCopies.entrySet().removeIf(e -> {
            if (e.getKey().isRemoved()) e.getValue().discard();
            return e.getKey().isRemoved();
        });
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity != player) copyPosition(entity, clientCopies.computeIfAbsent(entity, this::copyToClient));
        }
        copyPosition(player, localPlayer);
    }

    private Entity copyToClient(Entity entity) {
        Entity copy = entity.getType().create(clientLevel);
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
                    // For a rise above what a vanilla jump of 0.42 reaches, the starting speed
                    // grows past it, and no blocks are checked on the way, unlike vanilla
                    // movement, which collides.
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
