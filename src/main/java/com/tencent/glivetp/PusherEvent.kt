/*
 * Lists the integer codes reported for pusher events, errors and warnings as compile-time
 * constants. The leading digits group them: codes starting with 21 are events or warnings and
 * codes starting with 11 are errors. The next two digits name the stage: 01 for capture, 02 for
 * render, 03 for encode, 04 for push and 08 for warnings.
 */
package com.tencent.glivetp

object PusherEvent {
     const val EVENT_PUSH_CONNECT_SUCCESS = 21040001
     const val EVENT_PUSH_VIDEO_FIRST_PACKET_FINISH = 21040002
     const val EVENT_PUSH_AUDIO_FIRST_PACKET_FINISH = 21040003
     const val EVENT_PUSH_START = 21040004

     /**
      * Within the encode stage the numbers do not follow declaration order: audio start is 4 and
      * video start is 3.
      */
     const val EVENT_ENCODE_AUDIO_START = 21030004		// 音频编码开始
     const val EVENT_ENCODE_VIDEO_START = 21030003	    // 视频编码开始
     const val EVENT_ENCODE_AUDIO_FIRST_PACKET_FINISH = 21030006 // 编码出首音频帧通知
     const val EVENT_ENCODE_VIDEO_FIRST_PACKET_FINISH = 21030005 // 编码出首视频帧通知
     const val EVENT_ENCODE_VIDEO_CONFIG_CHANGE = 21030001    // 编码配置参数更新通知
     const val EVENT_ENCODE_AUDIO_CONFIG_CHANGE = 21030002

     const val EVENT_CAMERA_OPEN_SUCCESS = 21010001            // 摄像头打开成功
     const val EVENT_CAPTURE_VIDEO_FIRST_FRAME_FINISH = 21010002	// 摄像头开始捕获
     const val EVENT_MIC_OPEN_SUCCESS = 21010003				// 麦克风打开成功
     const val EVENT_CAPTURE_AUDIO_FIRST_FRAME_FINISH = 21010004	// 麦克风开始捕获
     const val EVENT_CAMERA_SWITCH_SUCCESS = 21010005			// 摄像头切换（前后置）成功
     const val EVENT_CAMERA_VIDEO_CONFIG_CHANGE = 21010006		// 预览尺寸变化
     const val EVENT_CAMERA_AUDIO_CONFIG_CHANGE = 21010007		// 音频采集配置变化
     const val EVENT_CAMERA_REAL_PREVIEW_SIZE = 21010008		// 真实预览尺寸

     const val EVENT_RENDER_FIRST_FRAME_FINISH = 21020001 // 绘制首帧通知

     const val ERROR_CAMERA_OPEN_FAIL = 11000001		        // 摄像头打开出错
     const val ERROR_MIC_OPEN_FAIL = 11000002       			// 麦克风打开出错
     const val ERROR_CAMERA_SWITCH_FAIL = 11000003    			// 摄像头切换出错
     const val ERROR_SCREEN_OPEN_FAIL = 11000004        		// 屏幕采集错误
     const val ERROR_SCREEN_CAPTURE_INTERRUPTED = 11000005		// 屏幕采集被中断

     const val ERROR_ENCODE_VIDEO_FAIL = 11030001			// 视频编码错误
     const val ERROR_ENCODE_AUDIO_FAIL = 11030002			// 音频编码错误

     const val ERROR_RENDER_FAIL = 11020001		        	// 渲染错误

	 /**
	  * Push-stage errors run from 11040001 to 11040003, and EVENT_PUSH_CONNECT_FAIL sits in that
	  * error range despite its EVENT prefix.
	  */
	 const val ERROR_PUSH_INVALID_ADDRESS = 11040001
     const val EVENT_PUSH_CONNECT_FAIL = 11040002		        // 连接远端错误
     const val ERROR_PUSH_NET_DISCONNECT = 11040003			// 与远端网络断连


	 /**
	  * Zero lies outside every range above and marks a code that matches none of them.
	  */
	 const val PUSH_EVENT_UNKNOWN = 0
	 /** 警告 **/
     const val WARNING_ENCODE_TYPE_CHANGE = 21080001 // 通知编码类型切换
     const val WARNING_ENCODE_RESTART = 21080002 // 通知编码重启
     const val WARNING_PUSH_NET_BUSY = 21080003 // 通知网络BUFFER不够
     const val WARNING_PUSH_RECONNECT = 21080004 // 通知推流重连

}
