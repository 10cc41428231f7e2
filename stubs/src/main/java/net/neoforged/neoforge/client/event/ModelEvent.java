// Stand-in for the host: model loading events (custom loaders, and changing the baked models).
package net.neoforged.neoforge.client.event;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.AbstractUnbakedModel;

/**
 * RegisterLoaders keeps loaders by id and throws IllegalStateException on a repeated id, keeping
 * the first; ModifyBakingResult only returns its baking result and texture getter.
 */
public abstract class ModelEvent extends Event {
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }

    @FunctionalInterface
    public interface UnbakedModelLoader {
        AbstractUnbakedModel read(JsonObject json, JsonDeserializationContext context);
    }

    public static class RegisterLoaders extends ModelEvent {
        public final Map<Identifier, UnbakedModelLoader> loaders = new HashMap<>();

        public void register(Identifier id, UnbakedModelLoader loader) {
            if (loaders.putIfAbsent(id, loader) != null) throw new IllegalStateException("Duplicate model loader " + id);
        }
    }

    public static class ModifyBakingResult extends ModelEvent {
        private final BakingResult result;
        private final Function<Identifier, TextureAtlasSprite> textureGetter;

        public ModifyBakingResult(BakingResult result, Function<Identifier, TextureAtlasSprite> textureGetter) {
            this.result = result;
            this.textureGetter = textureGetter;
        }

        public BakingResult getBakingResult() {
            return result;
        }

        public Function<Identifier, TextureAtlasSprite> getTextureGetter() {
            return textureGetter;
        }
    }
}
