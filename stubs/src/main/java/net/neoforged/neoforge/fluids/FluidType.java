// Stand-in for the host: the physical traits of a fluid (name, density, temperature, sounds...).
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.SoundActions;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private final String descriptionId;
    private final int density;
    private final int temperature;

    /**
     * Only the description id, density and temperature are kept; the light level, viscosity, swim,
     * drown and sound settings given to Properties are dropped, unlike NeoForge's FluidType, which
     * keeps them and has getters for them.
     */
    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.temperature = properties.temperature;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean isLighterThanAir() {
        return density <= 0;
    }

    public static final class Properties {
        private String descriptionId = "fluid.unnamed";
        private int lightLevel;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private boolean canSwim = true;
        private boolean canDrown;
        private final Map<SoundActions.SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {}

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties sound(SoundActions.SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }
    }
}
