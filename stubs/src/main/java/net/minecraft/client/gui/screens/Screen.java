/*
 * Widgets added here join the input children and, if renderable, the draw list; init clears them,
 * drops focus and rebuilds them, and render draws the background and then each renderable in the
 * order it was added.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for net.minecraft.client.gui.screens.Screen: only what quabetia calls.
 * Methods screens override have the Mojang name calling the SRG name, which holds the base behaviour.
 */
public class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    protected final Component f_96539_;
    public int width;
    public int f_96543_;
    public int height;
    public int f_96544_;
    protected Minecraft minecraft;
    protected Minecraft f_96541_;
    protected Font font;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private Component tooltip;
    private static int heldModifiers;

    protected Screen(Component title) {
        this.title = title;
        this.f_96539_ = title;
    }

    public Component getNarrationMessage() {
        return title;
    }

    /** Opens the screen at the given size: sets the fields under both names and builds the widgets again. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = f_96541_ = minecraft;
        this.font = f_96547_ = minecraft.font;
        this.width = f_96543_ = width;
        this.height = f_96544_ = height;
        rebuildWidgets();
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    protected void init() {
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected void rebuildWidgets() {
        m_232761_();
    }

    protected void m_232761_() {
        clearWidgets();
        setFocused(null);
        int oldWidth = width;
        int oldHeight = height;
        init();
        // init() may set the size under either name (the 1.20 screens scale themselves); keep both the same
        if (f_96543_ != oldWidth) width = f_96543_;
        else f_96543_ = width;
        if (f_96544_ != oldHeight) height = f_96544_;
        else f_96544_ = height;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        return m_142416_(widget);
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) renderables.remove(renderable);
        children.remove(widget);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    public void tick() {
        m_86600_();
    }

    public void m_86600_() {
    }

    public void removed() {
        m_7861_();
    }

    public void m_7861_() {
    }

    public void onClose() {
        m_7379_();
    }

    public void m_7379_() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return m_7043_();
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return m_6913_();
    }

    public boolean m_6913_() {
        return true;
    }

    /**
     * Only Escape is handled; the game's Screen also moves focus with Tab and the arrow keys.
     */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
    }

    /** The in-world background: a translucent dark fill over the whole screen. */
    public void m_280273_(GuiGraphics graphics) {
        // A flat fill, where the game draws a dark gradient.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** Renders the screen and then the tooltip a hovered widget asked for during the render. */
    public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        tooltip = null;
        render(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null) graphics.renderTooltip(font, font.split(tooltip, 170), mouseX, mouseY);
    }

    public void setTooltipForNextRenderPass(Component tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Reads the bits from setHeldModifiers rather than the keyboard, unlike the game's Screen.
     */
    public static boolean hasControlDown() {
        return (heldModifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public static boolean m_96637_() {
        return hasControlDown();
    }

    public static boolean hasShiftDown() {
        return (heldModifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public static boolean m_96638_() {
        return hasShiftDown();
    }

    public static boolean m_96639_() {
        return (heldModifiers & GLFW.GLFW_MOD_ALT) != 0;
    }

    /** Console-only: the GLFW modifier bits (shift 1, control 2, alt 4) held while the next input is handled. */
    public static void setHeldModifiers(int modifiers) {
        heldModifiers = modifiers;
    }
}
