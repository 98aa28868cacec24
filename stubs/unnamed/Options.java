// Stand-in for the Firebase app options, only passed as a type here.
package unnamed;

public final class Options {
}
