// Stand-in for the host: DelegateBlockStateModel, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class DelegateBlockStateModel {
}
