// Stand-in for the host: InputConstants, written from the mod's calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
