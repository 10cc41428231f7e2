// Stand-in for the host: what a player gets on completing an advancement (the experience it pays).
package net.minecraft.advancements;

import net.minecraft.server.level.ServerPlayer;

public record AdvancementRewards(int experience) {
    public void grant(ServerPlayer player) {
        player.giveExperiencePoints(experience);
    }
}
