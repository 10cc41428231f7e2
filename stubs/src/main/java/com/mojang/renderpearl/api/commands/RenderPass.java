// Stand-in for the host: RenderPass, written from the mod's calls.
package com.mojang.renderpearl.api.commands;

public class RenderPass {
}
