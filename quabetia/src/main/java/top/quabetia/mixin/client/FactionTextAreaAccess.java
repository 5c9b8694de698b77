/*
 * Mixin accessor interface: code casts a GuiTextArea to it to call getSelectionPos and to read or
 * write cursorCounter.
 */
package top.quabetia.mixin.client;

import noppes.npcs.client.gui.util.GuiTextArea;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to GuiTextArea internals. */
@Mixin(value = GuiTextArea.class, remap = false)
public interface FactionTextAreaAccess {
    /**
     * Turns mouse coordinates into a text position using the text area's own getSelectionPos.
     */
    @Invoker("getSelectionPos") int quabetia$selectionPos(int mouseX, int mouseY);
    @Accessor("cursorCounter") int quabetia$cursorCounter();
    @Accessor("cursorCounter") void quabetia$cursorCounter(int value);
}
