// Stand-in for NeoForge's mod list screen: the parent that a mod's Config button opens its config screen over.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    public ModListScreen() {
        super(Component.literal("Mods"));
    }
}
