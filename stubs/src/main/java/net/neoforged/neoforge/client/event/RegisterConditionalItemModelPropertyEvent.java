// Stand-in for the host: registration of conditional item model properties.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/**
 * Codecs kept by id in order; a repeated id overwrites.
 */
public class RegisterConditionalItemModelPropertyEvent extends Event {
    public final Map<Identifier, MapCodec<? extends ConditionalItemModelProperty>> properties = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends ConditionalItemModelProperty> codec) {
        properties.put(id, codec);
    }
}
