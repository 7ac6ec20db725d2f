package unnamed;

/**
 * Sprite model holding a set of frames and render parameters.
 */
public final class Sprite {

    /**
     * New sprites start visible, at frame 0.
     */
    public boolean visible = true;

    /** Sprite frames. */
    public Frame[] frames;

    /** Active frame index. */
    public int index = 0;

    public byte flags;

    public short width;

    public short height;
}
