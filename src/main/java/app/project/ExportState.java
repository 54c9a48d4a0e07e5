package app.project;

/**
 * A tab of a tab bar: its label, its id (path), whether it is selected (enabled), whether it shows
 * a badge (visible), and its position (version), which has a setter only.
 */
public class ExportState {

    private boolean enabled;
    private boolean visible;

    private String path;
    private String label;

    private int version;

    public ExportState() {
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setVersion(int v) {
        version = v;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPath(String p) {
        path = p;
    }

    public String getPath() {
        return path;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setLabel(String s) {
        label = s;
    }
}
