/*
 * Public-field holder pairing a mission id with a name and a float weight.
 */
package app.mission;

import java.util.UUID;

public class MissionInfo {
    public String name;
    public float weight;
    public UUID id;
    public MissionInfo(UUID id, String name, float weight){
        this.name = name;
        this.weight = weight;
        this.id = id;
    }
}
