// Stand-in for the host: Resource, written from the mod's calls.
package net.neoforged.neoforge.transfer.resource;

public class Resource {
}
