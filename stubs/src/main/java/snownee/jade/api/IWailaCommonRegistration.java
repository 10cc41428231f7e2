// Stand-in for the host: IWailaCommonRegistration, written from the mod's calls.
package snownee.jade.api;

public class IWailaCommonRegistration {
}
