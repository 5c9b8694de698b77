/*
 * Replaces the GuiFaction screen with a FactionScreen whenever the client is about to open it, and
 * hands incoming faction data tags to that screen if it is open.
 */
package top.quabetia.faction.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import noppes.npcs.client.gui.player.GuiFaction;

@EventBusSubscriber(modid = "quabetia", value = Dist.CLIENT)
public final class FactionClient {
    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof GuiFaction) event.setNewScreen(new FactionScreen(null, null));
    }

    /**
     * Drops the tag if it is null, no player exists, or the open screen is not a FactionScreen;
     * nothing is queued for later.
     */
    public static void receive(CompoundTag data) {
        if (data == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.screen instanceof FactionScreen s) s.receive(data);
    }
}
