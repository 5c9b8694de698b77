/*
 * Supplies Forge's mod options screen: a GuiConfig that lists every property in ClientConfig's
 * client category, with its title taken from the quabetia.config.title translation key. No runtime
 * option categories are offered.
 */
package top.quabetia.client;

import java.util.Collections;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.resources.I18n;
import net.minecraftforge.common.config.ConfigElement;
import net.minecraftforge.fml.client.IModGuiFactory;
import net.minecraftforge.fml.client.config.GuiConfig;

public final class QuabetiaGuiFactory implements IModGuiFactory {
    @Override
    public void initialize(Minecraft minecraft) {}

    @Override
    public boolean hasConfigGui() { return true; }

    @Override
    public GuiScreen createConfigGui(GuiScreen parent) {
        // Reads any edit made to the file on disk before the screen is built, so the GUI shows
        // current values. ClientConfig.init must have run, or configuration() returns null here.
        ClientConfig.reloadIfChanged();
        return new GuiConfig(parent,
                new ConfigElement(ClientConfig.configuration().getCategory("client")).getChildElements(),
                "quabetia", false, false,
                I18n.func_135052_a("quabetia.config.title"));
    }

    @Override
    public Set<RuntimeOptionCategoryElement> runtimeGuiCategories() { return Collections.emptySet(); }
}
