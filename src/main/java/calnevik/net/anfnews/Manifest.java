/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package calnevik.net.anfnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="calnevik.net.anfnews.permission.C2D_MESSAGE";
    }
}
