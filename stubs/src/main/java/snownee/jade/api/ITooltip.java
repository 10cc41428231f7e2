// Stand-in for the host: ITooltip, written from the mod's calls.
package snownee.jade.api;

public class ITooltip {
}
