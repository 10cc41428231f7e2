// Stand-in for the host: the client's options, each an OptionInstance, plus the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    public final KeyMapping keyAdvancements = new KeyMapping("key.advancements", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD, 15, KeyMapping.Category.MISC);
    // Space (44), held to jump; the jetpack's thrust reads it.
    public final KeyMapping keyJump = new KeyMapping("key.jump", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD, 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD, 8, KeyMapping.Category.INVENTORY);
    /**
     * Holds only these three mappings plus any passed to addKeyMappings, whereas the real client's
     * array lists every vanilla key mapping.
     */
    public KeyMapping[] keyMappings = {keyAdvancements, keyJump, keyInventory};
    public boolean advancedItemTooltips;
    public String languageCode = "en_us";

    /**
     * Each option starts at the fixed value given here and is never loaded or saved, unlike the
     * real client, which reads its values from options.txt at startup.
     */
    private final OptionInstance<GraphicsPreset> graphicsPreset = new OptionInstance<>("options.graphics", GraphicsPreset.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.values()[0]);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<String> soundDevice = new OptionInstance<>("options.audioDevice", "");
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>("options.showSubtitles", false);
    private final OptionInstance<Boolean> directionalAudio = new OptionInstance<>("options.directionalAudio", false);
    private final OptionInstance<Integer> musicFrequency = new OptionInstance<>("options.music_frequency", 1);
    private final OptionInstance<Boolean> musicToast = new OptionInstance<>("options.musicToast", true);
    private final OptionInstance<HumanoidArm> mainHand = new OptionInstance<>("options.mainHand", HumanoidArm.RIGHT);
    private final OptionInstance<Boolean> inGameNotification = new OptionInstance<>("options.inGameNotification", true);
    private final OptionInstance<Boolean> sharePresence = new OptionInstance<>("options.sharePresence", true);
    private final OptionInstance<Boolean> allowServerListing = new OptionInstance<>("options.allowServerListing", true);
    private final OptionInstance<Boolean> realmsNotifications = new OptionInstance<>("options.realmsNotifications", true);
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>("options.operatorItemsTab", false);
    private final Map<SoundSource, OptionInstance<Double>> soundLevels = new EnumMap<>(SoundSource.class);

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            soundLevels.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(java.util.Locale.ROOT), 1.0));
        }
    }

    public void addKeyMappings(List<KeyMapping> added) {
        List<KeyMapping> all = new ArrayList<>(List.of(keyMappings));
        all.addAll(added);
        keyMappings = all.toArray(KeyMapping[]::new);
    }

    public OptionInstance<GraphicsPreset> graphicsPreset() {
        return graphicsPreset;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundLevels.get(source);
    }

    public OptionInstance<String> soundDevice() {
        return soundDevice;
    }

    public OptionInstance<Boolean> showSubtitles() {
        return showSubtitles;
    }

    public OptionInstance<Boolean> directionalAudio() {
        return directionalAudio;
    }

    public OptionInstance<Integer> musicFrequency() {
        return musicFrequency;
    }

    public OptionInstance<Boolean> musicToast() {
        return musicToast;
    }

    public OptionInstance<HumanoidArm> mainHand() {
        return mainHand;
    }

    public OptionInstance<Boolean> inGameNotification() {
        return inGameNotification;
    }

    public OptionInstance<Boolean> sharePresence() {
        return sharePresence;
    }

    public OptionInstance<Boolean> allowServerListing() {
        return allowServerListing;
    }

    public OptionInstance<Boolean> realmsNotifications() {
        return realmsNotifications;
    }

    public OptionInstance<Boolean> operatorItemsTab() {
        return operatorItemsTab;
    }
}
