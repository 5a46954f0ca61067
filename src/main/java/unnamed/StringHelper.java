package unnamed;

/** Starts a StringBuilder with three parts, for log lines that go on with append(). */
public final class StringHelper {
    private StringHelper() {
    }

    public static StringBuilder start(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b).append(c);
        return sb;
    }
}
