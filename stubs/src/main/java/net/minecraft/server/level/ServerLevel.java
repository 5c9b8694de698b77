package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;

/** Stand-in for net.minecraft.server.level.ServerLevel: only what quabetia calls. */
public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    public void tick(BooleanSupplier hasTimeLeft) {
        // Ignores hasTimeLeft, unlike Minecraft.
        gameTime++;
        tickEntities();
    }
}
