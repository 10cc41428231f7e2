/*
 * Wires up the mod's client side. The constructor passes client-only callbacks for opening the
 * guide, reading the jump key, lens replies and prospect results to common code. Static handlers
 * on the client event bus attach screens to menu types, renderers to block entity types and models
 * to fluids. They also register block tints, fill the client recipe cache and add tooltip lines.
 * Two handlers run at highest priority so their work is done before other listeners of the same
 * event run.
 */
package com.belvatix;

import com.belvatix.client.AssemblerScreen;
import com.belvatix.client.BatteryBufferScreen;
import com.belvatix.client.BoilerScreen;
import com.belvatix.client.CrateScreen;
import com.belvatix.client.BulkChestRenderer;
import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.client.CombustionGeneratorScreen;
import com.belvatix.client.CoverRenderer;
import com.belvatix.client.ElectricMachineScreen;
import com.belvatix.client.ItemBusScreen;
import com.belvatix.client.JetpackInput;
import com.belvatix.client.PipeFluidRenderer;
import com.belvatix.client.PrimitiveFurnaceScreen;
import com.belvatix.client.ProcessingMachineScreen;
import com.belvatix.client.SteamMachineScreen;
import com.belvatix.client.SteamTurbineScreen;
import com.belvatix.client.TankRenderer;
import com.belvatix.client.guide.GuideScreen;
import com.belvatix.client.guide.ProspectMarks;
import com.belvatix.client.lens.LensHud;
import com.belvatix.client.lib.LibClient;
import com.belvatix.cover.CoverHosts;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.lens.LensNetwork;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.ModMenus;
import com.belvatix.storage.StorageBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSources;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSource;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@Mod(value = "belvatix", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class BelvaTixClient {
    /**
     * LibClient is initialised first. The remaining assignments store functions in static fields
     * on BelvaTix, so common code can call client behaviour without naming client classes.
     */
    public BelvaTixClient(ModContainer container) {
        LibClient.init(container);
        // client-only hooks handed to the common side
        BelvaTix.openGuide = () -> Minecraft.getInstance().gui.setScreen(new GuideScreen());
        // A method reference, so each call reads the current jump state from JetpackInput instead
        // of a value captured at startup.
        BelvaTix.jumpHeld = JetpackInput::jumping;
        // Lens replies that arrive on the client are delivered to LensHud::receive.
        LensNetwork.REPLY.onClient(LensHud::receive);
        BelvaTix.prospectReceived = ProspectMarks::receive;
    }

    /**
     * Maps each menu type to the screen built when that menu opens on the client. The crate menu
     * is registered from StorageBlocks rather than ModMenus.
     */
    @SubscribeEvent
    static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.BOILER.get(), BoilerScreen::new);
        event.register(ModMenus.STEAM_MACHINE.get(), SteamMachineScreen::new);
        event.register(ModMenus.PRIMITIVE_FURNACE.get(), PrimitiveFurnaceScreen::new);
        event.register(ModMenus.ELECTRIC_MACHINE.get(), ElectricMachineScreen::new);
        event.register(ModMenus.STEAM_TURBINE.get(), SteamTurbineScreen::new);
        event.register(ModMenus.BATTERY_BUFFER.get(), BatteryBufferScreen::new);
        event.register(ModMenus.PROCESSING_MACHINE.get(), ProcessingMachineScreen::new);
        event.register(ModMenus.COMBUSTION_GENERATOR.get(), CombustionGeneratorScreen::new);
        event.register(ModMenus.ITEM_BUS.get(), ItemBusScreen::new);
        event.register(ModMenus.ASSEMBLER.get(), AssemblerScreen::new);
        event.register(StorageBlocks.CRATE_MENU.get(), CrateScreen::new);
    }

    // every block entity type that can host covers gets the cover renderer
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onRegisterCoverRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Highest priority makes this run before onRegisterRenderers for the same event, so every
        // type from CoverHosts.hostTypes() is given CoverRenderer first.
        for (var type : CoverHosts.hostTypes()) event.registerBlockEntityRenderer(type, CoverRenderer::new);
    }

    /**
     * Tanks, fluid pipes and bulk chests get their own block entity renderers.
     */
    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.TANK.get(), TankRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FLUID_PIPE.get(), PipeFluidRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BULK_CHEST.get(), BulkChestRenderer::new);
    }

    /** fluid models: steam and oil use their own textures, every other fluid kind shares a
     *  base texture tinted with a constant tint source of the kind's color. */
    @SubscribeEvent
    static void onFluidModels(net.neoforged.neoforge.client.event.RegisterFluidModelsEvent event) {
        // The shared materials are built once, outside the loop, and reused for every fluid kind
        // that needs them.
        var steamStill = new net.minecraft.client.resources.model.sprite.Material(
            net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "block/steam"));
        var base = new net.minecraft.client.resources.model.sprite.Material(
            net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "block/fluid_base"));
        var gasBase = new net.minecraft.client.resources.model.sprite.Material(
            net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "block/gas_base"));
        for (var kind : FluidKind.values()) {
            // Steam uses one texture for both still and flowing, with no tint. It is registered
            // only for ModFluids.STEAM, because no flowing steam fluid is passed.
            if (kind == FluidKind.STEAM) {
                event.register(new net.minecraft.client.renderer.block.FluidModel.Unbaked(
                    steamStill, steamStill, null, (FluidTintSource) null), ModFluids.STEAM);
                continue;
            }
            if (kind == FluidKind.OIL) {
                // oil has separate still and flowing textures and no tint
                var still = new net.minecraft.client.resources.model.sprite.Material(
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "block/oil_still"));
                var flow = new net.minecraft.client.resources.model.sprite.Material(
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "block/oil_flow"));
                event.register(new net.minecraft.client.renderer.block.FluidModel.Unbaked(
                    still, flow, null, (FluidTintSource) null), ModFluids.OIL, ModFluids.FLOWING_OIL);
                continue;
            }
            var tex = kind.gas ? gasBase : base; // liquids use the fluid base, gases the gas base
            // OR-ing with 0xFF000000 forces full alpha onto the kind's RGB color, so 0x3366CC
            // becomes 0xFF3366CC. The model is registered for whatever fluids ModFluids.ALL holds
            // for this kind.
            event.register(new net.minecraft.client.renderer.block.FluidModel.Unbaked(
                tex, tex, null, net.neoforged.neoforge.client.fluid.FluidTintSources.constant(
                    0xFF000000 | kind.color)), ModFluids.ALL.get(kind));
        }
    }

    /**
     * Highest priority stores the received recipe map in ClientMachineRecipes before listeners at
     * default priority handle the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onRecipesReceived(net.neoforged.neoforge.client.event.RecipesReceivedEvent event) {
        ClientMachineRecipes.set(event.getRecipeMap());
    }

    /**
     * Every tint here is a constant: block colors are fixed at registration and never depend on
     * position or state.
     */
    @SubscribeEvent
    static void onBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // ores tint per stone and per material
        for (var ores : java.util.List.of(ModBlocks.ORE_BLOCKS, ModBlocks.SMALL_ORES))
            ores.forEach((stone, byMaterial) -> byMaterial.forEach((material, ore) ->
                event.register(List.of(BlockTintSources.constant(
                    com.belvatix.client.OreTints.of(material, stone))), ore.get())));
        // storage blocks: the block shape recolored flat with the metal
        ModBlocks.STORAGE_BLOCKS.forEach((material, block) -> event.register(
            List.of(BlockTintSources.constant(0xFF000000 | material.color())),
            block.get()));
        // Pipes, like storage blocks and cables, take their type's RGB color with alpha forced to
        // full.
        ModBlocks.PIPES.forEach((type, block) -> event.register(
            List.of(BlockTintSources.constant(0xFF000000 | type.color)), block.get()));
        // the item pipe has a single fixed tint
        event.register(List.of(BlockTintSources.constant(0xFF6FA8DC)), ModBlocks.ITEM_PIPE.get());
        // Ore samples always use the ore tint for the plain STONE variant, whatever stone they
        // were found in.
        ModBlocks.ORE_SAMPLES.forEach((material, sample) -> event.register(
            List.of(BlockTintSources.constant(com.belvatix.client.OreTints.of(
                material, com.belvatix.material.OreStone.STONE))), sample.get()));
        // cables tint to their type color, same scheme as pipes
        ModBlocks.CABLES.forEach((type, block) -> event.register(
            List.of(BlockTintSources.constant(0xFF000000 | type.color)), block.get()));
    }

    /**
     * Adds up to two lines: a head-wear line for any item carrying HEAD_WEAR, then a hint line
     * only for belvatix items.
     */
    @SubscribeEvent
    static void onItemTooltip(ItemTooltipEvent event) {
        // worn heads show their remaining life
        var wear = event.getItemStack().get(com.belvatix.registry.ModDataComponents.HEAD_WEAR.get());
        // Tool parts are checked in enum order, and the break means only the first part with a
        // head metal produces a line.
        if (wear != null) for (var part : com.belvatix.tool.ToolPart.values()) {
            var head = com.belvatix.tool.ToolHeads.headItemMetal(event.getItemStack(), part);
            if (head != null) {
                // The remaining life is clamped at zero. With life 200 and wear 250 the line shows
                // 0 of 200 rather than a negative number.
                int life = com.belvatix.tool.ToolHeads.life(head);
                event.getToolTip().add(net.minecraft.network.chat.Component.translatable(
                    "tooltip.belvatix.head_wear", Math.max(0, life - wear), life)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
                break;
            }
        }
        var itemID = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(
            event.getItemStack().getItem());
        // The namespace check comes after the wear line, so wear is still shown on items from
        // other mods.
        if (!itemID.getNamespace().equals("belvatix")) return;
        // flavor lines come from the item's hint lang key, with a per-stone variant when one
        // is translated; items without a translated key get no line
        String hintKey = "hint.belvatix." + itemID.getPath();
        // ROCK keeps the base key. Any other knapping material first tries
        // "hint.belvatix.<path>.<id>" and uses it only if that key is translated.
        var stone = com.belvatix.knapping.KnapMaterial.of(event.getItemStack());
        if (stone != com.belvatix.knapping.KnapMaterial.ROCK) {
            if (net.minecraft.locale.Language.getInstance().has(hintKey + "." + stone.id))
                hintKey += "." + stone.id;
        }
        // The empty check guards add(1, ...), which needs at least one existing line. On an empty
        // list index 1 is out of range and would throw.
        if (!net.minecraft.locale.Language.getInstance().has(hintKey) || event.getToolTip().isEmpty()) return;
        // dark aqua, second line (the first is the item's name)
        event.getToolTip().add(1, net.minecraft.network.chat.Component.translatable(hintKey)
            .withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
    }
}
