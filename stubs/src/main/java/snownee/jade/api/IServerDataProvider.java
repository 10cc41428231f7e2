// Stand-in for the host: IServerDataProvider, written from the mod's calls.
package snownee.jade.api;

public interface IServerDataProvider<T> {
}
