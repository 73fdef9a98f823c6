/*
 * Declares an empty model class with no fields or methods.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

public class GameMovie {
}
