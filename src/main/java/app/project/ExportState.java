package app.project;

/**
 * Path and version have setters only, so this class never reads them back.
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

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setLabel(String s) {
        label = s;
    }
}
