package com.rallaria.pandora.live;

/** Marks the owner of a texture handed to updateTexture. */
public interface ITextureReleasable {
}
