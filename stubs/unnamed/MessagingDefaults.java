// Stand-in for the messaging library's shared settings: the mode its replies are handled in.
package unnamed;

public final class MessagingDefaults {
    public static int mode;
}
