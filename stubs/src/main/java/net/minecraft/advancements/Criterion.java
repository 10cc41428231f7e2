// Stand-in for the host: one criterion of an advancement, as data names it (trigger id and its conditions).
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.Identifier;

public record Criterion(Identifier trigger, JsonObject conditions) {
}
