package com.tencent.glivetp.wificast

data class BonjourInfo(var name: String = "", var ip: String = "", var port: String = "") {
    // 由构造时的 ip 和 port 生成，不参与 equals/hashCode/copy
    var rtmpUrl: String = String.format("rtmp://%s:%s?sender_name=glivetp&device=Android", ip, port)
}
