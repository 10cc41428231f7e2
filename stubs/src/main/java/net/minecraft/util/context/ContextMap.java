// Stand-in for the host: a bag of context values (here handed through untouched).
package net.minecraft.util.context;

public final class ContextMap {
}
