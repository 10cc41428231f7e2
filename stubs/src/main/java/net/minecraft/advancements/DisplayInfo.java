// Stand-in for the host: how an advancement is shown: icon, title, description, background, frame.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public record DisplayInfo(ItemStackTemplate icon, Component title, Component description, Optional<ClientAsset.Texture> background,
        AdvancementType type, boolean hidden) {
}
