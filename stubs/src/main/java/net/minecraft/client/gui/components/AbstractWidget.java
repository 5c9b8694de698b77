package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Stand-in for net.minecraft.client.gui.components.AbstractWidget: only what quabetia calls. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    /** Both names are true by default; the widget is active only while both are (each caller writes one name). */
    public boolean active = true;
    public boolean f_93623_ = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int m_252754_() {
        return getX();
    }

    public int getY() {
        return y;
    }

    public int m_252907_() {
        return getY();
    }

    public int getWidth() {
        return width;
    }

    public int m_5711_() {
        return getWidth();
    }

    public int getHeight() {
        return height;
    }

    public int m_93694_() {
        return getHeight();
    }

    public Component getMessage() {
        return message;
    }

    public Component m_6035_() {
        return getMessage();
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void m_93666_(Component message) {
        setMessage(message);
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void m_257544_(Tooltip tooltip) {
        setTooltip(tooltip);
    }

    public boolean isActive() {
        return visible && active && f_93623_;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || isFocused();
    }

    public boolean m_198029_() {
        return isHoveredOrFocused();
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
        Minecraft minecraft = Minecraft.getInstance();
        if (tooltip != null && isHovered && minecraft.screen != null) {
            minecraft.screen.setTooltipForNextRenderPass(tooltip.message());
        }
    }

    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * This is empty here, so a widget that overrides neither method draws nothing; in Minecraft
     * renderWidget is abstract.
     */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return isActive() && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played here, unlike Minecraft's widget.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Minecraft's widget calls onRelease before answering; here only the button is checked.
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // As with release, no onDrag is called here.
        return button == 0;
    }
}
