/*
 * Mutable width and height pair; both the constructor and setSize take width first.
 */
package info.applicate.airportsapp.models.helper;

public class Size {

    public float height;

    public float width;

    public Size() {

    }

    public Size(float width, float height) {
        this.height = height;
        this.width = width;
    }

    public void setSize(float width, float height) {
        this.height = height;
        this.width = width;
    }
}
