// Stand-in for net.minecraft.client.main.Main: starts the stand-in game and reads console commands from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.ModListScreen;

import noppes.npcs.CustomEntities;
import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.client.gui.player.GuiFaction;
import noppes.npcs.client.gui.roles.GuiNpcPuppet;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.lwjgl.glfw.GLFW;

import top.quabetia.stubs.Game;
import top.quabetia.stubs.render.WorldRender;

public class Main {
    private final Game game;
    private final PrintStream out;
    private int button;

    public Main(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    /**
     * Unlike the game's Main, which reads many launcher options and opens the client window, this
     * takes only --gameDir and --world, each followed by its value, and throws on any other option
     * or on a last option with no value; the game directory defaults to run and the world to the
     * world folder inside it.
     */
    public static void main(String[] args) throws Exception {
        File gameDir = new File("run");
        File worldDir = null;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) throw new IllegalArgumentException("no value for " + args[i]);
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
            else if (args[i].equals("--world")) worldDir = new File(args[i + 1]);
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        if (worldDir == null) worldDir = new File(gameDir, "world");
        Game game = Game.start(gameDir, worldDir);
        Main console = new Main(game, System.out);
        for (Entity entity : game.serverLevel.getAllEntities()) {
            if (entity != game.player) console.out.println("entity " + console.describe(entity));
        }
        console.out.println("ready: world " + worldDir.getPath() + ", player " + console.describe(game.player));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.execute(line)) {
        }
        // Input that ends without quit still runs quit, so the world is saved before the exit.
        if (line == null) console.execute("quit");
        System.out.flush();
        System.exit(0);
    }

    /**
     * The game's Main has no command input. Each non-blank line not starting with # is split at
     * whitespace into a command word and arguments; a CommandError prints its message, any other
     * failure prints its cause and stack trace, and only quit returns false, which ends the read
     * loop.
     */
    public boolean execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        out.println("> " + trimmed);
        String word = trimmed.split("\\s+", 2)[0];
        String rest = trimmed.length() > word.length() ? trimmed.substring(word.length() + 1) : "";
        String[] a = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        boolean quit = false;
        try {
            switch (word) {
                case "op", "deop" -> op(word.equals("op"), a.length > 0 ? a[0] : null);
                case "hold" -> hold(arg(a, 0));
                case "npc" -> npc(a);
                case "points" -> points(integer(a, 0), integer(a, 1));
                case "open" -> open(arg(a, 0), a.length > 1 ? a[1] : null);
                case "click" -> click(number(a, 0), number(a, 1), a.length > 2 ? integer(a, 2) : 0);
                case "drag" -> drag(number(a, 0), number(a, 1));
                case "release" -> release(number(a, 0), number(a, 1));
                case "scroll" -> scroll(number(a, 0), number(a, 1), number(a, 2));
                case "type" -> type(rest);
                case "key" -> key(arg(a, 0), a);
                case "tick" -> tick(a.length > 0 ? integer(a, 0) : 1);
                case "screen" -> screen();
                case "hurt" -> hurt(integer(a, 0), integer(a, 1), (float) number(a, 2));
                case "attack" -> attack(integer(a, 0), integer(a, 1));
                case "shoot" -> shoot(integer(a, 0));
                case "move" -> move(integer(a, 0), number(a, 1), number(a, 2), number(a, 3));
                case "nbt" -> out.println(serverEntity(integer(a, 0)).saveWithoutId(new CompoundTag()));
                case "reload" -> out.println("reloaded " + describe(game.reload(serverEntity(integer(a, 0)))));
                case "data" -> data(integer(a, 0), rest.strip().substring(a[0].length()).strip());
                case "overlay" -> overlay(rest);
                case "size" -> size(integer(a, 0), integer(a, 1));
                case "save" -> {
                    game.save();
                    out.println("saved " + game.worldDir.getPath());
                }
                case "quit" -> {
                    quit = true;
                    game.save();
                    out.println("saved " + game.worldDir.getPath() + "; bye");
                }
                default -> out.println("error: unknown command '" + word + "'");
            }
        } catch (CommandError e) {
            out.println("error: " + e.getMessage());
        } catch (Exception | LinkageError e) {
            Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
            out.println("error: " + cause);
            cause.printStackTrace();
        }
        return !quit;
    }

    private void op(boolean op, String node) {
        CustomNpcsPermissions.setOp(game.player, op, node);
        out.println(game.player.getName().getString() + (op ? " has " : " has no ")
                + (node == null ? (op ? "every " : "") + "CustomNPCs permission" : node));
    }

    private void hold(String item) {
        ItemStack stack = switch (item) {
            case "wand" -> new ItemStack(CustomItems.wand);
            case "stick" -> new ItemStack(Items.STICK);
            case "air" -> ItemStack.EMPTY;
            default -> throw new CommandError("unknown item " + item);
        };
        game.player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        game.localPlayer.setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
        out.println("holding " + item);
    }

    private void npc(String[] a) {
        String name = arg(a, 0);
        EntityCustomNpc npc = CustomEntities.entityCustomNpc.create(game.serverLevel);
        npc.display.setName(name);
        for (int i = 1; i < a.length; i++) {
            if (a[i].equals("faction")) npc.setFaction(integer(a, ++i));
            else if (a[i].equals("defend")) npc.advanced.defendFaction = true;
            else throw new CommandError("unknown option " + a[i]);
        }
        npc.setPos(game.player.getX() + 2, game.player.getY(), game.player.getZ());
        npc.setOnGround(true);
        game.serverLevel.addFreshEntity(npc);
        game.sync();
        game.frame();
        out.println("npc " + npc.getId() + ": " + describe(npc));
    }

    private void points(int faction, int points) {
        PlayerData.get(game.player).factionData.factionData.put(faction, points);
        out.println("points with faction " + faction + ": " + points);
    }

    private void open(String what, String arg) {
        Minecraft mc = game.minecraft;
        switch (what) {
            case "faction" -> mc.setScreen(new GuiFaction());
            case "globalmenu" -> mc.setScreen(new GuiNPCGlobalMainMenu(null));
            case "managefactions" -> {
                GuiNPCManageFactions gui = new GuiNPCManageFactions(null);
                mc.setScreen(gui);
                if (arg != null) {
                    // a click in the faction list: the server answers with the faction's data
                    Faction faction = FactionController.instance.getFaction(integer(arg));
                    if (faction == null) throw new CommandError("no faction " + arg);
                    if (mc.screen == gui) gui.setGuiData(faction.writeNBT(new CompoundTag()));
                }
            }
            case "puppet" -> {
                if (arg == null) throw new CommandError("no NPC id");
                if (!(game.clientLevel.getEntity(integer(arg)) instanceof EntityCustomNpc npc))
                    throw new CommandError("no custom NPC " + arg);
                mc.setScreen(new GuiNpcPuppet(null, npc));
            }
            case "modconfig" -> {
                String modId = arg == null ? "quabetia" : arg;
                ModContainer container = ModList.get().getModContainerById(modId)
                        .orElseThrow(() -> new CommandError("no mod " + modId));
                IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                        .orElseThrow(() -> new CommandError(modId + " has no config screen"));
                mc.setScreen(new ModListScreen());
                mc.setScreen(factory.createScreen(container, mc.screen));
            }
            default -> throw new CommandError("unknown screen " + what);
        }
        game.frame();
        out.println("screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getName()));
    }

    private Screen screenOrFail() {
        Screen screen = game.minecraft.screen;
        if (screen == null) throw new CommandError("no screen open");
        return screen;
    }

    private void click(double x, double y, int button) {
        Screen screen = screenOrFail();
        pointAt(x, y);
        this.button = button;
        report("click", screen.mouseClicked(x, y, button));
    }

    private void drag(double x, double y) {
        Screen screen = screenOrFail();
        double dx = x - game.mouseX;
        double dy = y - game.mouseY;
        pointAt(x, y);
        report("drag", screen.mouseDragged(x, y, button, dx, dy));
    }

    private void release(double x, double y) {
        Screen screen = screenOrFail();
        pointAt(x, y);
        report("release", screen.mouseReleased(x, y, button));
    }

    private void scroll(double x, double y, double amount) {
        Screen screen = screenOrFail();
        pointAt(x, y);
        report("scroll", screen.mouseScrolled(x, y, 0, amount));
    }

    private void type(String text) {
        Screen screen = screenOrFail();
        boolean handled = false;
        for (char c : text.toCharArray()) {
            handled |= screen.charTyped(c, 0);
            if (game.minecraft.screen != screen) break;
        }
        report("type", handled);
    }

    private void key(String name, String[] a) {
        Screen screen = screenOrFail();
        int code = keyCode(name);
        int modifiers = 0;
        for (int i = 1; i < a.length; i++) {
            switch (a[i]) {
                case "ctrl" -> modifiers |= GLFW.GLFW_MOD_CONTROL;
                case "shift" -> modifiers |= GLFW.GLFW_MOD_SHIFT;
                case "alt" -> modifiers |= GLFW.GLFW_MOD_ALT;
                default -> throw new CommandError("unknown modifier " + a[i]);
            }
        }
        // Screen.hasShiftDown and the other modifier checks read this static value in place of the
        // keyboard, so it is set just for this key press and cleared in finally even when the
        // screen throws.
        Screen.setHeldModifiers(modifiers);
        try {
            report("key " + name, screen.keyPressed(code, 0, modifiers));
        } finally {
            Screen.setHeldModifiers(0);
        }
    }

    private static int keyCode(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z')
            return GLFW.GLFW_KEY_A + key.charAt(0) - 'a';
        if (key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9')
            return GLFW.GLFW_KEY_0 + key.charAt(0) - '0';
        return switch (key) {
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            case "pageup" -> GLFW.GLFW_KEY_PAGE_UP;
            case "pagedown" -> GLFW.GLFW_KEY_PAGE_DOWN;
            default -> {
                try {
                    yield Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    throw new CommandError("unknown key " + name);
                }
            }
        };
    }

    private void pointAt(double x, double y) {
        game.mouseX = (int) x;
        game.mouseY = (int) y;
    }

    private void report(String what, boolean handled) {
        game.frame();
        Screen now = game.minecraft.screen;
        out.println(what + ": " + (handled ? "handled" : "not handled") + "; screen "
                + (now == null ? "none" : now.getClass().getName()));
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) game.tick();
        out.println("ticked " + n + "; game time " + game.serverLevel.getGameTime());
    }

    private void screen() {
        Screen screen = game.minecraft.screen;
        out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()
                + " " + screen.width + "x" + screen.height));
        if (screen != null) {
            for (GuiEventListener child : screen.children()) out.println("  widget " + widget(child));
        }
        for (var text : game.minecraft.lastFrame().texts())
            out.println("  text " + text.x() + "," + text.y() + " \"" + text.text() + "\"");
        for (var d : game.minecraft.lastFrame().drawn())
            if (d.kind().equals("blit") || d.kind().equals("sprite"))
                out.println("  " + d.kind() + " " + d.x() + "," + d.y() + " " + d.width() + "x" + d.height() + " " + d.text());
        for (String part : WorldRender.drawnParts()) out.println("  part " + part);
    }

    private static String widget(GuiEventListener child) {
        if (!(child instanceof AbstractWidget w)) return className(child);
        String label = child instanceof EditBox box ? box.getValue() : w.getMessage().getString();
        String id = child instanceof GuiButtonNop b ? " #" + b.id : "";
        return className(w) + id + " \"" + label + "\" [" + w.getX() + "," + w.getY() + " "
                + w.getWidth() + "x" + w.getHeight() + "]" + (w.active ? " active" : " inactive")
                + (w.visible ? "" : " hidden");
    }

    private static String className(Object object) {
        Class<?> type = object.getClass();
        while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
        return type.getSimpleName();
    }

    private void hurt(int attackerId, int targetId, float amount) {
        if (!(serverEntity(attackerId) instanceof LivingEntity attacker))
            throw new CommandError("entity " + attackerId + " is not living");
        Entity target = serverEntity(targetId);
        var sources = game.serverLevel.damageSources();
        var source = attacker instanceof Player p ? sources.playerAttack(p) : sources.mobAttack(attacker);
        boolean hurt = target.hurt(source, amount);
        game.sync();
        out.println("hurt " + targetId + " by " + attackerId + ": " + (hurt ? "hurt" : "not hurt")
                + (target instanceof LivingEntity living ? "; health " + living.getHealth() : ""));
    }

    private void attack(int npcId, int targetId) {
        if (!(serverEntity(npcId) instanceof Mob npc)) throw new CommandError("entity " + npcId + " is not a mob");
        Entity target = serverEntity(targetId);
        if (target instanceof LivingEntity living) npc.setTarget(living);
        boolean hit = npc.doHurtTarget(target);
        game.sync();
        out.println(npcId + " attacks " + targetId + ": " + (hit ? "hit" : "missed"));
    }

    private void shoot(int npcId) {
        if (!(serverEntity(npcId) instanceof EntityNPCInterface npc))
            throw new CommandError("entity " + npcId + " is not a custom NPC");
        LivingEntity target = npc.getTarget();
        Vec3 at = target != null ? new Vec3(target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ())
                : npc.getEyePosition().add(npc.getLookAngle().scale(10));
        var projectile = npc.shoot(at.x, at.y, at.z, 100, new ItemStack(Items.ARROW), false);
        game.sync();
        out.println(npcId + " shoots: " + (projectile == null ? "nothing" : "projectile " + projectile.getId()));
    }

    private void move(int id, double dx, double dy, double dz) {
        Entity entity = serverEntity(id);
        game.move(entity, dx, dy, dz);
        out.println("moving " + id + " by " + dx + " " + dy + " " + dz);
    }

    private void data(int id, String snbt) {
        Entity entity = serverEntity(id);
        if (entity instanceof Player) throw new CommandError("unable to modify player data");
        CompoundTag change;
        try {
            change = TagParser.parseTag(snbt);
        } catch (CommandSyntaxException e) {
            throw new CommandError("bad SNBT: " + e.getMessage());
        }
        CompoundTag merged = entity.saveWithoutId(new CompoundTag()).merge(change);
        UUID uuid = entity.getUUID();
        entity.load(merged);
        entity.setUUID(uuid);
        game.refresh(entity);
        game.frame();
        out.println("modified " + describe(entity));
    }

    private void overlay(String text) throws ReflectiveOperationException {
        // the mod's own helper, by name: the stubs are built before the mod
        Class.forName("top.quabetia.network.NetworkHandler")
                .getMethod("sendOverlay", ServerPlayer.class, String.class).invoke(null, game.player, text);
        out.println("overlay sent: \"" + text + "\"");
    }

    private void size(int width, int height) {
        game.minecraft.getWindow().setSize(width, height);
        game.minecraft.resizeDisplay();
        game.frame();
        out.println("window " + width + "x" + height);
    }

    private Entity serverEntity(int id) {
        Entity entity = game.serverLevel.getEntity(id);
        if (entity == null) throw new CommandError("no entity " + id);
        return entity;
    }

    private String describe(Entity entity) {
        return entity.getId() + " " + EntityType.getKey(entity.getType()) + " \"" + entity.getName().getString()
                + "\" at " + String.format(Locale.ROOT, "%.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ());
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new CommandError("missing argument " + (i + 1));
        return a[i];
    }

    private static int integer(String[] a, int i) {
        return integer(arg(a, i));
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandError("not a whole number: " + text);
        }
    }

    private static double number(String[] a, int i) {
        try {
            return Double.parseDouble(arg(a, i));
        } catch (NumberFormatException e) {
            throw new CommandError("not a number: " + a[i]);
        }
    }

    private static final class CommandError extends RuntimeException {
        CommandError(String message) {
            super(message);
        }
    }
}
