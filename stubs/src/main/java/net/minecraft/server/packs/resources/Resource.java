package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackResources;

/** Stand-in for net.minecraft.server.packs.resources.Resource: one file of a pack. */
public class Resource {
    private final PackResources source;
    private final Path file;

    public Resource(PackResources source, Path file) {
        this.source = source;
        this.file = file;
    }

    public InputStream open() throws IOException {
        return Files.newInputStream(file);
    }

    public InputStream m_215507_() throws IOException {
        return open();
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }
}
