// Stand-in for the host: LogUtils, written from the mod's calls.
package com.mojang.logging;

public class LogUtils {
}
