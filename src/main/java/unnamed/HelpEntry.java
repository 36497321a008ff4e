package unnamed;

/**
 * One help article of /res/info.bin: a title line, a text line and a line of further detail
 * (may be empty), shown after the text.
 */
public class HelpEntry {
    private final String title;
    private final String text;
    private final String detail;

    public HelpEntry(String title, String text, String detail) {
        this.title = title;
        this.text = text;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return detail.length() == 0 ? text : text + "\n\n" + detail;
    }
}
