// Stand-in for the host: IConfigScreenFactory, written from the mod's calls.
package net.neoforged.neoforge.client.gui;

public class IConfigScreenFactory {
}
