package dao;

/**
 * Entity of the STORED_TEXT table: a text the user entered (see database.TextStore).
 */
public class StoredText {
    private Long id;
    private String text;

    public StoredText() {
    }

    public StoredText(Long id, String text) {
        this.id = id;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
