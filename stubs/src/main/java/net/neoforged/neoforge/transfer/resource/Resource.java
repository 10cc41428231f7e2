// Stand-in for the host: an immutable kind of thing a handler holds (an item or a fluid, with its components).
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
