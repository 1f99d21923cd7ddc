package cn.rick.updown.download;

/**
 * Stand-in for the cn.rick download module's DFile (the original is not available): the download
 * record of one file — its state (TYPE_FINISHED = 3 when the file is complete) and the path of the
 * local file.
 */
public class DFile {

    /** State of a completely downloaded file. */
    public static final int TYPE_FINISHED = 3;

    private final int type;
    private final String localFileUri;

    /**
     * @param type         download state (3 = finished)
     * @param localFileUri path of the local file
     */
    public DFile(int type, String localFileUri) {
        this.type = type;
        this.localFileUri = localFileUri;
    }

    public int getType() {
        return type;
    }

    /** Path of the local file (readable when getType() is 3). */
    public String getLocalFileUri() {
        return localFileUri;
    }
}
