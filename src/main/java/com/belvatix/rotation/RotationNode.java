package com.belvatix.rotation;

/**
 * A block entity attached to a rotary block that takes part in its network: it may offer
 * rotation, want rotation, or both, and is told each tick what it gave and got.
 */
public interface RotationNode {
  /** How much this node offers to the network this tick. */
  default int offer() {
    // The network reads negative offers as zero; drawn is called when the offer is positive or
    // nothing is wanted.
    return 0;
  }

  /** How much of this node's offer the network drew. */
  default void drawn(int rp) {}

  /** How much this node wants from the network this tick. */
  default int wants() {
    // Negative wants are read as zero; receive is called only when this is positive.
    return 0;
  }

  /** How much the network delivered to this node. */
  default void receive(int rp) {}
}
