/*
 * Client-side preInit: loads ClientConfig from the config directory, registers NpcLineQueue and
 * CustomSkinsPack on the FML event bus, and installs NetworkHandler's callbacks for overlay
 * messages, story results and faction snapshots. Each callback only schedules the matching receive
 * or show call on the Minecraft instance.
 */
package top.quabetia.client;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.FMLCommonHandler;

import top.quabetia.CommonProxy;
import top.quabetia.faction.client.FactionClient;
import top.quabetia.network.NetworkHandler;
import top.quabetia.story.client.StoryWorkbench;

public class ClientProxy extends CommonProxy {
    @Override
    public void preInit(File configDirectory) {
        // Runs first so ClientConfig.configuration() is non-null by the time the config screen can
        // be opened.
        ClientConfig.init(configDirectory);
        FMLCommonHandler.instance().bus().register(NpcLineQueue.class);
        FMLCommonHandler.instance().bus().register(CustomSkinsPack.class);
        // Packet handlers hand their work over to the client thread.
        NetworkHandler.overlay = packet -> Minecraft.func_71410_x()
                .func_152344_a(() -> ClientMessageOverlay.show(packet));
        NetworkHandler.storyResult = packet -> Minecraft.func_71410_x().func_152344_a(() -> StoryWorkbench.receive(packet));
        NetworkHandler.factionSnapshot = data -> Minecraft.func_71410_x().func_152344_a(() -> FactionClient.receive(data));
    }
}
