package com.mojang.blaze3d.platform;

/** Stand-in for com.mojang.blaze3d.platform.Window: the game window in GUI pixels, at GUI scale 1. */
public final class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Console-only: the window's size in GUI pixels (Minecraft.resizeDisplay() lays the screen out again). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int m_85445_() {
        return getGuiScaledWidth();
    }

    public int getGuiScaledHeight() {
        return height;
    }

    public int m_85446_() {
        return getGuiScaledHeight();
    }

    public double getGuiScale() {
        return 1.0;
    }
}
