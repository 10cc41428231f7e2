// Stand-in for the host: StacksResourceHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public class StacksResourceHandler<T, U> {
}
