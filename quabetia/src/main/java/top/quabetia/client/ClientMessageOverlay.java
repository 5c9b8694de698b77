/*
 * Holds one client-side message that expires a fixed number of world game ticks after it is shown;
 * current() wipes it once it has expired or when no level is loaded.
 */
package top.quabetia.client;

import net.minecraft.client.Minecraft;

public final class ClientMessageOverlay {
    static final int DURATION = 100;
    static String text = "";
    static long until;

    private ClientMessageOverlay() {
    }

    public static void show(String message) {
        Minecraft mc = Minecraft.getInstance();
        text = message == null ? "" : message;
        // With no level loaded, the expiry is 0, so the next current() call clears the text.
        until = mc.level == null ? 0 : mc.level.getGameTime() + DURATION;
    }

    static String current() {
        Minecraft mc = Minecraft.getInstance();
        if (text.isEmpty() || mc.level == null || mc.level.getGameTime() >= until) {
            text = "";
        }
        return text;
    }
}
