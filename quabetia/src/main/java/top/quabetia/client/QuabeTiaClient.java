/*
 * Client-only entry point: it registers the config screen and plugs client handlers into the
 * static NetworkHandler hooks, so that overlay, faction and story packets which arrive later reach
 * client code.
 */
package top.quabetia.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import top.quabetia.faction.client.FactionClient;
import top.quabetia.network.NetworkHandler;
import top.quabetia.story.client.StoryWorkbench;

@Mod(value = "quabetia", dist = Dist.CLIENT)
public final class QuabeTiaClient {
    public QuabeTiaClient(ModContainer container) {
        MessageOverlayRenderer.registerConfigScreen(container);
        NetworkHandler.overlay = ClientMessageOverlay::show;
        NetworkHandler.factionSnapshot = FactionClient::receive;
        NetworkHandler.storyResult = StoryWorkbench::receive;
    }
}
