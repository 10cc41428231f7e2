/*
 * A plain item that marks a machine upgrade of one `Type` and shows that type's tooltip line.
 */
package com.belvatix.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A machine upgrade of one {@link Type}.
 */
public class UpgradeItem extends Item
{
    public final Type type;

    /**
     * Each constant names one kind of upgrade, carrying its id.
     */
    public enum Type
    {
        SPEED("speed_upgrade"),
        MUFFLER("muffler_upgrade");

        /**
         * The suffix that builds the tooltip's translation key.
         */
        public final String id;

        Type(String id)
        {
            this.id = id;
        }
    }

    public UpgradeItem(Properties properties, Type type)
    {
        super(properties);
        this.type = type;
    }

    /**
     * The tooltip depends only on the type, never on the stack.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag)
    {
        // SPEED, for example, looks up tooltip.belvatix.speed_upgrade.
        builder.accept(Component.translatable("tooltip.belvatix." + type.id).withStyle(ChatFormatting.GRAY));
    }
}
