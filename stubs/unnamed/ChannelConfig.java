// Stand-in for the Flutter loader's channel settings: only passed on by the code.
package unnamed;

public interface ChannelConfig {
}
