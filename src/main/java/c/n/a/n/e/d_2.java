package c.n.a.n.e;

/** The app's text helper, under the name the app's files call it by. */
public final class d_2 {

    private d_2() {
    }

    // First letter in upper case; null or empty text is returned as it is
    public static String a(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
