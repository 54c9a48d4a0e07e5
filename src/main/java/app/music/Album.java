/*
 * Music album identified by a key, with a cover URL, an optional title and a track list that stays
 * null until setTracks. Equality and hashing both ignore the key's case.
 */
package app.music;

import java.util.ArrayList;

public class Album {

    private String key;
    private String coverUrl;

    private String title;
    private ArrayList<Track> tracks;

    public Album(String key, String coverUrl) {

        this.key = key;
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }
        // Any non-Album lands in the ClassCastException catch and falls back to Object identity,
        // which is false for a different object.
        try {
            Album a = (Album) o;
            return this.key.equalsIgnoreCase(a.key);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (key != null) {
            for (int i = 0; i < key.length(); i++) {
                // Folding each char through upper then lower case makes keys that equalsIgnoreCase
                // treats as equal, such as "Pop" and "POP", hash alike; a null key hashes to 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
            }
        }
        return h;
    }

    public void setTracks(ArrayList<Track> list) {
        this.tracks = list;
    }
}
