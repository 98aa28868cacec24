// Stand-in for the Flutter engine's renderer, which RendererAttachment binds to.
package io.flutter.embedding.engine.renderer;

/**
 * Empty here, unlike the engine's renderer, which manages surfaces and textures.
 */
public class FlutterRenderer {
}
