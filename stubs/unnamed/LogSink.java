// Stand-in for the Flutter loader's log target: while one is set, debug messages go to the engine log.
package unnamed;

public interface LogSink {
}
