package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Stand-in for com.mojang.blaze3d.platform.NativeImage: a PNG's size and pixels, read through javax.imageio. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** Pixels in NativeImage's order: alpha, blue, green, red from the high byte down. */
    private final int[] pixels;

    private NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        int[] abgr = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            abgr[i] = (c & 0xFF00FF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
        }
        return new NativeImage(image.getWidth(), image.getHeight(), abgr);
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        return read(in);
    }

    public int getWidth() {
        return width;
    }

    public int m_84982_() {
        return getWidth();
    }

    public int getHeight() {
        return height;
    }

    public int m_85084_() {
        return getHeight();
    }

    public int getPixelRGBA(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("Pixel out of bounds: " + x + ", " + y);
        }
        return pixels[y * width + x];
    }

    public int m_84985_(int x, int y) {
        return getPixelRGBA(x, y);
    }

    /**
     * This body is empty, unlike the game's NativeImage, whose close() frees the pixels held in
     * native memory.
     */
    @Override
    public void close() {
    }
}
