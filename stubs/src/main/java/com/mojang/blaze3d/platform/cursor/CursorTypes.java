// Stand-in for the host: CursorTypes, written from the mod's calls.
package com.mojang.blaze3d.platform.cursor;

public class CursorTypes {
}
