/*
 * Plain holder of a code together with the header and description that explain it.
 */
package info.applicate.airportsapp.models.helper;

public class DecodedData {

    public String code;

    public String header;

    public String description;

    public DecodedData(String code, String header, String description) {
        this.code = code;
        this.header = header;
        this.description = description;
    }
}
