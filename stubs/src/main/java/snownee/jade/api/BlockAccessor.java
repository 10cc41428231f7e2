// Stand-in for the host: BlockAccessor, written from the mod's calls.
package snownee.jade.api;

public interface BlockAccessor {
}
