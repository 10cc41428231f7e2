// Stand-in for the host: the tags of items the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Each key joins the item registry with a path in the minecraft namespace; only these eight item
 * tags exist here.
 */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> REPAIRS_IRON_ARMOR = create("repairs_iron_armor");
    public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = create("repairs_leather_armor");
    public static final TagKey<Item> REPAIRS_NETHERITE_ARMOR = create("repairs_netherite_armor");
    public static final TagKey<Item> SAPLINGS = create("saplings");
    public static final TagKey<Item> STONE_TOOL_MATERIALS = create("stone_tool_materials");

    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }
}
