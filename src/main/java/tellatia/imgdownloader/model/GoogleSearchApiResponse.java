package tellatia.imgdownloader.model;

/**
 * Plain holder: every field is public and kept as a raw string.
 */
public class GoogleSearchApiResponse {

    // Fields are named after the keys of the API response.
    public String id;
    public String ity;
    public String oh;
    public String ou;
    public String ow;
    public String pt;
    public String ru;
    public String tu;

}
