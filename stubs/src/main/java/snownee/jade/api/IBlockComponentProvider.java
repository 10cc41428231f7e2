// Stand-in for the host: IBlockComponentProvider, written from the mod's calls.
package snownee.jade.api;

public interface IBlockComponentProvider {
}
