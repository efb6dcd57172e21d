/*
 * Holds messaging limits and connection settings: disallowed file extensions, the largest
 * attachment size in bytes, the most participants per thread, and a SignalR hub endpoint with a
 * service version stored as a short. getIllegalFileExtensions returns the array itself, so a
 * caller's changes to it affect this object.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageSettings extends BaseJsonClass {


    private String[] IllegalFileExtensions;
    private long MaxAttachmentFileSizeInBytes;
    private int MaxParticipantsInAMessageThread;
    private String SignalRHubEndpoint;
    private short SignalRServiceVersion;

    public InstantMessageSettings() {

    }

    public String[] getIllegalFileExtensions() {
        return IllegalFileExtensions;
    }

    public long getMaxAttachmentFileSizeInBytes() {
        return MaxAttachmentFileSizeInBytes;
    }

    public int getMaxParticipantsInAMessageThread() {
        return MaxParticipantsInAMessageThread;
    }

    public String getSignalRHubEndpoint() {
        return SignalRHubEndpoint;
    }

    public short getSignalRServiceVersion() {
        return SignalRServiceVersion;
    }
}
