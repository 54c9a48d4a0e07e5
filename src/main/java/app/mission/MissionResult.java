/*
 * Outcome of a mission, made of a message and a success flag, with an optional error attached
 * afterwards and a readable summary.
 */
package app.mission;

public class MissionResult {
    public String message;
    public boolean success;
    public transfer.DownloadError error;

    public MissionResult(String message, boolean success){
        this.message = message;
        this.success = success;
    }

    /**
     * Returns this, so the error can be attached in the same expression that creates the result.
     */
    public MissionResult setError(transfer.DownloadError error){
        this.error = error;
        return this;
    }

    @Override
    public String toString() {
     // Success is tested first, so a successful result prints the success text even when an error
     // is set.
     return this.success ? "this mission has completed success!!" :
             this.error != null ? "errorCode : " + this.error.getCode() + "errorMsg :" + this.error.getMessage() :
                     "this mission failed, but not set error!!";
    }
}
