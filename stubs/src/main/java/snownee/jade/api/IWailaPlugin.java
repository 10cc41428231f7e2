// Stand-in for the host: IWailaPlugin, the block-info overlay's plugin with its server and client registration.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
