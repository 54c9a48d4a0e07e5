/*
 * Captures a style id and, when constructed, the name and value array that StyleRegistry returns
 * for that id; only the id has a getter.
 */
package app.res2;

public class ThemeStyle {
    private String styleName;
    private int styleId;
    private int[] styleValues;

    public ThemeStyle(int int_id) {
        styleId = int_id;
        styleName = StyleRegistry.getName(int_id);
        styleValues = StyleRegistry.getValues(int_id);
    }

    // Public
    public int getStyleId() {
        return styleId;
    }
}
