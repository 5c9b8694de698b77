package net.minecraft.client.gui.components.events;

/**
 * Stand-in for net.minecraft.client.gui.components.events.GuiEventListener: only what quabetia calls.
 * Each input method has its Mojang name, which calls the SRG name holding the base behaviour, so an override under
 * either name takes effect. Callers use the Mojang names.
 */
public interface GuiEventListener {
    default void mouseMoved(double x, double y) {
        m_94757_(x, y);
    }

    default void m_94757_(double x, double y) {
    }

    default boolean mouseClicked(double x, double y, int button) {
        return m_6375_(x, y, button);
    }

    default boolean m_6375_(double x, double y, int button) {
        return false;
    }

    default boolean mouseReleased(double x, double y, int button) {
        return m_6348_(x, y, button);
    }

    default boolean m_6348_(double x, double y, int button) {
        return false;
    }

    default boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        return m_7979_(x, y, button, dragX, dragY);
    }

    default boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        return false;
    }

    /** The 1.21 four-argument form; the 1.20 form m_6050_ takes the vertical amount only. */
    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return m_6050_(x, y, scrollY);
    }

    default boolean m_6050_(double x, double y, double amount) {
        return false;
    }

    default boolean keyPressed(int key, int scanCode, int modifiers) {
        return m_7933_(key, scanCode, modifiers);
    }

    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return m_5534_(c, modifiers);
    }

    default boolean m_5534_(char c, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double x, double y) {
        return m_5953_(x, y);
    }

    default boolean m_5953_(double x, double y) {
        return false;
    }

    /**
     * In this stub, setFocused stores nothing and isFocused stays false unless a listener
     * overrides them; in Minecraft each listener must implement both.
     */
    default void setFocused(boolean focused) {
        m_93692_(focused);
    }

    default void m_93692_(boolean focused) {
    }

    default boolean isFocused() {
        return m_93696_();
    }

    default boolean m_93696_() {
        return false;
    }
}
