// Stand-in for the host: IWailaPlugin, written from the mod's calls.
package snownee.jade.api;

public interface IWailaPlugin {
}
