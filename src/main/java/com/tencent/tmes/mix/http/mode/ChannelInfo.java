/*
 * Turns a JSON response into a tree of channels, each holding rooms, each holding an optional
 * running match. It uses lenient opt* reads, so missing keys fall back to defaults instead of
 * throwing. ChannelInfo.parse(JSONObject) pulls out the channel_list array, and each level's parse
 * passes its nested array or object down to the next level's parse. Array entries that are not
 * JSON objects are skipped at both list levels, and getCurrentRoom later picks a room from the
 * finished tree.
 */
package com.tencent.tmes.mix.http.mode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelInfo {

    /**
     * Raw text of the channel_list array; like channelList, it stays null when the response has no
     * such array.
     */
    public String responseJson;
    public List<Channel> channelList;

    public static ChannelInfo parse(JSONObject jsonObject) {
        ChannelInfo channelInfo = new ChannelInfo();
        JSONArray jsonArray = jsonObject.optJSONArray("channel_list");
        if (jsonArray != null) {
            channelInfo.responseJson = jsonArray.toString();
            channelInfo.channelList = parse(jsonArray);
        }
        return channelInfo;
    }

    /**
     * Builds a new list in array order; a non-object entry such as a number or null is dropped, so
     * the list can be shorter than the array.
     */
    public static List<Channel> parse(JSONArray jsonArray) {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) continue;
            channels.add(Channel.parse(jsonObject));
        }
        return channels;
    }

    /**
     * Returns the first room of the first channel, or null when there are no channels, the first
     * channel is null, or it has no rooms; later channels are never looked at, even when the first
     * one is empty.
     */
    public Room getCurrentRoom() {
        if (channelList == null || channelList.isEmpty()) {
            return null;
        }
        Channel first = channelList.get(0);
        if (first == null || first.roomList == null || first.roomList.isEmpty()) {
            return null;
        }
        return first.roomList.get(0);
    }


    public static class Channel {
        public String channelType;
        public boolean isLiving;
        public int priority;
        public List<Room> roomList;

        public static Channel parse(JSONObject jsonObject) {
            Channel channel = new Channel();
            channel.channelType = jsonObject.optString("channel_type");
            channel.isLiving = jsonObject.optBoolean("is_living");
            channel.priority = jsonObject.optInt("priority", 0);
            JSONArray roomArray = jsonObject.optJSONArray("room_list");
            if (roomArray != null) {
                // Inside Channel the unqualified parse(JSONArray) resolves to Channel's own
                // overload returning List<Room>, not the outer ChannelInfo.parse; roomList stays
                // null when room_list is absent.
                channel.roomList = parse(roomArray);
            }

            return channel;
        }

        public static List<Room> parse(JSONArray jsonArray) {
            List<Room> roomList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) continue;
                roomList.add(Room.parse(jsonObject));
            }
            return roomList;
        }
    }

    public static class Room {
        public int sourceid;
        public String vid;
        public String vidType;
        public String playType;
        public String roomId;
        public int onLineNum;
        public String title;
        /**
         * Starts as an empty Match, so a parsed Room has a non-null match even when the JSON has
         * no running_match object.
         */
        public Match match = new Match();

        public static Room
        parse(JSONObject jsonObject) {
            Room room = new Room();
            // A missing or non-numeric sourceid defaults to 1, while online_num defaults to 0.
            room.sourceid = jsonObject.optInt("sourceid", 1);
            room.vid = jsonObject.optString("vid");
            room.vidType = jsonObject.optString("vid_type");
            room.playType = jsonObject.optString("play_type");
            room.roomId = jsonObject.optString("roomid");
            room.onLineNum =  jsonObject.optInt("online_num", 0);
            room.title =  jsonObject.optString("title");
            JSONObject matchJO = jsonObject.optJSONObject("running_match");
            if (matchJO != null) {
                room.match = Match.parse(matchJO);
            }

            return room;
        }

    }

    public static class Match {
        public String id;
        public String hostTeamId;
        public String hostTeamName;
        public String hostTeamLogo;
        public String guestTeamId;
        public String guestTeamName;
        public String guestTeamLogo;
        public JSONObject matchJson = new JSONObject();

        public static Match parse(JSONObject jsonObject) {
            Match match = new Match();
            // Keeps a reference to the source object itself rather than a copy, so later changes
            // to that JSONObject show through matchJson.
            match.matchJson = jsonObject;
            match.id = jsonObject.optString("match_id");
            match.hostTeamId = jsonObject.optString("host_team_id");
            match.hostTeamName = jsonObject.optString("host_team_name");
            match.hostTeamLogo = jsonObject.optString("host_team_logo");
            match.guestTeamId = jsonObject.optString("guest_team_id");
            match.guestTeamName = jsonObject.optString("guest_team_name");
            match.guestTeamLogo = jsonObject.optString("guest_team_logo");

            return match;
        }
    }

}
