/*
 * Defines a small ore sample block, tied to one material, that sits on solid ground and reports
 * the nearest planned vein holding that material when clicked. The click runs only on the server.
 * It gets the level's ore host from ProspectorItem, asks VeinGridFeature for the nearest planned
 * vein containing the material's id, and sends either a not-found message or the vein's name and
 * the Y of its centre.
 */
package com.belvatix.block;

import com.belvatix.item.ProspectorItem;
import com.belvatix.material.TechMaterial;
import com.belvatix.worldgen.VeinGridFeature;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A loose piece of ore on the ground, marking the vein of its material below. */
public class OreSampleBlock extends Block {
    /**
     * A 6 by 6 footprint centred in the block and 3 high, with box coordinates in sixteenths of a
     * block.
     */
    private static final VoxelShape SHAPE = Block.box(5.0, 0.0, 5.0, 11.0, 3.0, 11.0);
    public final TechMaterial material;

    public OreSampleBlock(Properties props, TechMaterial material) {
        super(props);
        this.material = material;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // It lies on a solid top face.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /** Right-click names the vein of the sample's material below and the depth of its centre (the guide's "Finding veins"). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            TechMaterial.OreHost host = ProspectorItem.host(server);
            // A level with no ore host yields no plan, which leads to the not-found message.
            VeinGridFeature.Planned plan = host == null ? null
                    : VeinGridFeature.nearest(server, host, pos, vein -> vein.contains(material.id()));
            // The vein's name is a translation key built from its id, and the centre's Y is passed
            // as the depth argument.
            player.sendOverlayMessage(plan == null
                    ? Component.translatable("message.belvatix.ore_sample_none").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("message.belvatix.ore_sample", Component.translatable("vein.belvatix." + plan.vein().id),
                            plan.centre().getY()).withStyle(ChatFormatting.GOLD));
        }
        // SUCCESS on both sides, so the click is consumed even when nothing is found.
        return InteractionResult.SUCCESS;
    }
}
