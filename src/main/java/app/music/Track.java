/*
 * Song with name, album, duration and URL; equality and hashing use only the name, ignoring case,
 * so same-named tracks from different albums compare equal.
 */
package app.music;

public class Track {

    private String name;
    private String url;
    private String album;
    private long duration;

    public Track(String name, String album, long duration, String url) {

        this.name = name;
        this.album = album;
        this.duration = duration;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }
        // A non-Track argument ends in Object identity after the caught ClassCastException.
        try {
            Track t = (Track) o;
            return this.name.equalsIgnoreCase(t.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int h = 0;
        // Same case folding as Album.hashCode, matching equalsIgnoreCase.
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
