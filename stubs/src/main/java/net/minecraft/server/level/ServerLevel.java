package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.server.level.ServerLevel: only what quabetia calls. */
public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player) result.add(player);
        return result;
    }

    /** One server tick: the game time advances, then every entity ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        tickEntities();
    }
}
