// Stand-in for the host: IPluginConfig, written from the mod's calls.
package snownee.jade.api.config;

public class IPluginConfig {
}
