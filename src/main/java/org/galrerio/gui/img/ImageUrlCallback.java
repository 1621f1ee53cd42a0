/*
 * Supplies the image URL for a view's measured height and width.
 */
package org.galrerio.gui.img;

public interface ImageUrlCallback{
    String getImageUrl(int height, int width);
}
