// Stand-in for the host: the standard fields of a model json (parent, textures).
package net.neoforged.neoforge.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;

public record StandardModelParameters(Identifier parent, TextureSlots textures) {
    public static StandardModelParameters parse(JsonObject json, JsonDeserializationContext context) {
        Identifier parent = json.has("parent") ? Identifier.parse(json.get("parent").getAsString()) : null;
        Map<String, Material> slots = new HashMap<>();
        if (json.has("textures")) {
            for (var entry : json.getAsJsonObject("textures").entrySet()) {
                // Every value is parsed as a sprite id, while the game's model loader also takes
                // '#name' references to other slots, which are not resolved here.
                slots.put(entry.getKey(), new Material(Identifier.parse(entry.getValue().getAsString())));
            }
        }
        return new StandardModelParameters(parent, new TextureSlots(slots));
    }
}
