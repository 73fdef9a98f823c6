/* Stand-in for TAV's audio mix of a built source (the maker's renderer is not rebuilt). */
package com.tencent.tav.core;

public class AudioMix {
}
