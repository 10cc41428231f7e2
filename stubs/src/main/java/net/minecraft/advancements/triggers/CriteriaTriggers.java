// Stand-in for the host: CriteriaTriggers, written from the mod's calls.
package net.minecraft.advancements.triggers;

public class CriteriaTriggers {
}
