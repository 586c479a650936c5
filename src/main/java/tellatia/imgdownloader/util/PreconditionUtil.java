package tellatia.imgdownloader.util;

/**
 * A null argument comes back as null, with no exception thrown.
 */
public class PreconditionUtil {

    // Returns the argument as it is; no check is made.
    public static <T> T checkNotNull(T obj){
        return obj;
    }
}
