package com.belvatix.api;

/**
 * One end of a mechanical-rotation transmission: a block offering rotation.
 */
public interface RotationSource {
    /**
     * Rotation the block offers this tick. {@code <= 0} contributes nothing.
     */
    int rotationOffer();

    /**
     * The network drew {@code rp} from this source this tick. The default ignores it.
     */
    default void rotationDrawn(int rp) {}
}
