package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * Methods for binding to a FlutterRenderer and for suspending, resuming or releasing that binding.
 */
public interface RendererAttachment {
    void suspend();

    void resume();

    void attachToRenderer(FlutterRenderer renderer);

    void release();

    FlutterRenderer getAttachedRenderer();
}
