/*
 * Keeps only the message; the game's Tooltip also splits it into lines.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for net.minecraft.client.gui.components.Tooltip: only what quabetia calls. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public static Tooltip m_257550_(Component message) {
        return create(message);
    }

    Component message() {
        return message;
    }
}
