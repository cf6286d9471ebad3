/*
 * Holds a document pack's UUID, name, revision and file count; the three-argument constructor
 * starts the count at one.
 */
package info.applicate.airportsapp.models;

public class DocumentPack {

    public String uuid, name, revision;
    public int    fileCount;

    public DocumentPack() {

    }

    public DocumentPack(String newName, String newRevision, String newUUID) {
        name            = newName;
        revision        = newRevision;
        uuid            = newUUID;
        fileCount       = 1;
    }

}
