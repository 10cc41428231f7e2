// Stand-in for the host: DelegatingResourceHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public class DelegatingResourceHandler {
}
