// Stand-in for the host: IModPlugin, written from the mod's calls.
package mezz.jei.api;

public interface IModPlugin {
}
