// Stand-in for the host: PayloadRegistrar, written from the mod's calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
