package bd.quantum.quantapedia.core;

/**
 * A user's collection of articles. The uid links it to its rows in UserData's map table.
 */
public class XCollection {
    private final String uid;
    private String name;
    private String description;
    private String imageName;

    public XCollection(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
