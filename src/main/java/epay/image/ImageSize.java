/*
 * A width and height pair, fixed once constructed.
 */
package epay.image;

public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
