// Stand-in for the host: Transparency, written from the mod's calls.
package com.mojang.blaze3d.platform;

public class Transparency {
}
