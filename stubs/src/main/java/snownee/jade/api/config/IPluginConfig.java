// Stand-in for the host: IPluginConfig, the overlay's plugin options (none in this stand-in).
package snownee.jade.api.config;

public class IPluginConfig {
}
