// Stand-in for the host: what a frame knows about the player, including the first-person hands.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class PlayerRenderState {
    public static class HandsAndItems {
        public final ItemStackRenderState mainHandRenderState = new ItemStackRenderState();
        public final ItemStackRenderState offHandRenderState = new ItemStackRenderState();
    }

    public final HandsAndItems firstPersonHandsAndItems = new HandsAndItems();
}
