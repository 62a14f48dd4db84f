/*
 * A plain holder for four strings that are set one by one after construction and stay null until
 * their setter runs.
 */
package calmeto.kr.heyjiniwebcrawler;

/**
 * One row of a result or history list. Two items are the same item when their links match, as in
 * the stored history.
 */
public class ListViewItem {
    private String iconStr;
    private String title;
    private String desc;
    private String linkStr;

    public void setIconStr(String iconStr) {
        this.iconStr = iconStr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLinkStr(String linkStr) {
        this.linkStr = linkStr;
    }

    public String getIconStr() {
        return this.iconStr;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getLinkStr() {
        return this.linkStr;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf maps a null link to the text "null", so two items that both lack a link
        // compare equal; the title, description and icon never take part.
        return o instanceof ListViewItem && String.valueOf(linkStr).equals(String.valueOf(((ListViewItem) o).linkStr));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf form that equals compares, so equal items share a hash in
        // sets and maps.
        return String.valueOf(linkStr).hashCode();
    }
}
