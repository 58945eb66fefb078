// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.texture;

/**
 * A texture the texture manager can hold. There is no GPU here: the id is a number handed out on
 * first use, and what "the GPU" holds under it is the texture's own pixels ({@link #contents()}).
 */
public abstract class AbstractTexture implements AutoCloseable {
    private static final java.util.Map<Integer, AbstractTexture> BY_ID = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger(1);
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;
    private boolean released;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void releaseId() {
        released = true;
        if (id != -1) BY_ID.remove(id);
        id = -1;
    }

    public int getId() {
        if (id == -1) {
            id = NEXT_ID.getAndIncrement();
            BY_ID.put(id, this);
        }
        return id;
    }

    /** Stand-in only: the texture with this id, or null. */
    @javax.annotation.Nullable
    public static AbstractTexture byId(int id) {
        return BY_ID.get(id);
    }

    /** Stand-in only: the pixels this texture holds, or null when it has none. */
    @javax.annotation.Nullable
    public com.mojang.blaze3d.platform.NativeImage contents() {
        return null;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void close() {
    }
}
