/*
 * Stand-in: the app hides its own strings behind decode(id). This decodes nothing: it answers a
 * placeholder made from the id's digits alone, the same for the same id, so that every caller that
 * names one id meets every other caller of it, and no plain text is ever recovered.
 */
package unnamed;

public final class StringDecoder {

    private StringDecoder() {}

    public static String decode(long id) {
        return Long.toString(Math.abs(id));
    }
}
