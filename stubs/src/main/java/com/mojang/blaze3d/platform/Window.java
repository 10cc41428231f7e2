// Stand-in for the host: Window, written from the mod's calls.
package com.mojang.blaze3d.platform;

public class Window {
}
