/*
 * Gson model for JSON whose "floors" array becomes a list of Floor entries. Each Floor has an id,
 * a display name and a nested map object giving a path and x and y sizes.
 */
package com.selvivex.tcappandroid.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FloorData {

    @SerializedName("floors")
    private List<Floor> floorList;

    public List<Floor> getFloorList() {
        return floorList;
    }

    public class Floor{

        @SerializedName("id")
        String id;

        @SerializedName("name")
        public String name;

        @SerializedName("map")
        public MapData mapData;

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            // Two floors are equal when their ids match. Name and map data are not compared.
            if (o instanceof Floor){
                Floor oFloor = (Floor)o;
                if (id.equals(oFloor.id)){
                    return true;
                }
            }
            return false;
        }
    }

    public class MapData{

        public String path;

        public int sizex;

        public int sizey;

    }
}
