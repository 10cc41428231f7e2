// Stand-in for the host: HumanoidModel, written from the mod's calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
