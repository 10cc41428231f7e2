// Stand-in for the host: the client object, with its player, level, options, GUI (screen and HUD) and font; no window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterConditionalItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.fml.ModLoader;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.BlockPos;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ViewerPlugins;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public File gameDirectory = new File(".");
    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean paused;
    private int modifiers;
    /** The server's menu whose screen was last opened: the server asks the client once to open a menu's screen. */
    private AbstractContainerMenu shownMenu;
    /** The player's advancement changes the connection's copy was last sent at. */
    private int advancementChanges = -1;

    /**
     * The real getInstance only returns the client made at startup; this stub makes one on the
     * first call.
     */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
        advancementChanges = -1;
    }

    /**
     * Nothing in this stub sets the current server, so this is always null.
     */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public Window getWindow() {
        return window;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /**
     * Nothing in this stub sets the flag, so this is always false, where the real client reports a
     * paused singleplayer game.
     */
    public boolean isPaused() {
        return paused;
    }

    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * The real client asks the window which keys are held now; this stub tests a bit of the mask
     * last given to setModifiers, 1 for Shift, 2 for Control and 4 for Alt.
     */
    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }

    public boolean hasAltDown() {
        return (modifiers & 4) != 0;
    }

    /**
     * Runs the task at once on the caller's thread; the real client queues a task given from
     * another thread for its own thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void start(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        RegisterMenuScreensEvent screens = new RegisterMenuScreensEvent();
        // The host's own screens for the vanilla menu types.
        for (MenuType<?> type : List.of(MenuType.GENERIC_9x1, MenuType.GENERIC_9x2, MenuType.GENERIC_9x3, MenuType.GENERIC_9x4,
                MenuType.GENERIC_9x5, MenuType.GENERIC_9x6, MenuType.GENERIC_3x3, MenuType.CRAFTING, MenuType.HOPPER))
            screens.<AbstractContainerMenu, ContainerScreen>register(type, ContainerScreen::new);
        ModLoader.postToMods(screens);
        ModLoader.postToMods(new EntityRenderersEvent.RegisterRenderers());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        ModLoader.postToMods(keys);
        options.addKeyMappings(keys.mappings);
        RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent(VanillaGuiLayers.ALL);
        ModLoader.postToMods(layers);
        gui.layers.addAll(layers.layers);
        ModLoader.postToMods(new RegisterColorHandlersEvent.BlockTintSources());
        ModLoader.postToMods(new RegisterClientExtensionsEvent());
        ModLoader.postToMods(new RegisterFluidModelsEvent());
        ModLoader.postToMods(new RegisterConditionalItemModelPropertyEvent());
        ModLoader.postToMods(new RegisterCustomEnvironmentEffectRendererEvent());
        ModLoader.postToMods(new ModelEvent.RegisterLoaders());
        SpriteGetter sprites = new SpriteGetter();
        ModLoader.postToMods(new ModelEvent.ModifyBakingResult(new ModelEvent.BakingResult(modelManager.getBlockStateModelSet().models),
                id -> sprites.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, id))));
        level = new ClientLevel(serverLevel);
        player = new LocalPlayer(level, serverPlayer.getGameProfile(), serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        connection = new ClientPacketListener();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(gameMode, player));
        // The server's recipes reach the client at login; the recipe viewer and block-info overlay then start.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RecipesReceivedEvent(singleplayerServer != null
                ? singleplayerServer.getRecipeManager().recipeMap() : net.minecraft.world.item.crafting.RecipeMap.EMPTY));
        net.neoforged.fml.ViewerPlugins.start();
    }

    public void tick() {
        if (player != null && player.mirror() != null) {
            syncHeld();
            syncAdvancements();
            AbstractContainerMenu open = player.mirror().containerMenu;
            if (open == player.mirror().inventoryMenu) shownMenu = null;
            if (open != player.mirror().inventoryMenu && open != shownMenu) {
                shownMenu = open;
                player.containerMenu = open;
                Screen screen = RegisterMenuScreensEvent.create(open.getType(), open, player.getInventory(), player.mirror().containerTitle());
                if (screen != null) gui.setScreen(screen);
            } else if (open == player.mirror().inventoryMenu && gui.screen() instanceof AbstractContainerScreen<?> container
                    && container.getMenu() != player.mirror().inventoryMenu) {
                player.containerMenu = player.inventoryMenu;
                gui.setScreen(null);
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        // The client's own player ticks too, as the entities of the client's level do.
        if (player != null) player.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The server's position, facing, held items and selected slot reach the client player when they change. */
    void syncHeld() {
        ServerPlayer mirror = player.mirror();
        // The movement keys held: the client's input, sent to the server as the player's last input.
        boolean jump = options.keyJump.isDown();
        player.input.keyPresses = new LocalPlayer.Input(jump, player.isShiftKeyDown());
        mirror.setLastClientInput(new ServerPlayer.Input(false, false, false, false, jump, mirror.isShiftKeyDown(), false));
        if (!player.position().equals(mirror.position())) player.setPos(mirror.getX(), mirror.getY(), mirror.getZ());
        player.setYRot(mirror.getYRot());
        player.setXRot(mirror.getXRot());
        player.getInventory().setSelectedSlot(mirror.getInventory().getSelectedSlot());
        for (InteractionHand hand : InteractionHand.values())
            if (!ItemStack.matches(player.getItemInHand(hand), mirror.getItemInHand(hand))) player.setItemInHand(hand, mirror.getItemInHand(hand).copy());
    }

    /**
     * The advancements the player may see (those with a display, a hidden one once done) and their progress reach the
     * client when the player's progress changed.
     */
    void syncAdvancements() {
        PlayerAdvancements done = player.mirror().getAdvancements();
        if (connection == null || done.changes() == advancementChanges) return;
        advancementChanges = done.changes();
        Map<AdvancementHolder, AdvancementProgress> shown = new LinkedHashMap<>();
        for (AdvancementHolder holder : player.mirror().level().getServer().getAdvancements().getAllAdvancements()) {
            AdvancementProgress progress = done.getOrStartProgress(holder);
            if (holder.value().display().filter(display -> !display.hidden() || progress.isDone()).isPresent()) shown.put(holder, progress);
        }
        connection.getAdvancements().update(shown);
    }

    /** The mod list's Config button: the mod's settings screen opens over the open one. */
    public boolean openConfigScreen(String modId) {
        for (ModContainer mod : ModList.get().getMods()) {
            var factory = mod.getModId().equals(modId) ? mod.getCustomExtension(IConfigScreenFactory.class) : java.util.Optional.<IConfigScreenFactory>empty();
            if (factory.isPresent()) {
                gui.setScreen(factory.get().createScreen(mod, gui.screen()));
                return true;
            }
        }
        return false;
    }

    public class Gui {
        public final Hud hud = new Hud();
        public final List<RegisterGuiLayersEvent.Entry> layers = new ArrayList<>();
        private Screen screen;

        public Screen screen() {
            return screen;
        }

        public void setScreen(Screen next) {
            Screen old = screen;
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next));
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
            if (old != null && old != next) {
                NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
                old.removed();
            }
            screen = next;
            if (next != null) next.init(Minecraft.this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }

        public GuiGraphicsExtractor draw(int mouseX, int mouseY) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            mouseHandler.setPosition(mouseX, mouseY);
            if (screen == null) {
                if (player != null && player.mirror() != null) syncHeld();
                if (!hud.isHidden()) {
                    NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, DeltaTracker.ZERO));
                    for (RegisterGuiLayersEvent.Entry layer : layers) layer.layer().render(graphics, DeltaTracker.ZERO);
                    // The block-info overlay of the block under the crosshair.
                    if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && player != null && player.mirror() != null)
                        for (Component line : ViewerPlugins.lookAt(player.mirror().level(), level, hit.getBlockPos(), player))
                            graphics.text(font, line, 0, 0, -1, true);
                    if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) outline(graphics, hit.getBlockPos());
                    if (hud.overlayMessage() != null) graphics.text(font, hud.overlayMessage(), 0, 0, -1, true);
                    NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ZERO));
                }
                return graphics;
            }
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics, mouseX, mouseY, 0.0F)).isCanceled()) {
                shown.extractRenderState(graphics, mouseX, mouseY, 0.0F);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, mouseX, mouseY, 0.0F));
            }
            return graphics;
        }

        /** The world's outline of the block under the crosshair, and what mods outline with it, told in block coordinates. */
        private void outline(GuiGraphicsExtractor graphics, BlockPos pos) {
            ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(pos));
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = gameRenderer.mainCamera().position();
            BlockOutlineRenderState block = new BlockOutlineRenderState();
            block.pos = pos;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            for (ExtractBlockOutlineRenderStateEvent.CustomBlockOutlineRenderer renderer : event.renderers)
                renderer.render(block, collector, new PoseStack(), state);
            Vec3 camera = state.cameraRenderState.pos;
            for (AABB box : collector.outlines)
                graphics.text(font, "Outline: " + (int) Math.floor(box.minX + camera.x) + ", " + (int) Math.floor(box.minY + camera.y) + ", "
                        + (int) Math.floor(box.minZ + camera.z) + " to " + ((int) Math.ceil(box.maxX + camera.x) - 1) + ", "
                        + ((int) Math.ceil(box.maxY + camera.y) - 1) + ", " + ((int) Math.ceil(box.maxZ + camera.z) - 1), 0, 0, -1, true);
        }

        public void tick() {
            if (screen != null) screen.tick();
        }

        public void keyPressed(KeyEvent event) {
            setModifiers(event.modifiers());
            if (screen == null) {
                for (KeyMapping key : options.keyMappings) {
                    if (key.matches(event) && key.getKeyModifier().isActive(key.getKeyConflictContext())) {
                        key.setDown(true);
                        key.setDown(false);
                    }
                }
                if (options.keyAdvancements.matches(event) && connection != null) {
                    options.keyAdvancements.consumeClick();
                    setScreen(new AdvancementsScreen(connection.getAdvancements()));
                }
                // The player's own inventory, with its crafting grid.
                if (options.keyInventory.matches(event) && player != null && player.mirror() != null) {
                    options.keyInventory.consumeClick();
                    player.containerMenu = player.mirror().inventoryMenu;
                    setScreen(new InventoryScreen(player.mirror().inventoryMenu, player.getInventory()));
                }
                return;
            }
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(shown, event)).isCanceled()) shown.keyPressed(event);
        }

        public void charTyped(CharacterEvent event) {
            if (screen == null) return;
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(shown, event)).isCanceled()) shown.charTyped(event);
        }

        public void mouseClicked(MouseButtonEvent event) {
            mouseHandler.setPosition(event.x(), event.y());
            if (screen == null) return;
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(shown, event)).isCanceled()) shown.mouseClicked(event, false);
            if (screen == shown && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(shown, event)).isCanceled()) shown.mouseReleased(event);
        }

        /** A press at one point, the mouse moved to another with the button held, and the release there. */
        public void mouseDragged(MouseButtonEvent press, double toX, double toY) {
            mouseHandler.setPosition(press.x(), press.y());
            if (screen == null) return;
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(shown, press)).isCanceled()) shown.mouseClicked(press, false);
            MouseButtonEvent to = new MouseButtonEvent(toX, toY, press.button(), press.modifiers());
            mouseHandler.setPosition(toX, toY);
            if (screen == shown && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(shown, to, toX - press.x(), toY - press.y())).isCanceled())
                shown.mouseDragged(to, toX - press.x(), toY - press.y());
            if (screen == shown && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(shown, to)).isCanceled()) shown.mouseReleased(to);
        }

        public void mouseScrolled(double x, double y, double scrollY) {
            mouseHandler.setPosition(x, y);
            // In the world, with no screen open, the scroll goes to the input event.
            if (screen == null) {
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.MouseScrollingEvent(0, scrollY, x, y));
                return;
            }
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(shown, x, y, 0, scrollY)).isCanceled()) shown.mouseScrolled(x, y, 0, scrollY);
        }
    }

    public static class Hud {
        private boolean hidden;
        private Component overlayMessage;
        private final DebugOverlay debugOverlay = new DebugOverlay();

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /**
         * The animate flag is ignored here, unlike the real HUD, which uses it to cycle the
         * message's colours.
         */
        public void setOverlayMessage(Component message, boolean animate) {
            this.overlayMessage = message;
        }

        public Component overlayMessage() {
            return overlayMessage;
        }

        public DebugOverlay getDebugOverlay() {
            return debugOverlay;
        }
    }

    public static class DebugOverlay {
        /**
         * Always false, where the real overlay reports whether the debug screen is open.
         */
        public boolean showDebugScreen() {
            return false;
        }
    }

    public static class MouseHandler {
        private double x;
        private double y;

        public void setPosition(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * The window is ignored and the stored position comes back as given, while the real
         * handler scales the raw cursor position to the GUI size.
         */
        public double getScaledXPos(Window window) {
            return x;
        }

        public double getScaledYPos(Window window) {
            return y;
        }
    }

    public static class KeyboardHandler {
        /**
         * Holds the text in memory instead of using the system clipboard, as the real handler
         * does.
         */
        private String clipboard = "";

        public String getClipboard() {
            return clipboard;
        }

        public void setClipboard(String text) {
            this.clipboard = text;
        }
    }

    public static class GameRenderer {
        private final GameRenderState state = new GameRenderState();
        private final Camera camera = new Camera();

        public GameRenderState gameRenderState() {
            return state;
        }

        public Camera mainCamera() {
            return camera;
        }
    }

    public static class GameRenderState {
        public final WindowRenderState windowRenderState = new WindowRenderState();
    }

    public static class WindowRenderState {
        public float appropriateLineWidth = 1.0F;
    }

    public static class Camera {
        /**
         * The player's feet position, or the origin with no player; the real camera sits at the
         * eye height of the entity it follows and moves smoothly between ticks.
         */
        public Vec3 position() {
            Minecraft mc = getInstance();
            return mc.player != null ? mc.player.position() : Vec3.ZERO;
        }
    }

    public static class LevelRenderer {
        public final SkyRenderer skyRenderer = new SkyRenderer();
    }

    public static class LevelExtractor {
        /**
         * Does nothing here; the real call rebuilds the rendered world.
         */
        public void allChanged() {
        }
    }

    public static class LanguageManager {
        /**
         * Fixed at en_us with no way to change it here, unlike the real manager, which follows the
         * language the player picks.
         */
        private String selected = "en_us";

        public String getSelected() {
            return selected;
        }
    }

    public static class SoundManager {
        public final List<SimpleSoundInstance> played = new ArrayList<>();
        public int clicks;

        /**
         * Only records the sound in the list and plays nothing, unlike the real manager.
         */
        public void play(SimpleSoundInstance sound) {
            played.add(sound);
        }
    }

    public static class ModelManager {
        private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
        private final FluidStateModelSet fluidStateModels = new FluidStateModelSet();

        public BlockStateModelSet getBlockStateModelSet() {
            return blockStateModels;
        }

        public FluidStateModelSet getFluidStateModelSet() {
            return fluidStateModels;
        }
    }
}
