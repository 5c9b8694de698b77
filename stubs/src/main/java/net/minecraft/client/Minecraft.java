package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

import top.quabetia.stubs.render.WorldRender;

/**
 * Stand-in for net.minecraft.client.Minecraft: the client. It holds the level, the player, the open screen and a
 * 960 x 540 window; tick() ticks them and renderFrame() records a frame. Fields with two names are set under both.
 */
public class Minecraft {
    private static Minecraft instance;
    private static final float PARTIAL_TICK = 1.0F;
    public final File gameDirectory;
    public final File f_91069_;
    public final Font font = new Font();
    public final Font f_91062_ = font;
    public LocalPlayer player;
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public Screen f_91080_;
    private final Window window = new Window(960, 540);
    private final TextureManager textureManager = new TextureManager();
    private ResourceManager resourceManager;
    private GuiGraphics lastFrame = new GuiGraphics(this);

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    /** The client; made on first use with the working directory as game directory if none was made before. */
    public static Minecraft getInstance() {
        if (instance == null) new Minecraft(new File("."));
        return instance;
    }

    public static Minecraft m_91087_() {
        return getInstance();
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.f_91073_ = level;
    }

    public Window getWindow() {
        return window;
    }

    public Window m_91268_() {
        return getWindow();
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = new ReloadableResourceManager();
        return resourceManager;
    }

    public ResourceManager m_91098_() {
        return getResourceManager();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return WorldRender.dispatcher();
    }

    public EntityRenderDispatcher m_91290_() {
        return getEntityRenderDispatcher();
    }

    /** The frame's partial tick: frames are drawn right after a tick, so entities are where the tick left them. */
    public float m_91296_() {
        return PARTIAL_TICK;
    }

    /**
     * Opens a screen (null closes it). ScreenEvent.Opening is posted first; a cancelled event opens nothing and
     * the event's new screen is the one opened. The old screen's removed() runs, then the new one's init.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (next != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next));
            if (event.isCanceled()) return;
            next = event.getNewScreen();
        }
        if (old != null && next != old) old.removed();
        screen = next;
        f_91080_ = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void m_91152_(Screen next) {
        setScreen(next);
    }

    /** The window changed size: the open screen is laid out again. */
    public void resizeDisplay() {
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: the level (time and entities), then the open screen. */
    public void tick() {
        if (level != null) {
            level.tick(() -> true);
            level.tickEntities();
        }
        if (screen != null) screen.tick();
    }

    /**
     * Records one frame: the world's entities when no screen is open, the screen with its tooltip, then the HUD
     * (RenderGuiEvent.Post). The record is kept as lastFrame().
     */
    public void renderFrame(int mouseX, int mouseY) {
        Util.awaitBackground();
        GuiGraphics graphics = new GuiGraphics(this);
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, width, height, 0, -10000, 10000), new Matrix4f());
        WorldRender.beginFrame();
        if (screen == null && level != null) WorldRender.renderLevel(level.getAllEntities(), player, PARTIAL_TICK);
        if (screen != null) screen.renderWithTooltip(graphics, mouseX, mouseY, PARTIAL_TICK);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        graphics.flush();
        lastFrame = graphics;
    }

    /** The record of the last frame drawn (empty before the first frame). */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }
}
