package unnamed;

/**
 * A sprite frame: the element type of Sprite.frames. Nothing reads a member of it yet.
 */
public final class Frame {
}
