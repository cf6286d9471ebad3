package info.applicate.airportsapp.data.otto.events;

/**
 * Holds information about progres of document download and document pack download
 */
public class DocumentPackHandlingFileEvent {
    /**
     * Index of the file currently being handled within a document or document pack download.
     */
    public final int fileNumber;

    public DocumentPackHandlingFileEvent(int fileNumber) {
        this.fileNumber = fileNumber;
    }
}
