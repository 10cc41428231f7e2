// Stand-in for the host: IWailaClientRegistration, written from the mod's calls.
package snownee.jade.api;

public class IWailaClientRegistration {
}
