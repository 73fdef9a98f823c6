/*
 * Interface of shared string constants, implicitly public static final: key names such as the ca_
 * parameters and storage and identifier keys, the URL separators ?, = and &, a middle-page URL and
 * the Camp router prefix.
 */
package com.tencent.gamehelper.open;

public interface Constant {

    String TITLE = "title";
    String DESCRIPTION = "description";
    String EXTRA = "extra";
    String EXT = "ext";
    String IMAGE_DATA = "imageData";
    String THUMB = "thumb";
    String THUMB_DATA = "thumbData";
    String PATH = "path";
    String TYPE = "type";
    String MIDDLE_PAGE_URL = "https://middle-page.example/h5/webdist/redirect-app/index.html";
    /**
     * checkParameters requires every openCamp schema to begin with this prefix and extend past it.
     */
    String CAMP_ROUTER_PREFIX = "smobagamehelper://";
    String QUESTION_MARK = "?";
    String SCENE = "scene";
    String EQUAL = "=";
    String AND = "&";
    String CA_SCENE = "ca_scene";
    String CA_SUB1 = "ca_sub1";
    String CA_SUB2 = "ca_sub2";
    String CA_SUB3 = "ca_sub3";
    String CA_CHANNEL = "ca_channel";
    String CA_TIME = "ca_time";
    String CA_APP_ID = "ca_appId";
    String CA_SCHEMA = "ca_schema";
    String CA_DATA = "ca_data";
    String GAME_DISK_SIZE = "game_disk_size";
    String TOTAL_STORAGE = "total_storage";
    String AVAILABLE_STORAGE = "available_storage";
    String QI_MEI_ID = "qimeiId";
    String OA_ID = "oaid";
    String UID = "uid";

    String INSTALL_CAMP = "install_camp";

    String GAME_DISK_SIZE_JSON = "gameDiskSize";

}
