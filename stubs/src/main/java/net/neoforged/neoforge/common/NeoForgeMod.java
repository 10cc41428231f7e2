// Stand-in for the host: the loader's own registered content the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    private static final Attribute CREATIVE_FLIGHT_ATTRIBUTE = new Attribute("neoforge.creative_flight", 0.0);
    public static final Holder<Attribute> CREATIVE_FLIGHT = () -> CREATIVE_FLIGHT_ATTRIBUTE;

    private NeoForgeMod() {}
}
