/*
 * Boots the mod through the test console. It opens the global menu while holding the wand, then
 * checks that CustomNPCs' Faction implements FactionVisual and that the output lists button #180.
 */
package top.quabetia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import noppes.npcs.controllers.data.Faction;

import top.quabetia.faction.FactionVisual;

class BootTest {
    @Test
    void modLoadsAndItsMixinsTakeHold() {
        String out = Console.run("op", "hold wand", "open globalmenu", "screen", "key escape");
        assertTrue((Object) new Faction() instanceof FactionVisual);
        assertTrue(out.contains("GuiButtonNop #180"), out);
    }
}
