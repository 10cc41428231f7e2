// Stand-in for the host: the skin layers a player can show or hide.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public enum PlayerModelPart {
    CAPE("cape"),
    JACKET("jacket"),
    LEFT_SLEEVE("left_sleeve"),
    RIGHT_SLEEVE("right_sleeve"),
    LEFT_PANTS_LEG("left_pants_leg"),
    RIGHT_PANTS_LEG("right_pants_leg"),
    HAT("hat");

    private final Component name;

    PlayerModelPart(String id) {
        this.name = Component.translatable("options.modelPart." + id);
    }

    public Component getName() {
        return name;
    }
}
