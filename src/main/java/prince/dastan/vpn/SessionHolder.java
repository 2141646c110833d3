/*
 * A static slot for one holder, whose state is an empty object carrying no data and useful only
 * for its identity.
 */
package prince.dastan.vpn;

// Holds the one session state that connecting locks on
public class SessionHolder {

    public static SessionHolder instance;
    public final SessionState state = new SessionState();

    public static class SessionState {}
}
