package tellatia.imgdownloader.api;

import java.io.Serializable;

/**
 * One image search result, as the app passes it between screens.
 */
public class GoogleSearchResult implements Serializable {

    public String id;
    public String imageId;
    public String originalUrl;
    public String thumbnailUrl;
    public int width;
    public int height;
    public String title;
    public String websiteUrl;
    String extension;

    /**
     * The image's file type as the server names it, such as "png"; "jpg" when it names none.
     */
    public String getExtension() {
        return extension == null || extension.isEmpty() ? "jpg" : extension;
    }
}
