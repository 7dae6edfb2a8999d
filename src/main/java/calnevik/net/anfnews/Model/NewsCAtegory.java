package calnevik.net.anfnews.Model;

/**
 * A news category: the server's id, its slug (used in download paths and filters) and its title
 * (shown in the menu and on rows). A category listed by the app has only a slug until the server's
 * id and title are copied onto it.
 */
public class NewsCAtegory {
    private long categoryId;
    private String slug;
    private String title;

    public NewsCAtegory(long id, String slug, String name) {
        this.categoryId = id;
        this.slug = slug;
        this.title = name;
    }

    public NewsCAtegory(String slug) {
        this.slug = slug;
    }

    public NewsCAtegory(String slug, String title) {
        this.slug = slug;
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
