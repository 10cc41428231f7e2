package com.belvatix.knapping;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

/**
 * A knapped tool's stone, carried in its item as a data component. Stamping a material onto a tool scales its
 * durability and mining speed and adds to its base attack damage and attack speed.
 */
public enum KnapMaterial implements StringRepresentable {
    /**
     * Columns are id, durability factor, mining-speed factor, attack-damage bonus and attack-speed
     * bonus. ROCK is the identity.
     */
    ROCK("rock", 1F, 1F, 0F, 0F),
    FLINT("flint", 1.5F, 1.3F, 0.5F, 0F),
    OBSIDIAN("obsidian", 0.5F, 1.5F, 2F, 0.4F);

    public static final Codec<KnapMaterial> CODEC = StringRepresentable.fromEnum(KnapMaterial::values);
    /**
     * The network form is the ordinal and the saved form is the id. Reordering constants changes
     * the wire ids, and renaming an id breaks saved stacks.
     */
    public static final StreamCodec<ByteBuf, KnapMaterial> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> values()[i], Enum::ordinal);

    public final String id;
    public final float durability;
    /** Multiplier on each tool rule's mining speed; rules at 1000 or more keep theirs. */
    public final float speed;
    public final float damage;
    public final float attackSpeed;

    KnapMaterial(String id, float durability, float speed, float damage, float attackSpeed) {
        this.id = id;
        this.durability = durability;
        this.speed = speed;
        this.damage = damage;
        this.attackSpeed = attackSpeed;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public static KnapMaterial of(ItemStack stack) {
        // A stack without the component reads as ROCK.
        return stack.getOrDefault(Knapping.MATERIAL.get(), KnapMaterial.ROCK);
    }

    /** The stamped tool's name, from the item's translation key suffixed with this material's id. */
    public Component name(Item item) {
        return Component.translatable(item.getDescriptionId() + "." + id);
    }

    /**
     * Makes a tool this material: stamps the component, renames it, scales max damage and the mining speed of
     * its tool rules off the item's default components, and adds to its base attack damage and attack speed
     * modifiers. Rock tools return unchanged.
     */
    public ItemStack stamp(ItemStack stack) {
        // Changes the given stack in place and returns that same stack.
        if (this == ROCK) return stack;
        Item item = stack.getItem();
        stack.set(Knapping.MATERIAL.get(), this);
        stack.set(DataComponents.ITEM_NAME, name(item));
        // The values come from the item's defaults, not the stack's, so stamping twice does not
        // compound.
        Integer max = item.components().get(DataComponents.MAX_DAMAGE);
        // Worked values: flint turns 60 into 90, and obsidian turns 59 into 30 (29.5 rounded). The
        // result is never below 1.
        if (max != null) stack.set(DataComponents.MAX_DAMAGE, Math.max(1, Math.round(max * durability)));
        Tool tool = item.components().get(DataComponents.TOOL);
        if (tool != null) {
            List<Tool.Rule> rules = new ArrayList<>();
            for (Tool.Rule rule : tool.rules()) {
                rules.add(new Tool.Rule(rule.blocks(),
                        rule.speed().map(s -> s >= 1000F ? s : s * speed), rule.correctForDrops()));
            }
            stack.set(DataComponents.TOOL, new Tool(rules, tool.defaultMiningSpeed(), tool.damagePerBlock(),
                    tool.canDestroyBlocksInCreative()));
        }
        ItemAttributeModifiers modifiers = item.components().get(DataComponents.ATTRIBUTE_MODIFIERS);
        // If the modifier list is missing or empty, the attributes are left untouched.
        if (modifiers != null && !modifiers.modifiers().isEmpty()) {
            List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
            for (ItemAttributeModifiers.Entry e : modifiers.modifiers()) {
                AttributeModifier m = e.modifier();
                // Only the base attack-damage and attack-speed modifiers change; all others pass
                // through as they are. For example, obsidian raises −2.8 attack speed to −2.4.
                double add = m.id().equals(Item.BASE_ATTACK_DAMAGE_ID) ? damage
                        : m.id().equals(Item.BASE_ATTACK_SPEED_ID) ? attackSpeed : 0;
                entries.add(add == 0 ? e : new ItemAttributeModifiers.Entry(e.attribute(),
                        new AttributeModifier(m.id(), m.amount() + add, m.operation()), e.slot(), e.display()));
            }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(entries));
        }
        return stack;
    }
}
