/*
 * Test helper that, on first use, creates a temp directory, writes the fixture world and starts
 * one shared Game. Each call then runs its lines through a Main bound to a fresh buffer and
 * returns all printed output. It is synchronized, so concurrent callers cannot interleave the boot
 * or their commands.
 */
package top.quabetia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.main.Main;

import top.quabetia.stubs.Game;

/** Boots the mod in the stand-in game once per test run, as the console does, and runs console commands. */
public final class Console {
    private static Game game;
    private static File world;

    private Console() {
    }

    public static synchronized String run(String... lines) {
        try {
            if (game == null) {
                File dir = Files.createTempDirectory("quabetia").toFile();
                world = new File(dir, "world");
                Fixtures.world(world);
                game = Game.start(dir, world);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
            Main main = new Main(game, out);
            for (String line : lines) {
                main.execute(line);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static File world() {
        // Running no commands just makes sure the game and world exist before world is returned.
        run();
        return world;
    }
}
